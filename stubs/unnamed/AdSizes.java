package unnamed;

/**
 * Stand-in for the ad SDK (not served by any registry): the size of an ad view, in dp.
 */
public final class AdSizes
{
    public static final AdSizes BANNER = new AdSizes(320, 50);

    public final int width;
    public final int height;

    private AdSizes(final int width, final int height)
    {
        this.width = width;
        this.height = height;
    }
}
