/*
 * Holds one static switch that every SoundPlayer checks before playing; the settings dialog sets
 * it, and it is true until then.
 */
package unnamed;

/**
 * Whether the game's sounds play: the settings checkbox, kept in the preferences.
 */
public final class SoundManager
{
    /**
     * volatile, so a change made on one thread is seen by reads on any other without locking.
     */
    private static volatile boolean enabled = true;

    private SoundManager()
    {
    }

    public static void setEnabled(final boolean enabled)
    {
        SoundManager.enabled = enabled;
    }

    public static boolean isEnabled()
    {
        return enabled;
    }
}
