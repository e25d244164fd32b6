/*
 * Adds nothing to HighScoreTask: it runs the same name dialog, only as a type of its own.
 */
package unnamed;

/**
 * The name dialog of HighScoreTask, posted on the surface view to show a second after the game
 * ended.
 */
public final class HighScoreDelayedTask extends HighScoreTask
{
    public HighScoreDelayedTask(final JewelsGame game)
    {
        super(game);
    }
}
