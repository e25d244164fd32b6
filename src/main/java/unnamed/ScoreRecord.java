/*
 * Holds one high-score row and moves it to and from a binary stream. The stream constructor and
 * write use the same field order, the name as UTF and then four ints, so a row written by one is
 * read back by the other. Only the name can change after construction.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One row of a high score table: the player's name, the score, the moves, the level reached
 * (the score multiplier) and the longest chain.
 */
public final class ScoreRecord
{
    /**
     * The only non-final field, so setName can replace the name of a row that already holds its
     * numbers.
     */
    private String name;
    private final int score;
    private final int moves;
    private final int level;
    private final int longestChain;

    public ScoreRecord(final String name, final int score, final int moves, final int level, final int longestChain)
    {
        this.name = name;
        this.score = score;
        this.moves = moves;
        this.level = level;
        this.longestChain = longestChain;
    }

    /**
     * Reads exactly what write emits, in the same order; readUTF or readInt throws EOFException if
     * the stream ends partway through a row.
     */
    public ScoreRecord(final DataInputStream stream) throws IOException
    {
        this.name = stream.readUTF();
        this.score = stream.readInt();
        this.moves = stream.readInt();
        this.level = stream.readInt();
        this.longestChain = stream.readInt();
    }

    /**
     * writeUTF stores a two-byte length and then the characters, so it throws
     * UTFDataFormatException if the encoded name passes 65535 bytes, and NullPointerException for
     * a null name.
     */
    public void write(final DataOutputStream stream) throws IOException
    {
        stream.writeUTF(this.name);
        stream.writeInt(this.score);
        stream.writeInt(this.moves);
        stream.writeInt(this.level);
        stream.writeInt(this.longestChain);
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public int getScore()
    {
        return this.score;
    }

    /**
     * The score, as the name dialog shows it.
     */
    public int getValue()
    {
        return this.score;
    }

    /**
     * The level the game reached, which multiplied its points.
     */
    public int getMultiplier()
    {
        return this.level;
    }
}
