/*
 * Once the game's resources are loaded, this task runs on the UI thread and has the activity
 * restore its ads.
 */
package unnamed;

/**
 * The game's resources are loaded: the ads show on the title; posted to the UI thread.
 */
public final class ResourceLoadTask implements Runnable
{
    private final JewelsGame game;

    public ResourceLoadTask(final JewelsGame game)
    {
        this.game = game;
    }

    public void run()
    {
        this.game.activity.restoreAds();
    }
}
