/*
 * Builds and shows a mode chooser dialog when run, so the dialog is made on the thread that runs
 * it, which must be the UI thread.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.telvato.jewels.JewelsActivity;
import org.telvato.jewels.R;

/**
 * Shows, on the UI thread, a single-choice dialog of the modes with startIndex checked.
 */
public final class ModeChooserRunnable implements Runnable
{
    private final JewelsActivity activity;
    /**
     * The labels in row order; a row's index is what the listener receives.
     */
    private final CharSequence[] items;
    private final int startIndex;
    private final DialogInterface.OnClickListener listener;

    public ModeChooserRunnable(final JewelsActivity activity, final CharSequence[] items,
                               final int startIndex, final DialogInterface.OnClickListener listener)
    {
        this.activity = activity;
        this.items = items;
        this.startIndex = startIndex;
        this.listener = listener;
    }

    public void run()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(R.string.select_playmode_button);
        // startIndex marks the checked row, and a tap calls the listener with the tapped index; -1
        // would check no row.
        builder.setSingleChoiceItems(this.items, this.startIndex, this.listener);
        builder.show();
    }
}
