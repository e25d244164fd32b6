/*
 * Has the activity restore its ads for a paused game; it runs on the UI thread, which owns the
 * views.
 */
package unnamed;

/**
 * A paused game shows the ads again; posted to the UI thread.
 */
public final class ShowAdTask implements Runnable
{
    private final JewelsGame game;

    public ShowAdTask(final JewelsGame game)
    {
        this.game = game;
    }

    public void run()
    {
        this.game.activity.restoreAds();
    }
}
