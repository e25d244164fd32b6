/*
 * Choosing Timed in the reset-scores dialog deletes that mode's table file from the app's private
 * storage, so the next load finds no file and starts an empty table.
 */
package unnamed;

import android.content.DialogInterface;

import org.telvato.jewels.JewelsActivity;

/**
 * Timed in the reset dialog: empties the Timed mode's table; without its file the table loads empty.
 */
public final class ResetTimedListener implements DialogInterface.OnClickListener
{
    private final JewelsActivity activity;

    public ResetTimedListener(final JewelsActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialog, final int which)
    {
        // The tier index picks Timed's file name; deleteFile returns false when the file is
        // already gone and that result is ignored, so a repeated reset changes nothing more.
        this.activity.deleteFile(HighScores.tableNames[JewelsGame.TIER_TIMED]);
    }
}
