/*
 * Opens the mode chooser with savedSubMode checked; the game's dialogClickListener handles the
 * choice.
 */
package unnamed;

/**
 * Score panel (menu 2): Select play mode opens the chooser of the three modes' tables.
 */
public final class PlayModeListener implements ButtonListener
{
    private final JewelsGame game;

    public PlayModeListener(final JewelsGame game)
    {
        this.game = game;
    }

    public void onButtonPressed(final MenuButton button)
    {
        // Any other button does nothing here.
        if (button == this.game.selectModeButton)
        {
            this.game.activity.showModeChooser(this.game.savedSubMode,
                    this.game.dialogClickListener);
        }
    }
}
