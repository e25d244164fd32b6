/*
 * OK handler for the congratulations dialog: removeDialog drops the managed dialog instead of only
 * hiding it, so the next showing creates it again.
 */
package unnamed;

import android.content.DialogInterface;

import org.telvato.jewels.JewelsActivity;

/**
 * OK in the congratulations dialog: closes it.
 */
public final class CongratsOkListener implements DialogInterface.OnClickListener
{
    private final JewelsActivity activity;

    public CongratsOkListener(final JewelsActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialog, final int which)
    {
        this.activity.removeDialog(JewelsActivity.DIALOG_CONGRATS);
    }
}
