/*
 * The decline button of the follow prompt only dismisses the dialog it came from.
 */
package unnamed;

import android.content.DialogInterface;

import org.telvato.jewels.JewelsActivity;

/**
 * No thanks in the follow prompt: closes it (the activity has stored that it was shown).
 */
public final class TwitterPromptDismissListener implements DialogInterface.OnClickListener
{
    public TwitterPromptDismissListener(final JewelsActivity activity)
    {
    }

    public void onClick(final DialogInterface dialog, final int which)
    {
        // The dialog arrives as an argument, so no reference to it is needed beforehand.
        dialog.dismiss();
    }
}
