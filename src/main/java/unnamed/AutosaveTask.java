/*
 * A Runnable that saves the activity's game to the autosave file, but only in the playing or
 * game-over state; with no game, or in any other state, it does nothing.
 */
package unnamed;

import org.telvato.jewels.JewelsActivity;

/**
 * Writes the autosave of a game that is being played or ending (states 2 and 3), as onPause does.
 */
public final class AutosaveTask implements Runnable
{
    private final JewelsActivity activity;

    public AutosaveTask(final JewelsActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        final JewelsGame game = JewelsActivity.getGame(this.activity);
        if (game != null && (game.gameState == JewelsGame.STATE_PLAYING || game.gameState == JewelsGame.STATE_GAME_OVER))
        {
            game.saveGame(JewelsGame.AUTOSAVE_FILE_NAME, true);
        }
    }
}
