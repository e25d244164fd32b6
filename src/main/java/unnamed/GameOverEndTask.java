/*
 * A Runnable that only calls restoreAds on the game's activity; it is the counterpart of
 * GameOverAdTask.
 */
package unnamed;

/**
 * Back on the title after the end: the ads show again; posted to the UI thread.
 */
public final class GameOverEndTask implements Runnable
{
    private final JewelsGame game;

    public GameOverEndTask(final JewelsGame game)
    {
        this.game = game;
    }

    public void run()
    {
        this.game.activity.restoreAds();
    }
}
