/*
 * Click handler for No in the exit dialog: it only removes DIALOG_EXIT, the same id that
 * ExitGameListener and AbandonGameListener remove, and touches neither the game nor the activity.
 */
package unnamed;

import android.content.DialogInterface;

import org.telvato.jewels.JewelsActivity;

/**
 * No in the exit or abandon dialog: all stays as it was; the dialog is dropped, so the next opening is built for the state then.
 */
public final class ExitCancelListener implements DialogInterface.OnClickListener
{
    private final JewelsActivity activity;

    public ExitCancelListener(final JewelsActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialog, final int which)
    {
        this.activity.removeDialog(JewelsActivity.DIALOG_EXIT);
    }
}
