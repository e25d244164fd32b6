/*
 * Stores the index of the picked item in the game's pendingSubMode and dismisses the chooser;
 * nothing else changes here, and the game reads the index later.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * The mode chooser's pick: update loads that mode's table and draws it on the score panel.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener
{
    private final JewelsGame game;

    public DialogClickHandler(final JewelsGame game)
    {
        this.game = game;
    }

    public void onClick(final DialogInterface dialog, final int which)
    {
        this.game.pendingSubMode = which;
        dialog.dismiss();
    }
}
