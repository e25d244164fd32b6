/*
 * Only sets a shared flag when run; the board reads it later, so the task itself touches no board
 * state.
 */
package unnamed;

import org.telvato.jewels.JewelsActivity;

/**
 * Posted on the activity's handler when the board starts waiting for the player, and taken back
 * on the next touch. When it runs, it asks the board to mark a swap that makes a line; the board
 * does that on the game thread.
 */
public final class HintTask implements Runnable
{
    public HintTask(final JewelsActivity activity)
    {
    }

    public void run()
    {
        GameSettings.hintRequested = true;
    }
}
