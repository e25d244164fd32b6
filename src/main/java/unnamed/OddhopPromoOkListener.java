/*
 * Marks the promo as done in settings, then opens the other game's store page through a view
 * intent.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.telvato.jewels.JewelsActivity;

/**
 * Show me in the promo of the other game: the promo never shows again, and its market page opens.
 */
public final class OddhopPromoOkListener implements DialogInterface.OnClickListener
{
    /**
     * A market-scheme address, handled by the store app.
     */
    private static final String ODDHOP_MARKET_URL = "market://details?id=org.telvato.oddhop";

    private final JewelsActivity activity;
    private final SharedPreferences settings;

    public OddhopPromoOkListener(final JewelsActivity activity, final SharedPreferences settings)
    {
        this.activity = activity;
        this.settings = settings;
    }

    public void onClick(final DialogInterface dialog, final int which)
    {
        // The same oddhop_promoed key as the dismiss path, so either answer ends the promo.
        this.settings.edit().putBoolean("oddhop_promoed", true).commit();
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ODDHOP_MARKET_URL)));
    }
}
