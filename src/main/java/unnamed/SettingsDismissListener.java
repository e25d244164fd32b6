/*
 * Cancelling the settings dialog with the back key removes it without reading its views, so any
 * edits made in it are lost.
 */
package unnamed;

import android.content.DialogInterface;

import org.telvato.jewels.JewelsActivity;

/**
 * Back on the settings dialog: keeps the old values and drops the dialog, so the next opening shows the stored ones.
 */
public final class SettingsDismissListener implements DialogInterface.OnCancelListener
{
    private final JewelsActivity activity;

    public SettingsDismissListener(final JewelsActivity activity)
    {
        this.activity = activity;
    }

    public void onCancel(final DialogInterface dialog)
    {
        // Removing rather than dismissing throws away the edited views; the next showDialog builds
        // new ones.
        this.activity.removeDialog(JewelsActivity.DIALOG_SETTINGS);
    }
}
