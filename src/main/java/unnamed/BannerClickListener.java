/*
 * Click handler for the static banner: it starts an ACTION_VIEW intent for a market URI that names
 * another package, and the system picks the activity that handles that URI.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.telvato.jewels.JewelsActivity;

/**
 * A touch on the static banner, shown when no ad came: opens the other game's market page.
 */
public final class BannerClickListener implements View.OnClickListener
{
    private static final String JEWELS2_MARKET_URL = "market://details?id=org.telvato.jewels2";

    private final JewelsActivity activity;

    public BannerClickListener(final JewelsActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(final View view)
    {
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(JEWELS2_MARKET_URL)));
    }
}
