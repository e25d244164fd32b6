/*
 * Acts on pause menu presses: Resume clears the paused flag, Save hands saveGame to the UI thread
 * through run, and Abandon calls continueGame with true.
 */
package unnamed;

/**
 * Pause menu (menu 4, over a paused game): Resume carries on, Save saves the game on the UI
 * thread, Abandon ends it.
 */
public final class PauseMenuListener implements ButtonListener, Runnable
{
    private final JewelsGame game;

    public PauseMenuListener(final JewelsGame game)
    {
        this.game = game;
    }

    /**
     * Buttons are compared by identity; any other button does nothing.
     */
    public void onButtonPressed(final MenuButton button)
    {
        if (button == this.game.resumeButton)
        {
            this.game.paused = false;
        }
        else if (button == this.game.saveButton)
        {
            this.game.activity.runOnUiThread(this);
        }
        else if (button == this.game.abandonButton)
        {
            this.game.continueGame(true);
        }
    }

    /**
     * Runs on the UI thread: saveGame shows a progress dialog.
     */
    public void run()
    {
        this.game.activity.saveGame();
    }
}
