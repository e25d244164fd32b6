/*
 * Ad view callbacks that record each outcome on the activity and switch between the ad view and
 * the static banner. Each one sets its flag before checking isAdHidden, so the outcome is recorded
 * even when ads are hidden at that moment.
 */
package unnamed;

import android.view.View;

import org.telvato.jewels.JewelsActivity;

/**
 * Hears the ad view's loads: an ad that came is remembered and shown unless ads are hidden; when
 * none came, the static banner shows instead unless ads are hidden.
 */
public final class AdViewListener extends AdListenerBase
{
    private final JewelsActivity activity;

    public AdViewListener(final JewelsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded()
    {
        JewelsActivity.setAdPending(this.activity, true);
        if (!JewelsActivity.isAdHidden(this.activity))
        {
            // The banner is hidden before the ad is shown, so the two are never visible together.
            JewelsActivity.getBannerView(this.activity).setVisibility(View.GONE);
            JewelsActivity.getAdView(this.activity).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdFailedToLoad(final int errorCode)
    {
        // Only the banner is made visible; the ad view is left as it is.
        JewelsActivity.setAdBlocked(this.activity, true);
        if (!JewelsActivity.isAdHidden(this.activity))
        {
            JewelsActivity.getBannerView(this.activity).setVisibility(View.VISIBLE);
        }
    }
}
