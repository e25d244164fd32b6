/*
 * Plain flags shared between the UI thread, which sets them, and the loop thread, which reads
 * them. Each field is volatile, so a write on one thread is seen at the next read on the other.
 */
package unnamed;

/**
 * The game loop's own state, handed by the activity to the surface view: the loop runs while the
 * surface exists and the activity is resumed.
 */
public final class GameSession
{
    /**
     * Set by JewelsGame.init and cleared by loadResources; the loop clears the screen while it is set.
     */
    public static volatile boolean showingSplash;

    public volatile boolean surfaceReady;
    public volatile boolean resumed;
    public volatile boolean running;
}
