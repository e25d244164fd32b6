/*
 * The Cancel button of the settings dialog removes it without reading its views, so any edits made
 * in it are lost.
 */
package unnamed;

import android.content.DialogInterface;

import org.telvato.jewels.JewelsActivity;

/**
 * Cancel in the settings dialog: keeps the old values and drops the dialog, so the next opening shows the stored ones.
 */
public final class SettingsCancelListener implements DialogInterface.OnClickListener
{
    private final JewelsActivity activity;

    public SettingsCancelListener(final JewelsActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialog, final int which)
    {
        // Removing rather than dismissing throws away the edited views; the next showDialog builds
        // new ones.
        this.activity.removeDialog(JewelsActivity.DIALOG_SETTINGS);
    }
}
