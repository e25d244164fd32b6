/*
 * Saves the flag under oddhop_promoed and closes the promo; commit writes the flag before the
 * dialog is dismissed.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import org.telvato.jewels.JewelsActivity;

/**
 * No thanks in the promo of the other game: the promo closes and never shows again.
 */
public final class OddhopPromoDismissListener implements DialogInterface.OnClickListener
{
    private final SharedPreferences settings;

    public OddhopPromoDismissListener(final JewelsActivity activity, final SharedPreferences settings)
    {
        this.settings = settings;
    }

    public void onClick(final DialogInterface dialog, final int which)
    {
        // This flag is what keeps the promo from showing again; the code here only writes it.
        this.settings.edit().putBoolean("oddhop_promoed", true).commit();
        dialog.dismiss();
    }
}
