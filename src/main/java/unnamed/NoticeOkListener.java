/*
 * OK on the notice only dismisses the dialog; it stores nothing and keeps no reference to the
 * activity.
 */
package unnamed;

import android.content.DialogInterface;

import org.telvato.jewels.JewelsActivity;

/**
 * OK on the first-run notice: closes it.
 */
public final class NoticeOkListener implements DialogInterface.OnClickListener
{
    public NoticeOkListener(final JewelsActivity activity)
    {
    }

    public void onClick(final DialogInterface dialog, final int which)
    {
        dialog.dismiss();
    }
}
