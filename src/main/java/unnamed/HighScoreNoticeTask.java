/*
 * Reopens the congratulations dialog on the UI thread for the score just reached.
 */
package unnamed;

import org.telvato.jewels.JewelsActivity;

/**
 * Runs on the UI thread after a new high score: shows the congratulations dialog, built anew for
 * that score.
 */
public final class HighScoreNoticeTask implements Runnable
{
    private final JewelsGame game;

    public HighScoreNoticeTask(final JewelsGame game)
    {
        this.game = game;
    }

    public void run()
    {
        // Removing first drops the cached dialog, so showDialog builds a new one with this score.
        this.game.activity.removeDialog(JewelsActivity.DIALOG_CONGRATS);
        this.game.activity.showDialog(JewelsActivity.DIALOG_CONGRATS);
    }
}
