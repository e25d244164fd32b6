/*
 * Shows the message given at construction as a short toast; it is a Runnable so it can be posted
 * to the UI thread that toasts need.
 */
package unnamed;

import android.widget.Toast;

/**
 * Shows a short toast with the game's message; posted to the UI thread.
 */
public final class ToastTask implements Runnable
{
    private final JewelsGame game;
    private final String msg;

    public ToastTask(final JewelsGame game, final String msg)
    {
        this.game = game;
        this.msg = msg;
    }

    public void run()
    {
        // The activity serves as the toast's context, and show queues the toast and returns at
        // once.
        Toast.makeText(this.game.activity, this.msg, Toast.LENGTH_SHORT).show();
    }
}
