/*
 * Cancelling the reset-scores dialog only removes it from the activity, so no score file is
 * deleted and every mode keeps its table.
 */
package unnamed;

import android.content.DialogInterface;

import org.telvato.jewels.JewelsActivity;

/**
 * The reset dialog cancelled: closes it, no table emptied.
 */
public final class ResetDismissListener implements DialogInterface.OnCancelListener
{
    private final JewelsActivity activity;

    public ResetDismissListener(final JewelsActivity activity)
    {
        this.activity = activity;
    }

    public void onCancel(final DialogInterface dialog)
    {
        // removeDialog discards the cached dialog as well as closing it, so the next showDialog
        // for this id builds it afresh.
        this.activity.removeDialog(JewelsActivity.DIALOG_RESET_SCORES);
    }
}
