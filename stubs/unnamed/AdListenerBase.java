package unnamed;

/**
 * Stand-in for the ad SDK (not served by any registry): what an ad view tells about its loads,
 * on the UI thread.
 */
public abstract class AdListenerBase
{
    /**
     * An ad came and the view can show it.
     */
    public void onAdLoaded()
    {
    }

    /**
     * No ad came, e.g. with no network.
     */
    public void onAdFailedToLoad(final int errorCode)
    {
    }
}
