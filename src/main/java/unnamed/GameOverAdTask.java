/*
 * A Runnable that only calls dismissAds on the game's activity; it holds nothing but the game.
 */
package unnamed;

/**
 * The end countdown hides the ads; posted to the UI thread.
 */
public final class GameOverAdTask implements Runnable
{
    private final JewelsGame game;

    public GameOverAdTask(final JewelsGame game)
    {
        this.game = game;
    }

    public void run()
    {
        this.game.activity.dismissAds();
    }
}
