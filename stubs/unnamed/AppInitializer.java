package unnamed;

import android.content.Context;

/**
 * Stand-in for the ad SDK (not served by any registry): the SDK's start-up. The stand-in needs no
 * set-up, so it does nothing.
 */
public final class AppInitializer
{
    private AppInitializer()
    {
    }

    public static void initialize(final Context context)
    {
    }
}
