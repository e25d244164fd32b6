/*
 * Cancel handler for the congratulations dialog: it removes the dialog, so Back ends it the same
 * way CongratsOkListener's OK button does.
 */
package unnamed;

import android.content.DialogInterface;

import org.telvato.jewels.JewelsActivity;

/**
 * The congratulations dialog cancelled: closes it.
 */
public final class CongratsDismissListener implements DialogInterface.OnCancelListener
{
    private final JewelsActivity activity;

    public CongratsDismissListener(final JewelsActivity activity)
    {
        this.activity = activity;
    }

    public void onCancel(final DialogInterface dialog)
    {
        this.activity.removeDialog(JewelsActivity.DIALOG_CONGRATS);
    }
}
