/*
 * Reads the three settings back out of the dialog's own views and writes them into the static
 * fields the game reads. It then persists them through the activity and removes the dialog. This
 * is the only path that changes the fields; cancel and back never read the views.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.telvato.jewels.JewelsActivity;
import org.telvato.jewels.R;

/**
 * Accept in the settings dialog: takes the hint delay (an empty field or one that is not a number
 * keeps the old value), sounds and filtering, stores them and drops the dialog.
 */
public final class SettingsAcceptListener implements DialogInterface.OnClickListener
{
    private final JewelsActivity activity;
    private final View view;

    public SettingsAcceptListener(final JewelsActivity activity, final View view)
    {
        this.activity = activity;
        this.view = view;
    }

    public void onClick(final DialogInterface dialog, final int which)
    {
        // Trimming lets " 25 " parse as 25, while an empty field gives "" and fails parsing.
        final String delay = ((EditText) this.view.findViewById(R.id.edit_hint_delay)).getText().toString().trim();
        try
        {
            // parseInt also accepts "0" or "-5" unchanged, while "soon" or a number past
            // Integer.MAX_VALUE throws and falls to the catch.
            GameSettings.hintDelay = Integer.parseInt(delay);
        }
        catch (NumberFormatException e)
        {
            // keep the old delay
        }
        SoundManager.setEnabled(((CheckBox) this.view.findViewById(R.id.checkbox_sounds)).isChecked());
        JewelsGame.spriteFiltering = ((CheckBox) this.view.findViewById(R.id.checkbox_filtering)).isChecked();
        // Runs after all three fields are set, so the stored preferences hold the new values.
        JewelsActivity.saveSettings(this.activity);
        // removeDialog rather than dismiss, so the next opening rebuilds the views from the stored
        // settings.
        this.activity.removeDialog(JewelsActivity.DIALOG_SETTINGS);
    }
}
