package unnamed;

/**
 * Stand-in for the ad SDK (not served by any registry): builds the request that an ad view loads.
 * The stand-in's request carries no options, so the builder is its own request.
 */
public final class AdRequestBuilder
{
    public AdRequestBuilder build()
    {
        return this;
    }
}
