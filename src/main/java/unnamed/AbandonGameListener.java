/*
 * Handles Yes in the abandon dialog: it removes the exit dialog and, only if the activity's game
 * is still in the playing state, calls continueGame(true) on it; otherwise it leaves the game
 * alone.
 */
package unnamed;

import android.content.DialogInterface;

import org.telvato.jewels.JewelsActivity;

/**
 * Yes in the abandon dialog: ends the game that is running, as the pause menu's Abandon does.
 */
public final class AbandonGameListener implements DialogInterface.OnClickListener
{
    private final JewelsActivity activity;

    public AbandonGameListener(final JewelsActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialog, final int which)
    {
        this.activity.removeDialog(JewelsActivity.DIALOG_EXIT);
        final JewelsGame game = JewelsActivity.getGame(this.activity);
        // The game may have ended by itself while the dialog was open.
        if (game.gameState == JewelsGame.STATE_PLAYING)
        {
            game.continueGame(true);
        }
    }
}
