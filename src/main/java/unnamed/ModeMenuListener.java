/*
 * Turns a mode button press into a new counted game: it sets the game's tier and infinite flag,
 * counts the game, then switches to the playing state.
 */
package unnamed;

/**
 * Mode menu (menu 1): Normal, Timed, Quick and Infinite start a counted game of that mode. It
 * also serves every Back button, which returns to the title menu.
 */
public final class ModeMenuListener implements ButtonListener
{
    private final JewelsGame game;

    public ModeMenuListener(final JewelsGame game)
    {
        this.game = game;
    }

    public void onButtonPressed(final MenuButton button)
    {
        final JewelsGame game = this.game;
        // Back is checked first, so it returns to the title menu without touching the tier or the
        // counters.
        if (button == game.backButton)
        {
            game.setMenuState(JewelsGame.MENU_MAIN);
            return;
        }
        if (button == game.normalModeButton)
        {
            game.savedTier = JewelsGame.TIER_NORMAL;
        }
        else if (button == game.timedModeButton)
        {
            game.savedTier = JewelsGame.TIER_TIMED;
        }
        else if (button == game.quickModeButton)
        {
            game.savedTier = JewelsGame.TIER_QUICK;
        }
        else if (button == game.infiniteModeButton)
        {
            // Infinite plays the Normal tier and only ends when abandoned.
            game.savedTier = JewelsGame.TIER_NORMAL;
        }
        else
        {
            // Any other button changes nothing and starts no game.
            return;
        }
        // This is set after the tier branch, so only the Infinite button leaves infiniteMode true.
        game.infiniteMode = button == game.infiniteModeButton;
        game.addCounter(game.savedTier, game.infiniteMode);
        JewelsGame.playedGamesCount++;
        game.setGameState(JewelsGame.STATE_PLAYING);
    }
}
