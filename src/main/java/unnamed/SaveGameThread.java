/*
 * Writes the game to its save file on a thread of its own, so the UI thread stays free during the
 * write, and then closes the progress dialog the activity shows meanwhile.
 */
package unnamed;

import org.telvato.jewels.JewelsActivity;

/**
 * Saves the game to SAVE_FILE_NAME off the UI thread (the game then returns to the title screen)
 * and closes the progress dialog.
 */
public final class SaveGameThread extends Thread
{
    private final JewelsActivity activity;

    public SaveGameThread(final JewelsActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        // The save runs to completion before dismiss is reached, so the progress dialog stays up
        // for the whole write.
        JewelsActivity.getGame(this.activity).saveGame(JewelsGame.SAVE_FILE_NAME, false);
        // dismiss may be called from any thread: the dialog closes on the UI thread.
        JewelsActivity.getProgressDialog(this.activity).dismiss();
    }
}
