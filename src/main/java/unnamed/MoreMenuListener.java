/*
 * Passes a More-menu press from the game thread to the UI thread: the press is stored in chosen,
 * then run picks the dialog for it.
 */
package unnamed;

import android.app.AlertDialog;

import org.telvato.jewels.JewelsActivity;
import org.telvato.jewels.R;

/**
 * More menu (menu 5): Settings shows the settings dialog, Help the game's rules and Exit the
 * exit question, each on the UI thread.
 */
public final class MoreMenuListener implements ButtonListener, Runnable
{
    private final JewelsGame game;
    /**
     * The button whose dialog run shows next.
     */
    private volatile MenuButton chosen;

    public MoreMenuListener(final JewelsGame game)
    {
        this.game = game;
    }

    public void onButtonPressed(final MenuButton button)
    {
        this.chosen = button;
        this.game.activity.runOnUiThread(this);
    }

    public void run()
    {
        // Read once, so all three checks compare the same button; a later press before run starts
        // replaces it.
        final MenuButton button = this.chosen;
        if (button == this.game.settingsButton)
        {
            this.game.activity.showDialog(JewelsActivity.DIALOG_SETTINGS);
        }
        else if (button == this.game.helpButton)
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this.game.activity);
            builder.setTitle(R.string.help);
            builder.setMessage(R.string.help_text);
            builder.setPositiveButton(R.string.ok, null);
            // The help dialog is built anew each time and closes on OK, which has no listener.
            builder.show();
        }
        else if (button == this.game.exitButton)
        {
            this.game.activity.showDialog(JewelsActivity.DIALOG_EXIT);
        }
    }
}
