/*
 * A click on the reset-scores button opens the dialog that asks which mode's table to empty; the
 * Reset listeners handle its choices.
 */
package unnamed;

import android.view.View;

import org.telvato.jewels.JewelsActivity;

/**
 * Reset scores in the settings dialog: asks which mode's table to empty (dialog 5).
 */
public final class ResetScoresClickListener implements View.OnClickListener
{
    private final JewelsActivity activity;

    public ResetScoresClickListener(final JewelsActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(final View view)
    {
        // The first showDialog for this id has the activity build the dialog; later calls reuse it
        // until removeDialog drops it.
        this.activity.showDialog(JewelsActivity.DIALOG_RESET_SCORES);
    }
}
