/*
 * Runs the game's loadGame on its own thread, then closes the progress dialog only after loading
 * returns.
 */
package unnamed;

import org.telvato.jewels.JewelsActivity;

/**
 * Loads the named save off the UI thread, so the saved game carries on, and closes the progress
 * dialog.
 */
public final class LoadGameThread extends Thread
{
    private final JewelsActivity activity;
    private final String name;

    /**
     * name picks which save to load and is passed unchanged to loadGame.
     */
    public LoadGameThread(final JewelsActivity activity, final String name)
    {
        this.activity = activity;
        this.name = name;
    }

    public void run()
    {
        JewelsActivity.getGame(this.activity).loadGame(this.name, false);
        // dismiss may be called from any thread: the dialog closes on the UI thread.
        JewelsActivity.getProgressDialog(this.activity).dismiss();
    }
}
