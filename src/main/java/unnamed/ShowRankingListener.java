/*
 * Serves both as the dialog's click handler and as a Runnable it reposts to itself. A click runs
 * the check at once. While the game is still in its game-over state, the check retries every
 * RETRY_DELAY ms on the activity's handler. Once the title is reached, it switches the title menu
 * to the scores table; any other state ends the retries with no change.
 */
package unnamed;

import android.content.DialogInterface;

import org.telvato.jewels.JewelsActivity;

/**
 * Show ranking in the congratulations dialog: the title screen shows the table of the mode just
 * played (menu 2), with the new row marked. During the game-over countdown it waits for the title
 * screen, which would otherwise open on menu 0.
 */
public final class ShowRankingListener implements DialogInterface.OnClickListener, Runnable
{
    /**
     * Milliseconds between checks, so about four checks a second during the countdown.
     */
    private static final long RETRY_DELAY = 250;

    private final JewelsActivity activity;

    public ShowRankingListener(final JewelsActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialog, final int which)
    {
        run();
    }

    public void run()
    {
        final JewelsGame game = JewelsActivity.getGame(this.activity);
        if (game.gameState == JewelsGame.STATE_GAME_OVER)
        {
            // Reposting this same object keeps one retry chain per click: each run either posts
            // itself once more or stops.
            this.activity.handler.postDelayed(this, RETRY_DELAY);
        }
        else if (game.gameState == JewelsGame.STATE_TITLE)
        {
            // The tier just played is copied into savedSubMode before the menu switch, so the
            // scores menu opens on that tier's table.
            game.savedSubMode = game.savedTier;
            game.setMenuState(JewelsGame.MENU_SCORES);
        }
    }
}
