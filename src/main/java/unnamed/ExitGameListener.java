/*
 * Yes handler for the exit dialog: the dialog is removed before exitGame runs, so it is already
 * gone when the activity begins to finish.
 */
package unnamed;

import android.content.DialogInterface;

import org.telvato.jewels.JewelsActivity;

/**
 * Yes in the exit dialog: stores the settings and finishes the activity.
 */
public final class ExitGameListener implements DialogInterface.OnClickListener
{
    private final JewelsActivity activity;

    public ExitGameListener(final JewelsActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialog, final int which)
    {
        this.activity.removeDialog(JewelsActivity.DIALOG_EXIT);
        this.activity.exitGame();
    }
}
