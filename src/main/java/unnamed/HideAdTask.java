/*
 * Posted to the UI thread, it asks the game's activity to dismiss the ads when run.
 */
package unnamed;

/**
 * Play hides the ads; posted to the UI thread.
 */
public final class HideAdTask implements Runnable
{
    private final JewelsGame game;

    public HideAdTask(final JewelsGame game)
    {
        this.game = game;
    }

    public void run()
    {
        this.game.activity.dismissAds();
    }
}
