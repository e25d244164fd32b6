/*
 * Pairs a saved score with its table row and writes both to a stream as an int rank followed by
 * the record.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A score just added to a table and the row it got (-1: none); drawHighScores marks that row.
 */
public final class HighScoreEntry
{
    public int rank;
    public final ScoreRecord score;

    public HighScoreEntry(final int rank, final ScoreRecord score)
    {
        this.rank = rank;
        this.score = score;
    }

    /**
     * Reads in the order write uses: the rank int first, then the record.
     */
    public HighScoreEntry(final DataInputStream stream) throws IOException
    {
        this.rank = stream.readInt();
        this.score = new ScoreRecord(stream);
    }

    public void write(final DataOutputStream stream) throws IOException
    {
        stream.writeInt(this.rank);
        this.score.write(stream);
    }
}
