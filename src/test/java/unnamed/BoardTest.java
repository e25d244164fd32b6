/*
 * Plays real games through GameDriver's touches and frames, and reaches the private board by
 * reflection to set exact jewel layouts. The grid is indexed grid[x][y], with x the column and y
 * the row, while cells are numbered row by row, 8 to a row. Seed 7 makes every dealt board repeat
 * between runs. noMoves and lineMove overwrite the dealt grid with known patterns before each
 * check, and the helpers settle falls and run swaps to their end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.GameSettings.PHASE_FALL;
import static unnamed.GameSettings.PHASE_IDLE;
import static unnamed.GameSettings.PHASE_OVER;
import static unnamed.GameSettings.PHASE_SWAP;

import android.os.Looper;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoardTest
{
    /**
     * Built on the first start call and reused by later calls, so one test can play several games
     * in a row.
     */
    private GameDriver driver;
    private GameSettings board;

    /** From the title screen, picks the mode (0 Normal, 1 Timed, 2 Quick, 3 Infinite). */
    private void start(final int mode) throws Exception
    {
        if (this.driver == null)
        {
            this.driver = GameDriver.toTitle();
            // The board field is private to JewelsGame, hence the reflection.
            final Field field = JewelsGame.class.getDeclaredField("board");
            field.setAccessible(true);
            this.board = (GameSettings) field.get(this.driver.game);
            // The fixed seed makes each deal repeat from run to run, so the moves found in it are
            // always the same.
            this.board.random.setSeed(7);
        }
        final JewelsGame game = this.driver.game;
        this.driver.tap(game.newGameButton);
        final MenuButton[] modes = { game.normalModeButton, game.timedModeButton, game.quickModeButton,
                game.infiniteModeButton };
        this.driver.tap(modes[mode]);
        assertEquals(JewelsGame.STATE_PLAYING, game.gameState);
        // Waits for the opening fall, so each test starts on a board at rest.
        settle();
    }

    private void settle()
    {
        // Capped at 600 frames, so a board that never comes to rest fails the later assertions
        // instead of hanging.
        for (int i = 0; (i < 600) && (this.board.phase != PHASE_IDLE)
                && (this.board.phase != PHASE_OVER); i++)
        {
            this.driver.step(1);
        }
    }

    private void tapCell(final int cell)
    {
        // Cells run row by row: cell 10 is column 2, row 1, tapped at its centre (2.5 × size, 1.5
        // × size).
        final float size = GameSettings.cellSize;
        this.driver.tap((cell % 8 + 0.5f) * size, (cell / 8 + 0.5f) * size);
    }

    /** Taps two cells and runs the swap until it has cleared or turned back. */
    private void swap(final int a, final int b)
    {
        tapCell(a);
        tapCell(b);
        // Steps until the swap has either cleared a line or turned back.
        while (this.board.phase == PHASE_SWAP)
        {
            this.driver.step(1);
        }
    }

    /** No line and no move: along a row or column no kind comes back within 7 cells. */
    private void noMoves()
    {
        for (int x = 0; x < 8; x++)
        {
            for (int y = 0; y < 8; y++)
            {
                // Row neighbours differ by 1 and column neighbours by 2, both mod 7, so a kind
                // repeats only 7 cells apart along a row or column; for example, row 0 reads 0 1 2
                // 3 4 5 6 0.
                this.board.grid[x][y] = (x + 2 * y) % 7;
            }
        }
    }

    /** noMoves, but swapping cells 2 and 10 makes a line of three in row 0. */
    private void lineMove()
    {
        noMoves();
        // Cells 2 and 10 are (2,0) and (2,1), so swapping them lifts the 5 at (2,1) into row 0
        // next to the 5s at (0,0) and (1,0).
        this.board.grid[0][0] = 5;
        this.board.grid[1][0] = 5;
        this.board.grid[2][1] = 5;
        // Confirms the three 5s do not already form a line before the swap.
        assertEquals(0, this.board.markLines());
    }

    @Test
    public void playsANormalGameByTouchToItsEnd() throws Exception
    {
        start(0);
        // The seeded opening deal has no line left once it has settled.
        assertEquals(0, this.board.markLines());
        // Idle for the hint delay: a swap is marked; a touch takes the mark back.
        this.driver.step(1);
        // Moves the main looper's clock on by hintDelay seconds, which is enough for the hint
        // timer to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(GameSettings.hintDelay));
        this.driver.step(1);
        assertTrue(this.board.hintShown);
        // Read before the taps, since the first tap takes the hint back.
        final int b = this.board.moveB;
        tapCell(this.board.moveA);
        assertFalse(this.board.hintShown);
        tapCell(b);
        settle();
        assertEquals(1, this.board.moves);
        // One line of three scores 30 at level 1, so the score is at least 30 whatever the fall
        // adds.
        assertTrue(this.driver.game.getScore() >= 30);

        // A drag towards a neighbour swaps too.
        assertTrue(this.board.findMove());
        final float size = GameSettings.cellSize;
        final float x = (this.board.moveA % 8 + 0.5f) * size;
        final float y = (this.board.moveA / 8 + 0.5f) * size;
        // The drag covers 0.8 of a cell towards the neighbour; for a neighbour to the right, dx is
        // 0.8 × size and dy is 0, ending 0.3 of a cell inside it.
        final float dx = (this.board.moveB % 8 - this.board.moveA % 8) * size * 0.8f;
        final float dy = (this.board.moveB / 8 - this.board.moveA / 8) * size * 0.8f;
        this.driver.touch(MotionEvent.ACTION_DOWN, x, y);
        this.driver.touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        this.driver.touch(MotionEvent.ACTION_UP, x + dx, y + dy);
        this.driver.step(1);
        settle();
        assertEquals(2, this.board.moves);

        // With no move left, Normal ends, shows its text and goes back to the title.
        noMoves();
        // Forcing the fall phase makes the next frame check the board as it would after a drop,
        // and with no move left Normal ends there.
        this.board.phase = PHASE_FALL;
        this.driver.step(1);
        assertEquals(PHASE_OVER, this.board.phase);
        assertEquals(JewelsGame.STATE_GAME_OVER, this.driver.game.gameState);
        // stepUntil returns the frames it used, so fewer than 300 means the title was reached
        // before the cap.
        assertTrue(this.driver.stepUntil(JewelsGame.STATE_TITLE, 300) < 300);
    }

    @Test
    public void findsLinesAndMovesAndDealsInfiniteAnew() throws Exception
    {
        start(3);
        noMoves();
        assertEquals(0, this.board.markLines());
        assertFalse(this.board.findMove());
        // Row 3, columns 2 to 4, all of kind 6, gives three marked jewels.
        this.board.grid[2][3] = this.board.grid[3][3] = this.board.grid[4][3] = 6;
        assertEquals(3, this.board.markLines());
        // A line across a line: the shared jewel counts once.
        this.board.grid[4][4] = this.board.grid[4][5] = 6;
        assertEquals(5, this.board.markLines());

        lineMove();
        assertTrue(this.board.findMove());
        swap(this.board.moveA, this.board.moveB);
        assertEquals(1, this.board.moves);
        settle();

        // Infinite never ends by itself: a board with no move is dealt anew.
        noMoves();
        this.board.phase = PHASE_FALL;
        this.driver.step(1);
        assertEquals(JewelsGame.STATE_PLAYING, this.driver.game.gameState);
        assertEquals(PHASE_FALL, this.board.phase);
        assertTrue(this.board.findMove());
    }

    @Test
    public void swapWithoutLineGoesBackAndFallingJewelsChain() throws Exception
    {
        start(0);
        // Under noMoves, (0,0) is 0 and (1,0) is 1, and swapping them makes no line.
        noMoves();
        swap(0, 1);
        settle();
        // Both jewels are back in place, no move is counted and nothing is scored.
        assertEquals(0, this.board.grid[0][0]);
        assertEquals(1, this.board.grid[1][0]);
        assertEquals(0, this.board.moves);
        assertEquals(0, this.driver.game.getScore());

        // Column 0 clears rows 5-7; what falls into row 7 makes a line of 1s there.
        this.board.grid[0][7] = this.board.grid[0][6] = this.board.grid[1][5] = 6;
        this.board.grid[0][4] = this.board.grid[1][7] = this.board.grid[2][7] = 1;
        assertEquals(0, this.board.markLines());
        swap(40, 41);
        settle();
        assertEquals(1, this.board.moves);
        // The second line comes from the fall, not the swap, which makes a chain of two.
        assertTrue(this.board.longestChain >= 2);
        // 30 for the swap's line plus at least 60 for the chained line.
        assertTrue(this.driver.game.getScore() >= 30 + 60);
    }

    @Test
    public void levelRisesWithClearedJewelsAndMultipliesTheScore() throws Exception
    {
        start(3);
        final int tier = this.driver.game.currentTier;
        // One jewel short of the next level, so clearing three crosses it with two to spare.
        this.board.progress = this.board.jewelsForLevel() - 1;
        lineMove();
        swap(2, 10);
        // The line is scored at level 1, before the level rises, so it is worth 30, not 60.
        assertEquals(30, this.driver.game.getScore());
        assertEquals(2, this.board.level);
        // The bar shows progress into the new level: (n - 1) + 3 - n = 2 jewels out of
        // jewelsForLevel.
        assertEquals(2f / this.board.jewelsForLevel(), this.board.barShare(), 1e-6f);
        settle();
        // The level rise also moves currentTier on by one, wrapping from 3 to 0.
        assertEquals((tier + 1) % 4, this.driver.game.currentTier);

        final int before = this.driver.game.getScore();
        lineMove();
        swap(2, 10);
        // The same line of three at level 2 is worth 30 × 2 = 60.
        assertEquals(before + 60, this.driver.game.getScore());
    }

    @Test
    public void clocksRunOutAndAreSavedWithTheBoard() throws Exception
    {
        start(1);
        // Within one second of TIMED_TIME, since settling the opening fall took some frames.
        assertEquals(GameSettings.TIMED_TIME, this.board.timeLeft, 1);
        this.board.timeLeft = 50;
        lineMove();
        swap(2, 10);
        // The clear put more than 2.5 seconds back on the clock, net of the frames the swap took.
        assertTrue(this.board.timeLeft > 52.5f);
        // In Timed mode the bar shows the share of the full time that is left.
        assertEquals(this.board.timeLeft / GameSettings.TIMED_TIME, this.board.barShare(), 1e-6f);

        // Saved and loaded, the game goes on with the same board and clock.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        this.driver.game.writeState(new DataOutputStream(bytes));
        final int kind = this.board.grid[3][3];
        final float time = this.board.timeLeft;
        // Changes a cell and the clock after saving, so the load can be seen to restore both.
        this.board.grid[3][3] = (kind + 1) % 7;
        this.board.timeLeft = 1;
        this.driver.game.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), true);
        assertEquals(kind, this.board.grid[3][3]);
        assertEquals(time, this.board.timeLeft, 0);

        // Unpaused here so that the frames below run the clock.
        this.driver.game.paused = false;
        // 0.05 seconds runs out within the 5 frames stepped.
        this.board.timeLeft = 0.05f;
        this.driver.step(5);
        assertEquals(PHASE_OVER, this.board.phase);
        assertEquals(JewelsGame.STATE_GAME_OVER, this.driver.game.gameState);
        this.driver.stepUntil(JewelsGame.STATE_TITLE, 300);

        // Quick: a fixed clock that cleared jewels do not fill.
        start(2);
        assertEquals(GameSettings.QUICK_TIME, this.board.timeLeft, 1);
        this.board.timeLeft = 40;
        lineMove();
        swap(2, 10);
        // Quick's clock keeps falling through a clear, unlike Timed's.
        assertTrue(this.board.timeLeft < 40);
    }
}
