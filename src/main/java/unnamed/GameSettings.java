/*
 * Runs one match-three game on the game thread. update drives a state machine over phase; onTouch
 * turns taps and drags into swaps; draw paints the board from grid, the fall offsets and the
 * swap's progress. A move passes from startSwap to finishSwap, which keeps it only if markLines
 * finds lines. clearMarked then scores and collapses the columns, and after each fall settle
 * chains another clear, goes idle, deals a new board or ends the game. Hints cross threads: the
 * activity's handler runs hintTask after hintDelay, and update serves the request that hintTask
 * sets.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * The 8 x 8 board of a running game and its rules: swaps of neighbours, lines of three or more
 * that clear and score, gravity and refill, chains, levels, the clock of Timed and Quick, hints
 * and the end of the game. Cells are numbered y * SIZE + x; grid is indexed [x][y].
 */
public final class GameSettings
{
    /**
     * Cell numbers run from 0 to SIZE*SIZE-1, with x = cell % SIZE and y = cell / SIZE.
     */
    static final int SIZE = 8;
    /**
     * Kinds run from 0 to KINDS-1; writeState stores each kind as one byte.
     */
    static final int KINDS = 7;

    /**
     * No move goes on and the game is over; JewelsGame draws the status text only then.
     */
    static final int PHASE_OVER = 0;
    /**
     * Waiting for the player.
     */
    static final int PHASE_IDLE = 1;
    /**
     * The two jewels move towards each other's cells while swapProgress rises from 0 to 1.
     */
    static final int PHASE_SWAP = 2;
    /**
     * A swap that made no line runs back while swapProgress falls from 1 to 0.
     */
    static final int PHASE_SWAP_BACK = 3;
    /**
     * Jewels fall into place; then lines clear again (a chain) or the board waits.
     */
    static final int PHASE_FALL = 4;

    /**
     * Timed starts with this many seconds and can hold no more; each cleared jewel adds
     * TIME_PER_JEWEL. Quick has a fixed QUICK_TIME.
     */
    static final float TIMED_TIME = 60;
    static final float TIME_PER_JEWEL = 1;
    static final float QUICK_TIME = 60;
    /**
     * At 5 per second, a swap animation takes 0.2 seconds in each direction.
     */
    private static final float SWAPS_PER_SECOND = 5;
    /**
     * Given in cells; update multiplies by cellSize to get pixels per second.
     */
    private static final float FALL_CELLS_PER_SECOND = 12;

    /**
     * Static, so every board shares it; it must be set before deal, which uses it for start
     * heights.
     */
    public static int cellSize;
    /**
     * Seconds the board waits for the player before it shows a hint.
     */
    public static int hintDelay = 10;
    /**
     * Set by HintTask on the UI thread; update serves it on the game thread.
     */
    static volatile boolean hintRequested;

    public int level;
    public int longestChain;
    public int moves;
    public int phase;
    public boolean running;

    /**
     * Indexed [x][y], while cell numbers put y first.
     */
    final int[][] grid = new int[SIZE][SIZE];
    /**
     * How far each jewel still is above its cell, in pixels.
     */
    private final float[][] fall = new float[SIZE][SIZE];
    /**
     * Filled by markLines and read by clearMarked; it only holds good between those two calls.
     */
    private final boolean[][] marked = new boolean[SIZE][SIZE];
    final Random random = new Random();
    private final JewelsGame game;
    private final Paint paint = new Paint();
    private final Rect barSource = new Rect();
    private final RectF barTarget = new RectF();

    /**
     * Jewels cleared towards the next level.
     */
    int progress;
    /**
     * Stays 0 in modes without a clock, because reset sets it to clockLength.
     */
    float timeLeft;
    /**
     * Links in the current move's cascade: finishSwap sets it to 0 and every clearMarked adds 1,
     * so the first clear counts 1, the next 2, and so on.
     */
    private int chain;
    /**
     * The cell the player picked, or -1 for none.
     */
    private int selected = -1;
    private int swapA;
    private int swapB;
    /**
     * Share of the swap animation done, from 0 to 1.
     */
    private float swapProgress;
    /**
     * The swap that findMove found last.
     */
    int moveA;
    int moveB;
    /**
     * True while the hint task is queued, so update posts it only once per idle wait.
     */
    private boolean hintPosted;
    boolean hintShown;
    /**
     * Only ever grows; draw takes its sine to make the hint blink.
     */
    private float hintPulse;
    /**
     * True from a touch down until the drag makes a swap or ends; touchX and touchY hold where it
     * began.
     */
    private boolean dragging;
    private float touchX;
    private float touchY;

    public GameSettings(final JewelsGame game)
    {
        this.game = game;
    }

    /**
     * Starts a game of the game's mode (savedTier, infiniteMode) on a new board.
     */
    public void reset()
    {
        this.level = 1;
        this.longestChain = 0;
        this.moves = 0;
        this.progress = 0;
        this.chain = 0;
        this.selected = -1;
        // clockLength reads savedTier, so the game's mode must be set before reset is called.
        this.timeLeft = clockLength();
        this.running = true;
        // Drops any request a HintTask left behind, and stopHint cancels a task that is still
        // queued.
        hintRequested = false;
        stopHint();
        deal();
    }

    /**
     * Fills the board anew with no line and at least one move, and drops it in from above.
     */
    void deal()
    {
        do
        {
            for (int y = 0; y < SIZE; y++)
            {
                for (int x = 0; x < SIZE; x++)
                {
                    do
                    {
                        // Draws a new kind until it makes no line. makesLine also looks right and
                        // down at cells still holding the last board's kinds; those are
                        // overwritten later, so this only narrows the choice.
                        this.grid[x][y] = this.random.nextInt(KINDS);
                    }
                    while (makesLine(x, y));
                    // Every jewel starts SIZE cells above its place, so the whole board drops in
                    // together; with a cellSize of 40 that is 320 pixels.
                    this.fall[x][y] = SIZE * cellSize;
                }
            }
        }
        while (!findMove());
        // The loop above deals the whole board again until findMove succeeds, so no board starts
        // stuck; the fall then ends in settle, which finds no line and goes idle.
        this.phase = PHASE_FALL;
    }

    /**
     * Seconds of the mode's clock, 0 for the modes without one (Normal, Infinite).
     */
    private float clockLength()
    {
        if (this.game.savedTier == JewelsGame.TIER_TIMED)
        {
            return TIMED_TIME;
        }
        if (this.game.savedTier == JewelsGame.TIER_QUICK)
        {
            return QUICK_TIME;
        }
        return 0;
    }

    int jewelsForLevel()
    {
        // Level 1 needs 30 jewels, level 2 needs 40, and so on.
        return 20 + 10 * this.level;
    }

    /**
     * Whether the jewel at x, y stands in a line of three or more of its kind.
     */
    boolean makesLine(final int x, final int y)
    {
        final int kind = this.grid[x][y];
        // run counts matching jewels beyond the cell, not the cell itself, so 2 on one axis means
        // three in a row; one match on the left plus one on the right gives 1 + 1 = 2.
        return (run(x, y, 1, 0, kind) + run(x, y, -1, 0, kind) >= 2)
                || (run(x, y, 0, 1, kind) + run(x, y, 0, -1, kind) >= 2);
    }

    private int run(int x, int y, final int dx, final int dy, final int kind)
    {
        int count = 0;
        x += dx;
        y += dy;
        // Stops at the board's edge or at the first jewel of another kind.
        while ((x >= 0) && (x < SIZE) && (y >= 0) && (y < SIZE) && (this.grid[x][y] == kind))
        {
            count++;
            x += dx;
            y += dy;
        }
        return count;
    }

    /**
     * Marks every jewel that stands in a line and returns how many there are.
     */
    int markLines()
    {
        int count = 0;
        for (int x = 0; x < SIZE; x++)
        {
            for (int y = 0; y < SIZE; y++)
            {
                // Every cell is rewritten, so marks from an earlier call never survive.
                this.marked[x][y] = makesLine(x, y);
                if (this.marked[x][y])
                {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Looks for a swap of two neighbours that makes a line and keeps it in moveA and moveB.
     */
    boolean findMove()
    {
        // Tries only the right and lower neighbour of each cell, which covers every pair once; the
        // first hit wins, so the hint is always the topmost, then leftmost, move.
        for (int cell = 0; cell < SIZE * SIZE; cell++)
        {
            // Keeps the right neighbour in the same row: cell 7 ends row 0, and cell 8 starts row
            // 1.
            if ((cell % SIZE < SIZE - 1) && swapMakesLine(cell, cell + 1))
            {
                this.moveA = cell;
                this.moveB = cell + 1;
                return true;
            }
            if ((cell + SIZE < SIZE * SIZE) && swapMakesLine(cell, cell + SIZE))
            {
                this.moveA = cell;
                this.moveB = cell + SIZE;
                return true;
            }
        }
        return false;
    }

    private boolean swapMakesLine(final int a, final int b)
    {
        // Swaps, tests and swaps back, so the board is left exactly as it was found.
        swapCells(a, b);
        // Only the two swapped cells need checking, since any new line must pass through one of
        // them.
        final boolean line = makesLine(a % SIZE, a / SIZE) || makesLine(b % SIZE, b / SIZE);
        swapCells(a, b);
        return line;
    }

    private void swapCells(final int a, final int b)
    {
        final int kind = this.grid[a % SIZE][a / SIZE];
        this.grid[a % SIZE][a / SIZE] = this.grid[b % SIZE][b / SIZE];
        this.grid[b % SIZE][b / SIZE] = kind;
    }

    public void update(final float step)
    {
        // Once the game is over or not running nothing moves, and the clock stops too.
        if (!this.running || (this.phase == PHASE_OVER))
        {
            return;
        }
        // The clock runs through every phase, falls and swaps included.
        if (clockLength() > 0)
        {
            this.timeLeft -= step;
            if (this.timeLeft <= 0)
            {
                // Clamped so the bar never shows a negative share; end then stops the board.
                this.timeLeft = 0;
                end();
                return;
            }
        }
        if (hintRequested)
        {
            // Served on the game thread: a hint appears only when the board is idle and a move
            // exists, and findMove refreshes moveA and moveB for draw.
            hintRequested = false;
            this.hintShown = (this.phase == PHASE_IDLE) && findMove();
        }
        this.hintPulse += step;
        if (this.phase == PHASE_IDLE)
        {
            if (!this.hintPosted)
            {
                // Posted once per idle stretch; stopHint, called on every touch down, cancels it
                // and clears hintPosted, so the wait starts over.
                this.game.activity.handler.postDelayed(this.game.activity.hintTask, hintDelay * 1000L);
                this.hintPosted = true;
            }
        }
        else if (this.phase == PHASE_SWAP)
        {
            // With a step of 0.02, each frame adds 0.1, so the swap finishes on the tenth frame.
            this.swapProgress += SWAPS_PER_SECOND * step;
            if (this.swapProgress >= 1)
            {
                finishSwap();
            }
        }
        else if (this.phase == PHASE_SWAP_BACK)
        {
            this.swapProgress -= SWAPS_PER_SECOND * step;
            if (this.swapProgress <= 0)
            {
                // Clamped so draw shows both jewels back on their own cells.
                this.swapProgress = 0;
                this.phase = PHASE_IDLE;
            }
        }
        else if (this.phase == PHASE_FALL)
        {
            // Distance this step in pixels: cells per second times cellSize times seconds.
            if (fallBy(FALL_CELLS_PER_SECOND * cellSize * step))
            {
                settle();
            }
        }
    }

    /**
     * The swap has moved: it stays and clears when it makes a line, else it goes back.
     */
    private void finishSwap()
    {
        // The animation only moved the drawing; the grid itself changes here.
        swapCells(this.swapA, this.swapB);
        this.swapProgress = 0;
        final int count = markLines();
        // A move counts only when it clears something.
        if (count > 0)
        {
            this.moves++;
            // Reset to 0 so clearMarked raises it to 1 for this first clear.
            this.chain = 0;
            clearMarked(count);
        }
        else
        {
            // Undoes the grid change and runs the animation backwards from 1; sound 1 marks the
            // failed swap, and clearMarked plays sound 0.
            swapCells(this.swapA, this.swapB);
            this.swapProgress = 1;
            this.phase = PHASE_SWAP_BACK;
            this.game.soundPlayer.play(1);
        }
    }

    /**
     * Scores and removes the marked jewels; those above fall and new ones come in from the top.
     */
    private void clearMarked(final int count)
    {
        this.chain++;
        if (this.chain > this.longestChain)
        {
            this.longestChain = this.chain;
            this.game.setLongestChainText(this.longestChain);
        }
        // Four jewels on the second link of a chain at level 3 score 10 * 4 * 2 * 3 = 240.
        this.game.score += 10 * count * this.chain * this.level;
        this.progress += count;
        // At most one level per clear, and the surplus carries over: 33 jewels at level 1, which
        // needs 30, leave progress 3 at level 2.
        if (this.progress >= jewelsForLevel())
        {
            this.progress -= jewelsForLevel();
            this.level++;
            this.game.setLevelText(this.level);
        }
        if (this.game.savedTier == JewelsGame.TIER_TIMED)
        {
            // Each cleared jewel adds a second in Timed, but never above the starting 60; Quick
            // gets no time back.
            this.timeLeft = Math.min(TIMED_TIME, this.timeLeft + count * TIME_PER_JEWEL);
        }
        this.game.soundPlayer.play(0);
        final float half = cellSize / 2f;
        for (int x = 0; x < SIZE; x++)
        {
            int holes = 0;
            // Walks each column from bottom to top, counting marked cells; each unmarked jewel
            // moves down by the number of holes found below it.
            for (int y = SIZE - 1; y >= 0; y--)
            {
                if (this.marked[x][y])
                {
                    final float cx = x * cellSize + half;
                    final float cy = y * cellSize + half;
                    // Three particles start at the centre of each cleared cell; the jewel's kind
                    // and the other arguments are passed as they stand.
                    this.game.spawnParticle(0, cx, cy, 700, 0, this.grid[x][y]);
                    this.game.spawnParticle(1, cx, cy, 400, 0, this.grid[x][y]);
                    this.game.spawnParticle(2, cx, cy, 400, 100, this.grid[x][y]);
                    holes++;
                }
                else if (holes > 0)
                {
                    this.grid[x][y + holes] = this.grid[x][y];
                    // The moved jewel is drawn as many cells higher as it moved and falls into
                    // place: two holes below means 2 * cellSize pixels.
                    this.fall[x][y + holes] = holes * cellSize;
                }
            }
            // The top cells get new random kinds; these may form lines, which settle then clears
            // as a chain.
            for (int y = 0; y < holes; y++)
            {
                this.grid[x][y] = this.random.nextInt(KINDS);
                // New jewels start as high as the column's count of holes, so they enter from
                // above the board.
                this.fall[x][y] = holes * cellSize;
            }
        }
        this.phase = PHASE_FALL;
    }

    /**
     * Moves every falling jewel down; true once all have landed.
     */
    private boolean fallBy(final float distance)
    {
        boolean landed = true;
        for (int x = 0; x < SIZE; x++)
        {
            for (int y = 0; y < SIZE; y++)
            {
                // Never goes below 0; landed stays true only if every cell has reached 0.
                this.fall[x][y] = Math.max(0, this.fall[x][y] - distance);
                landed &= this.fall[x][y] == 0;
            }
        }
        return landed;
    }

    /**
     * The jewels have landed: new lines clear as a chain, else the board waits for the player,
     * unless no swap can make a line: Normal ends then, the other modes get a new board.
     */
    private void settle()
    {
        final int count = markLines();
        if (count > 0)
        {
            // A cascade: clearMarked raises chain again, which multiplies the score.
            clearMarked(count);
        }
        else if (findMove())
        {
            this.phase = PHASE_IDLE;
        }
        else if ((this.game.savedTier == JewelsGame.TIER_NORMAL) && !this.game.infiniteMode)
        {
            end();
        }
        else
        {
            // The other modes deal a fresh board, and score, level and chain carry on.
            deal();
        }
    }

    private void end()
    {
        // Float.MAX_VALUE lands every jewel at once, so the final board is drawn at rest.
        fallBy(Float.MAX_VALUE);
        this.swapProgress = 0;
        this.selected = -1;
        this.phase = PHASE_OVER;
        stopHint();
        // Hands control back to the game; AbandonGameListener calls the same method with true.
        this.game.continueGame(false);
    }

    private void stopHint()
    {
        // Cancels a hint task still queued on the activity's handler, so it cannot set
        // hintRequested later.
        this.game.activity.handler.removeCallbacks(this.game.activity.hintTask);
        this.hintPosted = false;
        this.hintShown = false;
    }

    /**
     * Touch a jewel and then a neighbour, or drag a jewel towards a neighbour, to swap them.
     */
    public void onTouch(final PooledTouchEvent e)
    {
        if (e.action == MotionEvent.ACTION_DOWN)
        {
            // Any touch down hides the hint and restarts its wait, even while the board is busy.
            stopHint();
        }
        if (this.phase != PHASE_IDLE)
        {
            // Outside idle, touches are ignored and any drag ends.
            this.dragging = false;
            return;
        }
        if (e.action == MotionEvent.ACTION_DOWN)
        {
            final int x = (int) (e.x / cellSize);
            final int y = (int) (e.y / cellSize);
            // Also tests the raw coordinates, because the int cast turns values between -1 and 0
            // into 0.
            if ((e.x < 0) || (e.y < 0) || (x >= SIZE) || (y >= SIZE))
            {
                return;
            }
            final int cell = y * SIZE + x;
            // A tap on a side neighbour of the selected jewel swaps them: cells 9 and 10 differ by
            // 1 in x. A diagonal sums to 2 and only moves the selection.
            if ((this.selected >= 0)
                    && (Math.abs(this.selected % SIZE - x) + Math.abs(this.selected / SIZE - y) == 1))
            {
                startSwap(this.selected, cell);
                return;
            }
            this.selected = cell;
            this.dragging = true;
            this.touchX = e.x;
            this.touchY = e.y;
        }
        else if ((e.action == MotionEvent.ACTION_MOVE) && this.dragging)
        {
            final float dx = e.x - this.touchX;
            final float dy = e.y - this.touchY;
            // A drag counts only once it has gone half a cell in some direction, which is 20
            // pixels when cellSize is 40.
            if (Math.max(Math.abs(dx), Math.abs(dy)) < cellSize / 2f)
            {
                return;
            }
            int x = this.selected % SIZE;
            int y = this.selected / SIZE;
            // The larger axis wins, and a tie goes vertical.
            if (Math.abs(dx) > Math.abs(dy))
            {
                x += dx > 0 ? 1 : -1;
            }
            else
            {
                y += dy > 0 ? 1 : -1;
            }
            // One drag makes at most one swap; a drag off the board's edge swaps nothing but
            // leaves the jewel selected.
            this.dragging = false;
            if ((x >= 0) && (x < SIZE) && (y >= 0) && (y < SIZE))
            {
                startSwap(this.selected, y * SIZE + x);
            }
        }
        else
        {
            // An up, cancel or any other action ends the drag but keeps the selection, so a tap
            // can still swap.
            this.dragging = false;
        }
    }

    private void startSwap(final int a, final int b)
    {
        // Clears the selection so draw does not mark it during the swap.
        this.selected = -1;
        this.dragging = false;
        this.swapA = a;
        this.swapB = b;
        this.swapProgress = 0;
        this.phase = PHASE_SWAP;
    }

    /**
     * Share of the bonus bar: the time left in Timed and Quick, else the progress to the next
     * level.
     */
    float barShare()
    {
        final float clock = clockLength();
        if (clock > 0)
        {
            // 30 seconds left of a 60-second clock gives 0.5; without a clock, 15 of the 30 jewels
            // needed at level 1 also gives 0.5.
            return this.timeLeft / clock;
        }
        return (float) this.progress / jewelsForLevel();
    }

    public void draw(final Canvas canvas)
    {
        final boolean swapping = (this.phase == PHASE_SWAP) || (this.phase == PHASE_SWAP_BACK);
        for (int y = 0; y < SIZE; y++)
        {
            for (int x = 0; x < SIZE; x++)
            {
                float px = x * cellSize;
                // A falling jewel is drawn as many pixels above its cell as it still has to fall.
                float py = y * cellSize - this.fall[x][y];
                final int cell = y * SIZE + x;
                if (swapping && ((cell == this.swapA) || (cell == this.swapB)))
                {
                    final int other = cell == this.swapA ? this.swapB : this.swapA;
                    // Each swapped jewel slides towards the other's cell by swapProgress; at 1
                    // they have traded places on screen before grid is swapped.
                    px += (other % SIZE - x) * cellSize * this.swapProgress;
                    py += (other / SIZE - y) * cellSize * this.swapProgress;
                }
                canvas.drawBitmap(this.game.getJewelLive(this.grid[x][y]), px, py, null);
            }
        }
        if (this.selected >= 0)
        {
            drawMark(canvas, this.selected, 255);
        }
        if (this.hintShown)
        {
            // Alpha swings between 25 and 255, one full cycle about every 1.05 seconds, since the
            // sine takes 6 radians per second.
            final int alpha = (int) (140 + 115 * Math.sin(this.hintPulse * 6));
            drawMark(canvas, this.moveA, alpha);
            drawMark(canvas, this.moveB, alpha);
        }
        final Bitmap fill = this.game.getBonusBarFill();
        // The share is capped at 1, so the fill never runs past the strip's width; 0.5 of a
        // 200-pixel fill draws 100.
        final int width = (int) (fill.getWidth() * Math.min(1, barShare()));
        if (width > 0)
        {
            // Centred across the game's width, just below bottomBarY.
            final float left = (JewelsGame.gameWidth - fill.getWidth()) / 2f;
            final float top = JewelsGame.bottomBarY + 2 * JewelsGame.uiScale;
            this.barSource.set(0, 0, width, fill.getHeight());
            this.barTarget.set(left, top, left + width, top + fill.getHeight());
            canvas.drawBitmap(fill, this.barSource, this.barTarget, null);
        }
    }

    private void drawMark(final Canvas canvas, final int cell, final int alpha)
    {
        this.paint.setAlpha(alpha);
        canvas.drawBitmap(this.game.getSelection(), (cell % SIZE) * cellSize, (cell / SIZE) * cellSize,
                this.paint);
    }

    /**
     * Everything the board needs to go on, the clock included; readState reads it back.
     */
    public void writeState(final DataOutputStream stream) throws IOException
    {
        // readState reads the same fields in the same order, so any change here must be made there
        // too.
        stream.writeInt(this.level);
        stream.writeInt(this.longestChain);
        stream.writeInt(this.moves);
        stream.writeInt(this.phase);
        stream.writeBoolean(this.running);
        stream.writeInt(this.progress);
        stream.writeFloat(this.timeLeft);
        stream.writeInt(this.chain);
        stream.writeInt(this.selected);
        stream.writeInt(this.swapA);
        stream.writeInt(this.swapB);
        stream.writeFloat(this.swapProgress);
        for (int x = 0; x < SIZE; x++)
        {
            for (int y = 0; y < SIZE; y++)
            {
                // write keeps only the low byte; kinds below KINDS fit in it, and readUnsignedByte
                // reads them back.
                stream.write(this.grid[x][y]);
                stream.writeFloat(this.fall[x][y]);
            }
        }
    }

    public void readState(final DataInputStream stream) throws IOException
    {
        this.level = stream.readInt();
        this.longestChain = stream.readInt();
        this.moves = stream.readInt();
        this.phase = stream.readInt();
        this.running = stream.readBoolean();
        this.progress = stream.readInt();
        this.timeLeft = stream.readFloat();
        this.chain = stream.readInt();
        this.selected = stream.readInt();
        this.swapA = stream.readInt();
        this.swapB = stream.readInt();
        this.swapProgress = stream.readFloat();
        for (int x = 0; x < SIZE; x++)
        {
            for (int y = 0; y < SIZE; y++)
            {
                this.grid[x][y] = stream.readUnsignedByte();
                this.fall[x][y] = stream.readFloat();
            }
        }
        // Touch and hint state is not saved; it starts cleared, so after loading the hint wait
        // begins again.
        this.dragging = false;
        this.hintShown = false;
        this.hintPosted = false;
    }
}
