/*
 * Routes title-menu presses, compared by identity with the game's buttons, to menu changes; a
 * press on any other button does nothing.
 */
package unnamed;

/**
 * Title menu (menu 0): New game opens the mode menu, Continue loads the saved game on the UI
 * thread, Local scores opens the score panel (menu 2) and More the more menu (menu 5).
 */
public final class MainMenuListener implements ButtonListener, Runnable
{
    private final JewelsGame game;

    public MainMenuListener(final JewelsGame game)
    {
        this.game = game;
    }

    public void onButtonPressed(final MenuButton button)
    {
        if (button == this.game.newGameButton)
        {
            // Only the menu state changes here; no game starts until a mode is chosen.
            this.game.setMenuState(JewelsGame.MENU_MODES);
        }
        else if (button == this.game.continueButton)
        {
            // Presses arrive on the game thread, so loading is handed to run, which the activity
            // runs on its UI thread.
            this.game.activity.runOnUiThread(this);
        }
        else if (button == this.game.localScoresButton)
        {
            this.game.setMenuState(JewelsGame.MENU_SCORES);
        }
        else if (button == this.game.moreButton)
        {
            this.game.setMenuState(JewelsGame.MENU_MORE);
        }
    }

    /**
     * Runs on the UI thread: loadGame shows a progress dialog.
     */
    public void run()
    {
        this.game.activity.loadGame();
    }
}
