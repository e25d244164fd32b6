/*
 * Cancel handler for the exit dialog: it does exactly what ExitCancelListener's click does, so
 * Back and No leave the activity in the same state.
 */
package unnamed;

import android.content.DialogInterface;

import org.telvato.jewels.JewelsActivity;

/**
 * Back on the exit or abandon dialog: all stays as it was; the dialog is dropped, so the next opening is built for the state then.
 */
public final class ExitDismissListener implements DialogInterface.OnCancelListener
{
    private final JewelsActivity activity;

    public ExitDismissListener(final JewelsActivity activity)
    {
        this.activity = activity;
    }

    public void onCancel(final DialogInterface dialog)
    {
        this.activity.removeDialog(JewelsActivity.DIALOG_EXIT);
    }
}
