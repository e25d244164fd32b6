/*
 * Holds one high score table in a static array and moves it to and from a private file. load and
 * save go through readState and writeState, which store the ten records back to back with no
 * header or count. isHighScore and addScore work on whatever table was last loaded, so callers
 * load the mode's table before asking or adding and save it afterwards.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The high score table in use: ten records, best first, kept in one private file per mode
 * (tableNames, indexed by tier 0 to 2). An empty row has score 0.
 */
public final class HighScores
{
    private static final String TAG = "HighScores";
    private static final int TABLE_SIZE = 10;

    public static final String[] tableNames = { "jewels_scores_normal.dat", "jewels_scores_timed.dat",
            "jewels_scores_quick.dat" };

    /**
     * Shared by every caller; always holds ten non-null records, with blank ones at score 0.
     */
    private static final ScoreRecord[] records = new ScoreRecord[TABLE_SIZE];

    static
    {
        clear();
    }

    private HighScores()
    {
    }

    private static void clear()
    {
        for (int i = 0; i < TABLE_SIZE; i++)
        {
            records[i] = new ScoreRecord("", 0, 0, 0, 0);
        }
    }

    /**
     * Loads the named table; a missing or unreadable file gives an empty table.
     */
    public static void load(final Context context, final String name)
    {
        DataInputStream stream = null;
        try
        {
            stream = new DataInputStream(context.openFileInput(name));
            // A missing file makes openFileInput throw and lands in the catch; a file cut short
            // fails partway through and lands there too.
            readState(stream);
        }
        catch (final IOException ioe)
        {
            // Clearing discards rows already read, so a half-read file leaves an empty table
            // rather than a mix of old and new rows.
            clear();
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (final IOException ioe)
                {
                    Log.e(TAG, "Unable to close the score file: " + ioe);
                }
            }
        }
    }

    public static void save(final Context context, final String name)
    {
        DataOutputStream stream = null;
        try
        {
            // MODE_PRIVATE replaces any earlier file of that name.
            stream = new DataOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
            writeState(stream);
        }
        catch (final IOException ioe)
        {
            Log.e(TAG, "Failed to save the scores: " + ioe);
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (final IOException ioe)
                {
                    Log.e(TAG, "Unable to close the score file: " + ioe);
                }
            }
        }
    }

    /**
     * i must be 0 to 9; a rank of -1 from addScore is outside that range.
     */
    public static ScoreRecord getRecord(final int i)
    {
        return records[i];
    }

    /**
     * True when the score beats the tenth row.
     */
    public static boolean isHighScore(final int score)
    {
        // The test is strict: a score equal to the tenth row, or 0 on an empty table, does not
        // count.
        return score > records[TABLE_SIZE - 1].getScore();
    }

    /**
     * Inserts the score below the rows that are at least as high; the tenth row drops out.
     */
    public static HighScoreEntry addScore(final String name, final int score, final int moves, final int level,
                                          final int longestChain)
    {
        final ScoreRecord record = new ScoreRecord(name, score, moves, level, longestChain);
        int rank = -1;
        // Example: with rows 500, 300, 300, 0 and so on, a score of 300 stops at row 3, rows 3 to
        // 8 shift down one, row 9 drops out, and rank is 3.
        for (int i = 0; i < TABLE_SIZE; i++)
        {
            if (score > records[i].getScore())
            {
                System.arraycopy(records, i, records, i + 1, TABLE_SIZE - 1 - i);
                records[i] = record;
                rank = i;
                break;
            }
        }
        // When no row is beaten, the table is unchanged and rank stays -1.
        return new HighScoreEntry(rank, record);
    }

    public static void writeState(final DataOutputStream stream) throws IOException
    {
        for (int i = 0; i < TABLE_SIZE; i++)
        {
            records[i].write(stream);
        }
    }

    public static void readState(final DataInputStream stream) throws IOException
    {
        for (int i = 0; i < TABLE_SIZE; i++)
        {
            records[i] = new ScoreRecord(stream);
        }
    }
}
