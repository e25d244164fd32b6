/*
 * Stores the name typed after a high score into that score's row. It reloads the table for
 * game.savedTier, names the row at game.savedHighScore.rank, saves the table and records the
 * player name. It then sets pendingSubMode so that the game thread shows that table.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.telvato.jewels.JewelsActivity;
import org.telvato.jewels.R;

/**
 * Done in the name dialog: the typed name (an empty field keeps the last name) goes into the new
 * row of the mode's table, which is saved, and becomes the player's name. The game thread redraws
 * the score panel.
 */
public final class NameEntryListener implements DialogInterface.OnClickListener
{
    private final JewelsActivity activity;
    private final EditText nameEdit;
    /**
     * The field holds the last name when the dialog is built.
     */
    private final String lastName;

    public NameEntryListener(final JewelsActivity activity, final View view)
    {
        this.activity = activity;
        this.nameEdit = (EditText) view.findViewById(R.id.nameedit);
        // Read once here, before the player edits the field.
        this.lastName = this.nameEdit.getText().toString();
    }

    public void onClick(final DialogInterface dialog, final int which)
    {
        // Whitespace is trimmed, so a blank or all-space entry counts as empty.
        String name = this.nameEdit.getText().toString().trim();
        if (name.length() == 0)
        {
            name = this.lastName;
        }
        final JewelsGame game = JewelsActivity.getGame(this.activity);
        // The table is read again: the one in memory may have been reloaded since the score went in.
        final String tableName = HighScores.tableNames[game.savedTier];
        HighScores.load(this.activity, tableName);
        // The rank must be 0 to 9 here, because getRecord indexes the table directly.
        HighScores.getRecord(game.savedHighScore.rank).setName(name);
        HighScores.save(this.activity, tableName);
        JewelsActivity.setPlayerName(this.activity, name);
        // drawHighScores runs on the game thread, which draws the panel.
        game.pendingSubMode = game.savedTier;
    }
}
