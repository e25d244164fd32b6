/*
 * Reopens the name dialog on the UI thread after a high score; HighScoreDelayedTask reuses this
 * run unchanged.
 */
package unnamed;

import org.telvato.jewels.JewelsActivity;

/**
 * Runs on the UI thread after a new high score: shows the name dialog, built anew for that score.
 */
public class HighScoreTask implements Runnable
{
    private final JewelsGame game;

    public HighScoreTask(final JewelsGame game)
    {
        this.game = game;
    }

    public void run()
    {
        // Without the removal, showDialog would reuse the dialog built for an earlier score.
        this.game.activity.removeDialog(JewelsActivity.DIALOG_ENTER_NAME);
        this.game.activity.showDialog(JewelsActivity.DIALOG_ENTER_NAME);
    }
}
