/*
 * Runs the whole game. It picks a design resolution from the screen size, loads and composes the
 * bitmaps, moves through splash, title, playing and game-over states, and draws each state to a
 * Canvas. Touches queued by queueTouch are handled at the start of update, so input and game logic
 * run together in each frame. While writeState or readState runs, the saving flag is set under
 * this object's monitor, and update and draw return without doing anything. init must run first.
 * loadResources, reached through setGameState(STATE_TITLE) or readState, then builds the board,
 * labels and buttons that most methods use, and release drops them again.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.Locale;

import org.telvato.jewels.JewelsActivity;
import org.telvato.jewels.R;

public final class JewelsGame
{
    private static final String TAG = "Game";
    /**
     * Sub-mode value passed to drawHighScores when no score table is read. It leaves savedSubMode
     * unchanged and picks the smaller title text. In update, any pendingSubMode below it is
     * treated as a real table index and loaded first.
     */
    private static final int SUBMODE_NO_TABLE = 114;
    /**
     * Touch coordinates are divided by scaleX and scaleY in smallScreenMode. The constructor sets
     * each pair below when the screen matches its resolution. For the 600x1024 case a touch at x
     * 600 maps to 600 / 1.25 = 480, the design width.
     */
    public static final float GALAXY_TAB_SCALE_X = 1.25f;
    /**
     * One sixtieth of a second, the length of one frame at 60 frames per second.
     */
    public static final float FRAME_STEP = 0.016666668f;
    private static final int BONUS_COLUMNS = 4;
    /**
     * Count of jewel bitmaps, each kind with a live and a dead version. Ids are read as jewel1 + i
     * and jewel_dead1 + i, so each group of resource ids must be consecutive.
     */
    private static final int JEWEL_KINDS = 7;
    public static final float GALAXY_TAB_SCALE_Y = 1.25f;
    public static final float XOOM_SCALE_X = 1.6666666f;
    public static final float XOOM_SCALE_Y = 1.6f;
    public static final float NEXUS_SCALE_X = 1.5f;
    public static final float NEXUS_SCALE_Y = 1.5f;
    public static final float FULL_HD_SCALE_X = 2.25f;
    public static final float FULL_HD_SCALE_Y = 2.25f;
    public static final float ATRIX_SCALE_X = 1.125f;
    public static final float ATRIX_SCALE_Y = 1.2f;
    public static final float G_SLATE_SCALE_X = 1.6f;
    public static final float G_SLATE_SCALE_Y = 1.6f;
    public static final float TABLET_1366_SCALE_X = 1.6f;
    public static final float TABLET_1366_SCALE_Y = 1.7075f;
    public static final float TABLET_800_SCALE_X = 1.25f;
    public static final float TABLET_800_SCALE_Y = 1.1f;

    /**
     * Weight that draw uses to blend the previous frame's wobble angle with the new one: 0 keeps
     * the old angle, 1 takes the new one. It is static and is written into the save stream.
     */
    public static float wobbleBlend;

    /**
     * gameState values. They are saved as one byte each, so changing a number changes what
     * existing save files mean.
     */
    public static final int STATE_SPLASH = 0;
    public static final int STATE_TITLE = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_GAME_OVER = 3;
    /**
     * Menu states: the buttons that setMenuState shows on the title screen, or over a paused game.
     */
    public static final int MENU_MAIN = 0;
    public static final int MENU_MODES = 1;
    public static final int MENU_SCORES = 2;
    public static final int MENU_PAUSE = 4;
    public static final int MENU_MORE = 5;

    /**
     * Sub-mode values. As savedSubMode they index modeNames, which holds three entries, when
     * drawHighScores draws the mode name.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    /**
     * Both start as the device size and are forced to 480 wide when a resolution matches.
     * drawHighScores later resets them from the title background bitmap's size.
     */
    public static int gameWidth; // This is the "design" width
    public static int gameHeight;

    public static int deviceWidth; // This is the actual width of the device
    public static int deviceHeight;
    /**
     * Layout multiplier from a 320-pixel-wide design: deviceWidth / 320, e.g. 480 / 320 = 1.5 when
     * no resolution matched. Matched resolutions set it to 1.5 or 1.25. Text sizes, offsets and
     * loadBitmap's scaling all multiply by it.
     */
    public static float uiScale;
    /**
     * Top of the bonus bar, written by every composeBoardBitmap call, so the last tier composed
     * decides the value.
     */
    public static int bottomBarY;

    /**
     * Divisors for touch coordinates. They stay 0 when no resolution matched, but then
     * smallScreenMode is false and no division happens.
     */
    public static float scaleX;
    public static float scaleY;

    /**
     * Tier values index tierColors, statusTexts, tierBoardBitmaps and the score tables, and are saved
     * as single bytes. currentTier cycles through all four.
     */
    public static final int TIER_NORMAL = 0;
    public static final int TIER_TIMED = 1;
    public static final int TIER_QUICK = 2;
    public static final int TIER_INFINITE = 3;

    /**
     * Files in the app's private storage. setMenuState enables Continue when either of the first
     * two exists.
     */
    public static final String SAVE_FILE_NAME = "jewels_savedgame.dat";
    public static final String LEGACY_SAVE_FILE_NAME = "savedgame.dat";
    public static final String AUTOSAVE_FILE_NAME = "jewels_autosave.dat";
    
    public static final int MAX_SAVE_SLOTS = 3;

    public static int bonusCount;

    /**
     * Counters for various in-game events
     */
    public static final int[] gameCounters = { 0, 0, 0, 0 };
    /**
     * addCounter checks each counter against the limit at the same index, e.g. counter 1 reaches a
     * multiple on its 5th, 10th and 15th increment.
     */
    public static final int[] counterLimits = { 4, 5, 6, 3 };

    /**
     * Shared scratch buffers for number text. Each NumberText call replaces scoreBuilder's
     * contents, so callers read it right after formatting. Being static, they are shared by every
     * instance.
     */
    static final StringBuilder scoreBuilder = new StringBuilder(8);
    static final StringBuilder zeroPadBuilder = new StringBuilder(8);
    static final Formatter scoreFormatter = new Formatter(scoreBuilder, Locale.US);
    /**
     * Filter flag given to the splash, logo and high score sprites while they animate. The high
     * score sprite switches to smallScreenMode's value once its animation ends.
     */
    public static boolean filterAnimatedSprites = true;
    /**
     * Bitmap filtering for sprites drawn scaled or turned; the settings checkbox.
     */
    public static boolean spriteFiltering = true;
    /**
     * Games started, kept in the preferences.
     */
    public static int playedGamesCount;

    /**
     * ARGB colors, one per tier. They tint menu buttons through LightingColorFilter and color the
     * high score panel's border, title and rank numbers.
     */
    public static final int tierColors[] = new int[] { 0xFFBEF5FF, 0xFFFF3B89, 0xFF0095FF, 0xFFBB79FF };

    /**
     * True once the constructor matched a known large resolution and shrank the design size; touch
     * coordinates are then divided by scaleX and scaleY.
     */
    public static boolean smallScreenMode = false;

    public int gameState;
    /**
     * Saved and restored with the game. When set, continueGame(true) goes straight to game over
     * without recording a score.
     */
    public boolean infiniteMode = false;
    /**
     * Mode chosen for play. It indexes statusTexts and HighScores.tableNames.
     */
    public int savedTier = TIER_NORMAL;
    /**
     * Last sub-mode drawn by drawHighScores. setMenuState(MENU_SCORES) asks update to redraw it
     * through pendingSubMode.
     */
    public int savedSubMode = MODE_NONE;
    /**
     * Filled by init from string resources for modes 0 to 2.
     */
    private final String[] modeNames = new String[3];
    /**
     * -1 until setMenuState first runs.
     */
    public int menuState = -1;

    /**
     * Shared decode options. init asks for RGB_565 and, on wider screens, turns off density
     * scaling. composeBoardBitmap uses the same config for its mutable bitmaps.
     */
    private final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    public Context context;
    public JewelsActivity activity;
    SoundPlayer soundPlayer;

    // Bitmaps
    private Bitmap boardBackground;
    /**
     * Four composed boards, one per tier, built by composeBoardBitmap. The first one's width
     * divided by 8 becomes GameSettings.cellSize.
     */
    private Bitmap[] tierBoardBitmaps;
    private Bitmap[] jewelLiveBitmaps;
    private Bitmap[] jewelDeadBitmaps;
    private Bitmap[] sparkBitmaps;
    private Bitmap selectionBitmap;
    private Bitmap bonusBarFill;

    /**
     * Set in init together with unscaled decoding. loadBitmap reads it as its starting choice of
     * whether to scale.
     */
    private boolean useScaledBitmaps = false;

    // Sprites
    private Sprite logoSprite;
    private Sprite splashSprite;
    /**
     * boardLayer is drawn first each frame. previousBoardLayer is drawn over it with falling alpha
     * while a transition runs, so the new image shows through.
     */
    private ImageLayer boardLayer;
    private ImageLayer previousBoardLayer;

    private Typeface fontTypeface;
    private Bitmap[] scoreFontBitmaps;
    /**
     * Two layers of the score at one position: [0] holds dim zeros under the leading blanks and
     * [1] holds the space-padded number. scoreDigitsRight shows the level with a trailing 'x'.
     */
    private BitmapText[] scoreDigits;
    private BitmapText scoreDigitsRight;
    private TextLabel longestChainLabel;
    private Bitmap highscoreBitmap;
    private Sprite highscoreSprite;
    /**
     * Game logic and board drawing. loadResources creates it and release drops it.
     */
    private GameSettings board;

    /**
     * loadResources does its work only while this is true and clears it first.
     */
    public boolean needsReload = true;

    /**
     * True while the board crossfade runs. update clears it once transitionProgress passes 1, and
     * draw then stops drawing previousBoardLayer.
     */
    private boolean transitioning = false;

    /**
     * Transition progress, in range 0-1
     */
    private float transitionProgress;

    /**
     * Visual tier 0 to 3, which picks the board bitmap, title background and tint color.
     * loadResources sets it from the hour of day, and update advances it once per level gained.
     */
    int currentTier;
    /**
     * board.level - 1 at the last tier change, and 0 at a new game.
     */
    private int lastTierChangeLevel;

    /**
     * Indexed by tier for the in-play message, where timed and quick share one text. The last
     * entry holds the title screen text.
     */
    private final String[] statusTexts = new String[4];
    private TextLabel statusLabel;

    private boolean highscoreVisible;
    public boolean paused;
    /**
     * Seconds into the panel's appear animation, capped at 1. It drives the panel's scale,
     * rotation and alpha.
     */
    private float highscoreAnimTime;
    /**
     * Score shown on screen. update moves it toward score in steps so the number counts up.
     */
    private int displayedScore;
    int score;
    public float gameOverTimer;

    /**
     * Touches from queueTouch waiting for processTouches, guarded by touchLock.
     */
    private final LinkedList<PooledTouchEvent> pendingTouches = new LinkedList<PooledTouchEvent>();

    private final Object touchLock = new Object();
    /**
     * Buttons currently shown. setMenuState rebuilds it under this list's own monitor.
     */
    private final ArrayList<MenuButton> menuItems = new ArrayList<MenuButton>(6);

    /**
     * Radians fed to sin for the splash and logo wobble. It advances 2 per second, so one full
     * swing takes about 3.14 seconds.
     */
    private float wobblePhase;
    /**
     * Angle computed in the previous draw. It is shared by the splash and the logo and blended
     * with the new angle by wobbleBlend.
     */
    private float lastWobble;
    /**
     * Fade of the splash from 0 to 1 after it reaches full height. A touch jumps it straight to 1.
     */
    private float splashFade;
    /**
     * Entry that continueGame added to the table. Its rank highlights a row in drawHighScores, and
     * startNewGame sets that rank to -1.
     */
    public HighScoreEntry savedHighScore;

    /**
     * Set under this object's monitor while a save or load runs, and update and draw return at
     * once while it is true. The failure paths of writeSaveFile and readSaveFile clear it when the
     * stream throws part way.
     */
    public boolean saving = false;

    // Menu buttons
    private Bitmap[] menuButtonBitmaps;
    private Bitmap backArrowBitmap;
    private Bitmap leftArrowBitmap;
    private Bitmap rightArrowBitmap;
    private Bitmap listIconBitmap;
    /**
     * Vertical gap between stacked menu buttons: 1.55 or 1.6 times the button height.
     */
    private float buttonSpacing;

    MenuButton newGameButton;

    MenuButton continueButton;

    MenuButton localScoresButton;

    MenuButton moreButton;

    MenuButton normalModeButton;

    MenuButton timedModeButton;

    MenuButton quickModeButton;

    MenuButton infiniteModeButton;

    MenuButton backButton;

    MenuButton selectModeButton;

    private MenuButton previousButton;

    private MenuButton nextButton;

    private MenuButton meButton;

    private MenuButton listButton;

    MenuButton resumeButton;

    MenuButton saveButton;

    MenuButton abandonButton;

    MenuButton settingsButton;

    MenuButton helpButton;

    MenuButton exitButton;

    /**
     * Listeners shared by several buttons. Each is built with this game so it can act on it.
     */
    private final ButtonListener buttonListenerNewGame = new MainMenuListener(this);
    private final ButtonListener buttonListenerMenu = new MoreMenuListener(this);
    private final ButtonListener buttonListenerMode = new ModeMenuListener(this);
    private final ButtonListener buttonListenerSelect = new PlayModeListener(this);

    final DialogInterface.OnClickListener dialogClickListener = new DialogClickHandler(
            this);
    private final ButtonListener buttonListenerResume = new PauseMenuListener(this);
    /**
     * Record at index 9 of the table as it was before continueGame added a new score. It is saved
     * and restored with the game.
     */
    public ScoreRecord currentRecord;

    /**
     * Set by setGameState when entering STATE_PLAYING or STATE_GAME_OVER.
     */
    boolean pendingRestart = false;

    /**
     * If true, the score for last attempt has already been saved
     */
    private boolean previousAttemptSaved = false;

    /**
     * Name of the save file the current game was loaded from
     */
    private String lastSaveName = null;

    /**
     * Single event object for dispatching the events on the main thread
     */
    private final PooledTouchEvent touchEvent = new PooledTouchEvent(null);
    /**
     * Tier whose title background is in boardBackground. -1 forces drawHighScores to load the
     * background again.
     */
    public int renderedTier = -1;

    /**
     * Sub-panel to show on the next update in STATE_TITLE; -1 means none pending and is restored
     * once handled.
     */
    int pendingSubMode = -1;

    /**
     * Live particles, updated and drawn each frame in play. Their order is not kept, because
     * removal moves the last element into the gap.
     */
    private final ArrayList<Particle> particles;

    /**
     * Subtracted from the bottom bar position in composeBoardBitmap; boardOffsetB is added to the
     * score digits' y. Both stay 0 unless a matched resolution sets them.
     */
    public static int boardOffsetA = 0;
    public static int boardOffsetB = 0;
    /**
     * Shared by all instances and reused on every drawHighScores call, so panel drawing must not
     * run on two threads at once.
     */
    private static final RectF highlightRect = new RectF();
    /**
     * Shared Paint whose color, style, text size, text scale and typeface drawHighScores changes
     * on every use, so each drawing step sets what it needs before drawing.
     */
    private static final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Compares the screen with a list of resolutions, each with its own tolerance. On a match it
     * shrinks the design and device size to 480 wide and sets uiScale, the touch divisors and the
     * board offset. Without a match the real size is kept and uiScale is width / 320, e.g. 480 /
     * 320 = 1.5 for a 480x854 screen. All these fields are static, so constructing a second
     * instance changes them for the first.
     */
    public JewelsGame(final int width, final int height)
    {
        this.deviceWidth = width;
        this.gameWidth = width;
        this.deviceHeight = height;
        this.gameHeight = height;
        this.uiScale = this.deviceWidth / 320.0f;
        Log.d("RESOLUTION IS", this.deviceWidth + " x " + this.deviceHeight);
        // Branches are tried in order and the first match wins. isNear uses a strict less-than, so
        // a width exactly 10 away from 600 does not match.
        if (isNear(this.deviceWidth, 600, 10)
                && isNear(this.deviceHeight, 1024, 60)) 
        {
            // In each matched branch the design size becomes 480 wide, so layout uses 480-pixel
            // artwork coordinates and touches are divided by scaleX and scaleY to reach them.
            smallScreenMode = true;
            this.gameWidth = 480;
            this.gameHeight = 815;
            this.deviceWidth = 480;
            this.deviceHeight = 815;
            this.uiScale = 1.5f;
            this.scaleX = GALAXY_TAB_SCALE_X;
            this.scaleY = GALAXY_TAB_SCALE_Y;
            Log.d(TAG, "Galaxy Tab (or equivalent resolution) detected.");
        }
        else if (isNear(this.deviceWidth, 800, 10)
                && isNear(this.deviceHeight, 1280, 100)) 
        {
            smallScreenMode = true;
            this.gameWidth = 480;
            this.gameHeight = 800;
            this.deviceWidth = 480;
            this.deviceHeight = 800;
            this.uiScale = 1.5f;
            this.scaleX = XOOM_SCALE_X;
            this.scaleY = XOOM_SCALE_Y;
            // Raises the bonus bar by this many pixels in composeBoardBitmap.
            boardOffsetA = 36;
            Log.d(TAG, "Motorola XOOM (or equivalent resolution) detected.");
        }
        else if (isNear(this.deviceWidth, 720, 10)
                && isNear(this.deviceHeight, 1280, 100)) 
        {
            smallScreenMode = true;
            this.gameWidth = 480;
            this.gameHeight = 800;
            this.deviceWidth = 480;
            this.deviceHeight = 800;
            this.uiScale = 1.5f;
            this.scaleX = NEXUS_SCALE_X;
            this.scaleY = NEXUS_SCALE_Y;
            boardOffsetA = 20;
            Log.d(TAG, "Galaxy Nexus (or equivalent resolution) detected.");
        }
        else if (isNear(this.deviceWidth, 1080, 10)
                && isNear(this.deviceHeight, 1920, 200)) 
        {
            smallScreenMode = true;
            this.gameWidth = 480;
            this.gameHeight = 800;
            this.deviceWidth = 480;
            this.deviceHeight = 800;
            this.uiScale = 1.5f;
            this.scaleX = FULL_HD_SCALE_X;
            this.scaleY = FULL_HD_SCALE_Y;
            boardOffsetA = 20;
            Log.d(TAG, "Full-HD resolution detected.");
        }
        else if (isNear(this.deviceWidth, 1200, 100)
                && isNear(this.deviceHeight, 1920, 200)) 
        {
            smallScreenMode = true;
            this.gameWidth = 480;
            this.gameHeight = 800;
            this.deviceWidth = 480;
            this.deviceHeight = 800;
            this.uiScale = 1.5f;
            this.scaleX = 2.5f;
            this.scaleY = 2.5f;
            boardOffsetA = 80;
            Log.d(TAG, "1920 x 1200 resolution detected.");
        }
        else if (isNear(this.deviceWidth, 1440, 100)
                && isNear(this.deviceHeight, 2560, 200)) 
        {
            smallScreenMode = true;
            this.gameWidth = 480;
            this.gameHeight = 800;
            this.deviceWidth = 480;
            this.deviceHeight = 800;
            this.uiScale = 1.5f;
            this.scaleX = 3.0f;
            this.scaleY = 3.0f;
            boardOffsetA = 20;
            Log.d(TAG, "qHD resolution detected.");
        }
        else if (isNear(this.deviceWidth, 1600, 100)
                && isNear(this.deviceHeight, 2560, 200)) 
        {
            smallScreenMode = true;
            this.gameWidth = 480;
            this.gameHeight = 800;
            this.deviceWidth = 480;
            this.deviceHeight = 800;
            this.uiScale = 1.5f;
            this.scaleX = 3.3333333f;
            this.scaleY = 3.3333333f;
            boardOffsetA = 80;
            Log.d(TAG, "2560x1600 resolution detected.");
        }
        else if (isNear(this.deviceWidth, 540, 10)
                && isNear(this.deviceHeight, 960, 60)) 
        {
            smallScreenMode = true;
            this.gameWidth = 480;
            this.gameHeight = 800;
            this.deviceWidth = 480;
            this.deviceHeight = 800;
            this.uiScale = 1.5f;
            this.scaleX = ATRIX_SCALE_X;
            this.scaleY = ATRIX_SCALE_Y;
            Log.d(TAG, "Motorola Atrix 4G (or equivalent resolution) detected.");
        }
        else if (isNear(this.deviceWidth, 768, 10)
                && isNear(this.deviceHeight, 1280, 100)) 
        {
            smallScreenMode = true;
            this.gameWidth = 480;
            this.gameHeight = 800;
            this.deviceWidth = 480;
            this.deviceHeight = 800;
            this.uiScale = 1.5f;
            this.scaleX = G_SLATE_SCALE_X;
            this.scaleY = G_SLATE_SCALE_Y;
            boardOffsetA = 40;
            Log.d(TAG, "T-Mobile G-Slate (or equivalent resolution) detected.");
        }
        else if (isNear(this.deviceWidth, 768, 10)
                && isNear(this.deviceHeight, 1366, 100)) 
        {
            smallScreenMode = true;
            this.gameWidth = 480;
            this.gameHeight = 815;
            this.deviceWidth = 480;
            this.deviceHeight = 815;
            this.uiScale = 1.5f;
            this.scaleX = TABLET_1366_SCALE_X;
            this.scaleY = TABLET_1366_SCALE_Y;
            boardOffsetA = 46;
            Log.d(TAG, "Tablet resolution (1366x768) detected.");
        }
        else if (isNear(this.deviceWidth, 600, 10)
                && isNear(this.deviceHeight, 800, 100)) 
        {
            smallScreenMode = true;
            this.gameWidth = 480;
            this.gameHeight = 800;
            this.deviceWidth = 480;
            this.deviceHeight = 800;

            // This branch uses uiScale 1.25 and sets boardOffsetB. Every other branch uses 1.5 and
            // leaves boardOffsetB at 0.
            this.uiScale = 1.25f;
            this.scaleX = TABLET_800_SCALE_X;
            this.scaleY = TABLET_800_SCALE_Y;
            boardOffsetA = 75;
            boardOffsetB = 80;
            Log.d(TAG, "Tablet resolution (600x800) detected.");
        }
        // 8 is only the starting capacity, and the list grows as particles spawn.
        this.particles = new ArrayList<Particle>(8);
        // Force loading resources
        this.needsReload = true;
    }

    /**
     * True when a is strictly within diff of b: isNear(1366, 1280, 100) is true because 86 < 100,
     * while isNear(1380, 1280, 100) is false.
     */
    private static boolean isNear(final int a, final int b, final int diff)
    {
        return Math.abs(a - b) < diff;
    }

    public int getScore()
    {
        return score;
    }

    /**
     * With infinite set, the given index is ignored and the last counter is incremented; otherwise
     * counter must be a valid index into gameCounters. The counters are static and are not reset
     * here.
     */
    public void addCounter(int counter, final boolean infinite)
    {
        if (infinite)
        {
            counter = gameCounters.length - 1;
        }
        gameCounters[counter]++;

        if ((gameCounters[counter] % counterLimits[counter]) == 0)
        {
        }
    }

    /**
     * Must run before loadResources or any save loading, because both read context and activity.
     * Leaves the game in STATE_SPLASH with the splash ready to grow from zero height.
     */
    public void init(final Context context, final JewelsActivity activity)
    {
        // The context is kept for string, file and resource access, and later methods use it, so
        // init runs before them.
        this.context = context;
        this.activity = activity;
        this.gameState = STATE_SPLASH;
        this.modeNames[0] = context.getString(R.string.mode_normal);
        this.modeNames[1] = context.getString(R.string.mode_timed);
        this.modeNames[2] = context.getString(R.string.mode_quick);
        this.soundPlayer = new SoundPlayer(context);
        this.bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // On screens wider than 320, density scaling is turned off so resources decode at their
        // stored pixel size, and loadBitmap then does its own scaling. Build.VERSION.SDK is a
        // string, so it is parsed here.
        if ((deviceWidth > 320) && (Integer.parseInt(Build.VERSION.SDK) >= 4)) {
            DensityCompat.setScaled(this.bitmapOptions, false);
            this.useScaledBitmaps = true;
        }
        final Bitmap splashBitmap = loadBitmap(context.getResources(),
                R.drawable.telvato);
        this.splashSprite = new Sprite(splashBitmap);

        // The splash starts centered with scaleY 0. update grows it at 1 per second, so it reaches
        // full height in about one second.
        this.splashSprite.x = deviceWidth / 2;
        this.splashSprite.y = deviceHeight / 2;
        this.splashSprite.scaleY = 0;
        this.splashSprite.setFilter(filterAnimatedSprites);
        GameSession.showingSplash = true;
    }

    /**
     * Writes the game state to the given stream.
     */
    public void writeState(final DataOutputStream stream) throws IOException
    {
        // The byte layout written here must match readState field for field. Byte-sized fields
        // (version, tiers, sub-mode, state) keep only their low 8 bits. Board, particle, label and
        // score data follow only for STATE_PLAYING or STATE_GAME_OVER, and the two states write
        // different sets.
        synchronized (this)
        {
            // Set under the monitor so update and draw see it and leave the state alone while it
            // is written.
            this.saving = true;
        }
        // Version
        stream.write(3);
        stream.write(this.savedTier);
        stream.writeBoolean(this.infiniteMode);
        stream.write(this.savedSubMode);
        stream.write(this.gameState);
        stream.write(this.currentTier);
        stream.writeInt(this.lastTierChangeLevel);
        stream.writeFloat(wobbleBlend);
        stream.writeInt(this.score);
        stream.writeInt(this.displayedScore);

        stream.writeBoolean(this.paused);
        stream.writeBoolean(this.previousAttemptSaved);

        // A presence flag comes before each optional record so readState knows whether to build
        // one.
        if (this.savedHighScore != null)
        {
            stream.writeBoolean(true);
            this.savedHighScore.write(stream);
        }
        else
        {
            stream.writeBoolean(false);
        }
        if (this.currentRecord != null)
        {
            stream.writeBoolean(true);
            this.currentRecord.write(stream);
        }
        else
        {
            stream.writeBoolean(false);
        }
        // In play the particle count is written before the particles, so readState knows how many
        // to rebuild.
        if (this.gameState == STATE_PLAYING)
        {
            this.board.writeState(stream);
            // Save particles
            final int count = this.particles.size();
            stream.writeInt(count);
            for (int i = 0; i < count; i++)
            {
                final Particle particle = this.particles.get(i);
                particle.write(stream);
            }
            this.statusLabel.writeState(stream);
            // The static HighScores state comes last in the playing branch, and readState reads it
            // at the same position, after restoring the labels.
            HighScores.writeState(stream);
        }
        else if (this.gameState == STATE_GAME_OVER)
        {
            this.board.writeState(stream);
            stream.writeFloat(this.gameOverTimer);
            this.statusLabel.writeState(stream);
        }
        // Only whether a save name exists is stored, not the name. readState puts a placeholder
        // back when the flag is true.
        stream.writeBoolean(this.lastSaveName != null);
        
        synchronized (this)
        {
            this.saving = false;
        }
    }

    /**
     * Must read exactly what writeState wrote, in the same order. With b false and a saved state
     * other than STATE_SPLASH, the splash bitmap is recycled and resources are reloaded before any
     * board data is read. Board, statusLabel and the board layers are created by loadResources.
     * read() returns -1 at end of stream instead of throwing, so truncated byte fields give -1
     * rather than an IOException.
     */
    public void readState(final DataInputStream stream, final boolean b)
                                                                       throws IOException
    {
        // Same flag as writeState, for the same reason. Here the state is being replaced rather
        // than written.
        synchronized (this)
        {
            this.saving = true;
        }
        // version is checked only at the end, where version 3 and above carries the trailing
        // save-name flag.
        final int version = stream.read();
        this.savedTier = stream.read();
        this.infiniteMode = stream.readBoolean();
        this.savedSubMode = stream.read();
        this.gameState = stream.read();
        this.currentTier = stream.read();
        this.lastTierChangeLevel = stream.readInt();
        wobbleBlend = stream.readFloat();
        this.score = stream.readInt();
        this.displayedScore = stream.readInt();

        this.paused = stream.readBoolean();
        this.previousAttemptSaved = stream.readBoolean();

        // The wobble and splash fade restart, and renderedTier -1 makes the next drawHighScores
        // load the title background again.
        this.splashFade = 0.0f;
        this.wobblePhase = 0;
        this.renderedTier = -1;
        // readSaveFile passes !restartGfx, so loadGame(name, true) reaches here with b false and
        // rebuilds graphics unless the saved state is the splash.
        if (!b)
        {
            if (this.gameState != STATE_SPLASH)
            {
                this.splashSprite.bitmap.recycle();
                this.splashSprite = null;
                this.needsReload = true;
                loadResources();
            }
        }
        if (stream.readBoolean())
        {
            this.savedHighScore = new HighScoreEntry(stream);
        }
        if (stream.readBoolean())
        {
            this.currentRecord = new ScoreRecord(stream);
        }
        // The title branch reads nothing more from the stream. It reloads the saved table, redraws
        // the panel and rebuilds the main menu.
        if (this.gameState == STATE_TITLE)
        {
            HighScores.load(this.context, HighScores.tableNames[this.savedTier]);
            drawHighScores(this.savedSubMode);
            setMenuState(MENU_MAIN);
        }
        else if (this.gameState == STATE_PLAYING)
        {
            this.board.readState(stream);
            // Load particles
            final int count = stream.readInt();
            if (count > 0)
            {
                this.particles.ensureCapacity(count);
                for (int i = 0; i < count; i++)
                {
                    final Particle particle = new Particle(this, stream);
                    this.particles.add(particle);
                }
            }
            this.statusLabel.readState(stream);
            // Activate tier graphics
            this.transitionProgress = 0.0f;
            this.transitioning = false;
            // The previous tier wraps from 0 to 3, matching the (tier + 1) % 4 order in update.
            int previousTier = currentTier - 1;
            if (previousTier < 0)
            {
                previousTier = 3;
            }
            // transitioning is false after a load, so previousBoardLayer is set but not drawn
            // until the next tier change.
            this.boardLayer.setBitmap(this.tierBoardBitmaps[this.currentTier]);
            this.previousBoardLayer.setBitmap(this.tierBoardBitmaps[previousTier]);
            setLevelText(this.board.level);

            setLongestChainText(this.board.longestChain);
            updateScoreDisplay();
            // Must follow statusLabel.readState to match the order writeState used.
            HighScores.readState(stream);
            // A game saved while paused comes back with the pause menu showing.
            if (this.paused)
            {
                setMenuState(MENU_PAUSE);
            }
        }
        else if (this.gameState == STATE_GAME_OVER)
        {
            this.board.readState(stream);
            this.boardLayer.setBitmap(this.tierBoardBitmaps[this.currentTier]);
            this.gameOverTimer = stream.readFloat();
            this.statusLabel.readState(stream);
        }
        if(version > 2)
        {
        	if(stream.readBoolean())
        	{
        		// loadGame then replaces the placeholder: with toBackground it becomes
        		// SAVE_FILE_NAME, otherwise the name of the loaded file.
        		this.lastSaveName = "saveFromAutosave"; //Needs to be non-null
        	}
        }
        synchronized (this)
        {
            this.saving = false;
        }
    }

    /**
     * Opens the named private file, writes the state and closes it. It returns false if opening,
     * writing or closing throws. The finally block runs on both paths, so a failed close returns
     * false even after a good write.
     */
    private boolean writeSaveFile(final String name)
    {
        DataOutputStream stream = null;
        try
        {
            // MODE_PRIVATE creates the file or replaces an existing one of that name.
            FileOutputStream file = this.context.openFileOutput(name, Context.MODE_PRIVATE);
            stream = new DataOutputStream(file);
            writeState(stream);
        }
        catch (final IOException ioe)
        {
            Log.e(TAG, "Failed to save the game: " + ioe);
            // The state stopped half way: update and draw may run again.
            synchronized (this)
            {
                this.saving = false;
            }
            return false;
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
                    Log.e(TAG, "Unable to close the save file: " + ioe);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Mirror of writeSaveFile. restartGfx is inverted into readState's flag, so true rebuilds
     * resources for any save not in the splash state.
     */
    private boolean readSaveFile(final String name, final boolean restartGfx)
    {
        DataInputStream stream = null;
        try
        {
            // A missing file throws FileNotFoundException, which is an IOException, so this
            // returns false.
            FileInputStream file = this.context.openFileInput(name);
            stream = new DataInputStream(file);
            readState(stream, !restartGfx);
        }
        catch (final IOException ioe)
        {
            Log.e(TAG, "Failed to load the game: " + ioe);
            // The state stopped half way: update and draw may run again.
            synchronized (this)
            {
                this.saving = false;
            }
            return false;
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
                    Log.e(TAG, "Unable to close the save file: " + ioe);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * On success, unless going to the background, returns to the title and redraws the scores for
     * savedTier. On failure the partial file is deleted so the Continue check does not find it.
     */
    public boolean saveGame(final String name, final boolean toBackground)
    {
        final boolean success = writeSaveFile(name);
        if (success)
        {
            Log.i(TAG, "Game saved.");
            if (!toBackground)
            {
                setGameState(STATE_TITLE);
                drawHighScores(this.savedTier);
            }
        }
        else
        {
            Log.i(TAG, "Failed to save the game!");
            this.context.deleteFile(name);
        }
        return success;
    }

    /**
     * lastSaveName is set even when loading fails. continueGame deletes the file named there, so
     * resuming a game loaded from a file removes that file.
     */
    public boolean loadGame(final String name, final boolean toBackground)
    {
        final boolean success = readSaveFile(name, toBackground);
        if (success)
        {
            Log.i(TAG, "Game loaded.");
        }
        else
        {
            Log.i(TAG, "Failed to load the saved game!");
        }
        // An autosave that carried the save-name flag is pointed at SAVE_FILE_NAME, so continuing
        // deletes the regular save file rather than the autosave.
        if(toBackground && "saveFromAutosave".equals(this.lastSaveName))
        {
        	this.lastSaveName = JewelsGame.SAVE_FILE_NAME;
        }
        else
        {
            this.lastSaveName = name;
        }
        return success;
    }

    /**
     * Does its work only while needsReload is set; release sets it again. Order matters:
     * fontTypeface and longestChainLabel must exist before composeBoardBitmap, the score digits
     * must exist before the last compose call positions them, and the board bitmaps must exist
     * before cellSize and GameSettings.
     */
    private void loadResources()
    {
        if (!this.needsReload)
        {
            return;
        }
        
        // ResourceLoadTask is posted to the UI thread. The rest of this method runs on the
        // caller's thread.
        this.activity.runOnUiThread(new ResourceLoadTask(this));

        GameSession.showingSplash = false;

        final Resources res = this.context.getResources();

        // Cleared before loading. release sets it again so a later call rebuilds everything.
        this.needsReload = false;
        this.fontTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/bluehigh.ttf");
        // The hour picks the starting tier: 22 to 3 gives quick, 4 to 7 infinite, 8 to 16 normal
        // and 17 to 21 timed. For example, 18:30 gives hour 18 and TIER_TIMED.
        final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        if ((hour >= 22) || (hour < 4))
        {
            this.currentTier = TIER_QUICK;
        }
        else if ((hour >= 4) && (hour < 8))
        {
            this.currentTier = TIER_INFINITE;
        }
        else if ((hour >= 8) && (hour < 17))
        {
            this.currentTier = TIER_NORMAL;
        }
        else
        {
            this.currentTier = TIER_TIMED;
        }
        this.previousBoardLayer = new ImageLayer(null);
        this.boardLayer = new ImageLayer(null);
        this.boardLayer.setFilter(false);
        
        final Bitmap logoBitmap = loadBitmap(res, R.drawable.logo);
        this.logoSprite = new Sprite(logoBitmap);

        this.logoSprite.x = gameWidth / 2;
        this.logoSprite.y = this.logoSprite.height / 2;
        this.logoSprite.setFilter(filterAnimatedSprites);
        // Prepare messages
        this.statusTexts[0] = this.context.getString(R.string.no_moves);
        this.statusTexts[1] = this.context.getString(R.string.time_out);
        this.statusTexts[2] = this.statusTexts[1];
        this.statusTexts[3] = this.context.getString(R.string.title_menu_text);
        // Starts with the quick-mode text. startNewGame and setGameState replace it before it is
        // shown in those states.
        this.statusLabel = new TextLabel(this.fontTypeface,
                this.statusTexts[TIER_QUICK]);
        this.statusLabel.setTextSize(32 * uiScale);
        this.statusLabel.outlineMode = 1;
        this.statusLabel.outlineColor = 0x88000000;
        this.statusLabel.setColor(255, 255, 255, 255);
        this.statusLabel.getPaint().setTextAlign(Paint.Align.CENTER);
        this.statusLabel.x = gameWidth / 2;
        this.statusLabel.y = gameHeight - 10;
        // Loads table 0 and draws the panel now, so highscoreSprite exists before the title
        // screen. Because renderedTier is -1, this also loads the title background and resets
        // gameWidth and gameHeight, which the button layout below uses.
        HighScores.load(this.context, HighScores.tableNames[0]);
        this.drawHighScores(0);
        this.longestChainLabel = new TextLabel(this.fontTypeface,
                this.context.getString(R.string.longest_chain));
        this.longestChainLabel.setColor(255, 255, 255, 255);
        this.longestChainLabel.setTextSize(24 * uiScale);
        this.longestChainLabel.outlineMode = 1;
        this.longestChainLabel.outlineColor = 0xFF000000;
        // Font and base bitmaps
        this.scoreFontBitmaps = new Bitmap[2];
        this.scoreFontBitmaps[0] = loadBitmap(res, R.drawable.scorefont);
        this.scoreFontBitmaps[1] = loadBitmap(res, R.drawable.scorefont2);

        // All three digit texts use the first score font bitmap.
        this.scoreDigits = new BitmapText[2];

        this.scoreDigits[0] = new BitmapText(this.scoreFontBitmaps[0]);
        this.scoreDigits[1] = new BitmapText(this.scoreFontBitmaps[0]);
        this.scoreDigitsRight = new BitmapText(this.scoreFontBitmaps[0]);

        final Bitmap boardBitmap = loadBitmap(res, R.drawable.board);
        final Bitmap bonusBar = loadBitmap(res, R.drawable.bonusbar);
        this.bonusBarFill = loadBitmap(res, R.drawable.bonusbar_fill);
        final Bitmap bonusBitmap = loadBitmap(res, R.drawable.bonus);

        // One composed board bitmap per tier, from consecutive resource ids
        this.tierBoardBitmaps = new Bitmap[4];
        // Each compose paints longestChainLabel, still holding its caption, into the tier bitmap.
        // Only the last call (i == 3) then turns the label into the number readout and places the
        // score and level digits.
        for (int i = 0; i < 4; i++)
        {
            // bground1 + i relies on the four background ids being consecutive. On wide screens
            // loadBitmap maps each to its high-resolution twin.
            this.tierBoardBitmaps[i] = composeBoardBitmap(res, R.drawable.bground1 + i, 
            		boardBitmap, bonusBar, bonusBitmap, i == 3);
        }

        // These overlays are painted into every tier bitmap, so they can be recycled once all four
        // are built.
        boardBitmap.recycle();
        bonusBar.recycle();
        bonusBitmap.recycle();
        // Jewel effects
        this.jewelLiveBitmaps = new Bitmap[JEWEL_KINDS];
        this.jewelDeadBitmaps = new Bitmap[JEWEL_KINDS];
        
        for (int i = 0; i < JEWEL_KINDS; i++)
        {
            this.jewelLiveBitmaps[i] = loadBitmap(res, R.drawable.jewel1 + i);
            this.jewelDeadBitmaps[i] = loadBitmap(res, R.drawable.jewel_dead1 + i);
        }
        this.sparkBitmaps = new Bitmap[2];
        this.sparkBitmaps[0] = loadBitmap(res, R.drawable.spark1);
        this.sparkBitmaps[1] = loadBitmap(res, R.drawable.spark2);
        this.selectionBitmap = loadBitmap(res, R.drawable.selection);
        // The board is eight cells wide, so a 480-pixel board gives 60-pixel cells. GameSettings
        // is created only after this is set.
        GameSettings.cellSize = this.tierBoardBitmaps[0].getWidth() >> 3;
        this.board = new GameSettings(this);
        // Menu items
        this.menuButtonBitmaps = new Bitmap[4];
        this.menuButtonBitmaps[0] = loadBitmap(res, R.drawable.menubutton1);
        this.menuButtonBitmaps[1] = loadBitmap(res, R.drawable.menubutton2);
        this.menuButtonBitmaps[2] = loadBitmap(res, R.drawable.menubutton_small1);
        this.menuButtonBitmaps[3] = loadBitmap(res, R.drawable.menubutton_small2);
        this.backArrowBitmap = loadBitmap(res, R.drawable.backarrow);
        this.leftArrowBitmap = loadBitmap(res, R.drawable.arrow_left);
        this.rightArrowBitmap = loadBitmap(res, R.drawable.arrow_right);
        this.listIconBitmap = loadBitmap(res, R.drawable.list_icon);
        this.menuItems.clear();
        // Spacing depends on height: a 40-pixel button gives 62 below 480 and 64 otherwise.
        if (deviceHeight < 480)
        {
            this.buttonSpacing = this.menuButtonBitmaps[0].getHeight() * 1.55f;
        }
        else
        {
            this.buttonSpacing = this.menuButtonBitmaps[0].getHeight() * 1.6f;
        }
        // Center of the top button: 90 or 130 times uiScale, plus 70 on screens taller than 480.
        // For example, 130 * 1.5 + 70 = 265 at height 800. A height of exactly 480 gets 130 *
        // uiScale with no 70 added.
        float cy;
        if (deviceHeight < 480)
        {
            cy = 90 * uiScale;
        }
        else
        {
            cy = 130 * uiScale;
        }
        if (deviceHeight > 480)
        {
            cy += 70;
        }

        this.newGameButton = new MenuButton(this, new ImageLayer(
                this.menuButtonBitmaps[0]), this.fontTypeface,
                this.context.getString(R.string.new_game), gameWidth / 2, cy);
        this.newGameButton.listener = this.buttonListenerNewGame;
        this.continueButton = new MenuButton(this, new ImageLayer(
                this.menuButtonBitmaps[0]), this.fontTypeface,
                this.context.getString(R.string.continue_game), gameWidth / 2,
                this.newGameButton.image.y + this.buttonSpacing);
        this.continueButton.listener = this.buttonListenerNewGame;
        this.continueButton.setEnabled(false);

        this.localScoresButton = new MenuButton(this, new ImageLayer(
                this.menuButtonBitmaps[0]), this.fontTypeface,
                this.context.getString(R.string.local_scores), gameWidth / 2,
                this.continueButton.image.y + this.buttonSpacing);
        this.localScoresButton.listener = this.buttonListenerNewGame;

        // Placed two button heights below Local scores rather than one spacing, which leaves a
        // wider gap above it.
        this.moreButton = new MenuButton(this, new ImageLayer(
                this.menuButtonBitmaps[0]), this.fontTypeface,
                this.context.getString(R.string.menu_more), gameWidth / 2,
                this.localScoresButton.image.y + (2 * this.menuButtonBitmaps[0].getHeight()));
        this.moreButton.listener = this.buttonListenerNewGame;

        this.normalModeButton = new MenuButton(this, new ImageLayer(
                this.menuButtonBitmaps[0]), this.fontTypeface,
                this.context.getString(R.string.mode_normal), gameWidth / 2, cy);
        this.normalModeButton.listener = this.buttonListenerMode;
        this.timedModeButton = new MenuButton(this, new ImageLayer(
                this.menuButtonBitmaps[0]), this.fontTypeface,
                this.context.getString(R.string.mode_timed), gameWidth / 2,
                this.normalModeButton.image.y + this.buttonSpacing);
        this.timedModeButton.listener = this.buttonListenerMode;
        this.quickModeButton = new MenuButton(this, new ImageLayer(
                this.menuButtonBitmaps[0]), this.fontTypeface,
                this.context.getString(R.string.mode_quick), gameWidth / 2,
                this.timedModeButton.image.y + this.buttonSpacing);
        this.quickModeButton.listener = this.buttonListenerMode;
        this.infiniteModeButton = new MenuButton(this, new ImageLayer(
                this.menuButtonBitmaps[0]), this.fontTypeface,
                this.context.getString(R.string.mode_infinite), gameWidth / 2,
                this.quickModeButton.image.y + this.buttonSpacing);
        this.infiniteModeButton.listener = this.buttonListenerMode;

        final float selectY;
        if (deviceHeight < 480)
        {
            selectY = 20 * uiScale;
        }
        else
        {
            selectY = 45 * uiScale;
        }

        this.selectModeButton = new MenuButton(this, new ImageLayer(
                this.menuButtonBitmaps[0]), this.fontTypeface,
                this.context.getString(R.string.select_playmode_button),
                gameWidth / 2, selectY);
        this.selectModeButton.listener = this.buttonListenerSelect;
        // First back button, under the mode list. setMenuState builds a fresh one for each menu.
        addBackButton(this.infiniteModeButton.image.y + (this.menuButtonBitmaps[0].getHeight() * 2), this.buttonListenerMode);

        // At heights of 480 and above, the small button row sits against 480 * uiScale rather than
        // the screen bottom, e.g. 720 minus 0.675 of a button height at uiScale 1.5.
        final float bottomY;
        if (deviceHeight >= 480)
        {
            bottomY = 480 * uiScale - (this.menuButtonBitmaps[2].getHeight() * 0.675f);
        }
        else
        {
            bottomY = gameHeight - (this.menuButtonBitmaps[2].getHeight() * 0.675f);
        }

        // The four small buttons pass the trailing true and get no listener here. Only their icons
        // and positions are set.
        this.previousButton = new MenuButton(this, new ImageLayer(
                this.menuButtonBitmaps[2]), this.fontTypeface, null, 45 * uiScale,
                bottomY, true);
        this.previousButton.setIcon(this.leftArrowBitmap, -this.leftArrowBitmap.getWidth() * 0.05f, 0);

        this.nextButton = new MenuButton(this, new ImageLayer(
                this.menuButtonBitmaps[2]), this.fontTypeface, null, gameWidth
                - 45 * uiScale,
                bottomY, true);
        this.nextButton.setIcon(this.rightArrowBitmap, this.rightArrowBitmap.getWidth() * 0.05f, 0);

        this.meButton = new MenuButton(this, new ImageLayer(
                this.menuButtonBitmaps[2]),
                this.fontTypeface,
                "Me", gameWidth / 2 - (this.menuButtonBitmaps[2].getWidth() / 2),
                bottomY, true);

        this.listButton = new MenuButton(this, new ImageLayer(
                this.menuButtonBitmaps[2]), this.fontTypeface, null, gameWidth
                / 2 + (this.menuButtonBitmaps[2].getWidth() / 2),
                bottomY, true);
        this.listButton.setIcon(this.listIconBitmap, 0, 0);

        this.resumeButton = new MenuButton(this, new ImageLayer(
                this.menuButtonBitmaps[0]), this.fontTypeface,
                this.context.getString(R.string.resume_game), gameWidth / 2, cy);
        this.resumeButton.listener = this.buttonListenerResume;
        // The resume label is left-aligned and moved left by about one arrow width, with the arrow
        // icon further left.
        this.resumeButton.setIcon(this.backArrowBitmap, -this.backArrowBitmap.getWidth() * 1.6f, 0);
        this.resumeButton.label.getPaint().setTextAlign(Paint.Align.LEFT);
        this.resumeButton.label.x -= this.backArrowBitmap.getWidth() * 1.05f;

        // Save sits 1.25 spacings below Resume, so the pause menu leaves a larger gap under its
        // first button.
        this.saveButton = new MenuButton(this, new ImageLayer(
                this.menuButtonBitmaps[0]), this.fontTypeface,
                this.context.getString(R.string.save_game), gameWidth / 2,
                this.resumeButton.image.y + 1.25f * this.buttonSpacing);
        this.saveButton.listener = this.buttonListenerResume;

        this.abandonButton = new MenuButton(this, new ImageLayer(
                this.menuButtonBitmaps[0]), this.fontTypeface,
                this.context.getString(R.string.abandon_game), gameWidth / 2,
                this.saveButton.image.y + this.buttonSpacing);
        this.abandonButton.listener = this.buttonListenerResume;

        this.settingsButton = new MenuButton(this, new ImageLayer(
                this.menuButtonBitmaps[0]), this.fontTypeface,
                this.context.getString(R.string.settings), gameWidth / 2, cy);
        this.settingsButton.listener = this.buttonListenerMenu;
        
        this.helpButton = new MenuButton(this, new ImageLayer(
                this.menuButtonBitmaps[0]), this.fontTypeface,
                this.context.getString(R.string.help), gameWidth / 2,
                this.settingsButton.image.y + this.buttonSpacing);
        this.helpButton.listener = this.buttonListenerMenu;

        this.exitButton = new MenuButton(this, new ImageLayer(
                this.menuButtonBitmaps[0]), this.fontTypeface,
                this.context.getString(R.string.exit_game), gameWidth / 2,
                this.helpButton.image.y + this.buttonSpacing);
        this.exitButton.listener = this.buttonListenerMenu;
    }
    
    /**
     * Builds a new back button on each call instead of moving the old one. Each menu can then
     * place it below its own last item with its own listener.
     */
    private void addBackButton(final float y, final ButtonListener listener)
    {
        this.backButton = new MenuButton(this, new ImageLayer(
            this.menuButtonBitmaps[0]), this.fontTypeface,
            this.context.getString(R.string.back), gameWidth / 2,
            y);
        this.backButton.setIcon(this.backArrowBitmap, -this.backArrowBitmap.getWidth() * 0.75f, 0);
        this.backButton.label.getPaint().setTextAlign(Paint.Align.LEFT);
        this.backButton.listener = listener;
        this.backButton.setBackStyle(true);
        this.backButton.setEnabled(true);
    }

    /**
     * Toasts are shown from the UI thread, so the message is posted there.
     */
    private void showToast(final String msg)
    {
        this.activity.runOnUiThread(new ToastTask(this, msg));
    }

    /**
     * Rebuilds menuItems under its own lock, which draw also takes in STATE_TITLE. Touch handling
     * tests the buttons in reverse order of adding.
     */
    public void setMenuState(final int menuState)
    {
        // Holding this lock keeps draw from walking menuItems while it is cleared and refilled.
        synchronized (this.menuItems)
        {
            this.menuState = menuState;
            this.menuItems.clear();
            if (menuState == MENU_MAIN)
            {
                this.highscoreVisible = false;
                // getFileStreamPath returns the path whether or not the file exists, so exists()
                // makes the decision.
                final File defSave = this.activity.getFileStreamPath(SAVE_FILE_NAME);
                final boolean hasSavedGame = (defSave != null) && defSave.exists();
                final File altSave = this.activity.getFileStreamPath(LEGACY_SAVE_FILE_NAME);
                final boolean hasAltSaveGame = (altSave != null) && altSave.exists();
                this.continueButton.setEnabled(hasSavedGame || hasAltSaveGame);
                this.menuItems.add(this.newGameButton);
                this.menuItems.add(this.continueButton);
                this.menuItems.add(this.localScoresButton);
                this.menuItems.add(this.moreButton);
            }
            else if (menuState == MENU_MORE)
            {
                this.menuItems.add(this.settingsButton);
                this.menuItems.add(this.helpButton);
                this.menuItems.add(this.exitButton);
                addBackButton(this.exitButton.image.y + (2 * this.menuButtonBitmaps[0].getHeight()), this.buttonListenerMode);
                this.menuItems.add(this.backButton);
            }
            else if (menuState == MENU_MODES)
            {
                this.menuItems.add(this.normalModeButton);
                this.menuItems.add(this.timedModeButton);
                this.menuItems.add(this.quickModeButton);
                this.menuItems.add(this.infiniteModeButton);
                addBackButton(this.infiniteModeButton.image.y + (2 * this.menuButtonBitmaps[0].getHeight()), this.buttonListenerMode);
                this.menuItems.add(this.backButton);
            }
            else if (menuState == MENU_SCORES)
            {
                // Restarts the panel animation and asks update to redraw the last viewed table on
                // its next pass.
                this.resetTransition();
                this.pendingSubMode = this.savedSubMode;
                this.selectModeButton.listener = this.buttonListenerSelect;
                this.menuItems.add(this.selectModeButton);
                addBackButton(this.selectModeButton.image.y + this.buttonSpacing, this.buttonListenerMode);
                this.menuItems.add(this.backButton);
            }
            else if (menuState == MENU_PAUSE)
            {
                // Showing the pause menu also pauses the game, so update stops advancing the board
                // and particles.
                this.paused = true;
                this.menuItems.add(this.resumeButton);
                this.menuItems.add(this.saveButton);
                this.menuItems.add(this.abandonButton);
            }
            // Tint the buttons with the tier color
            final int colorTier = tierColors[this.currentTier];
            for (int i = 0; i < this.menuItems.size(); i++)
            {
                final MenuButton button = this.menuItems.get(i);
                // A new filter for each button on each call. LightingColorFilter(color, 0)
                // multiplies each channel, e.g. tier 1 keeps full red but scales green by
                // 0x3B/0xFF.
                button.setColorFilter(new LightingColorFilter(colorTier, 0));
            }
        }
    }

    /**
     * Entering play always starts a fresh game. The crossfade from the title background runs only
     * when coming from another state. Entering the title loads resources if needed, shows the main
     * menu and fades from the tier's board to its title background. gameState is assigned last, so
     * every branch compares against the old state.
     */
    public void setGameState(final int newState)
    {
        if (newState == STATE_PLAYING)
        {
            startNewGame(this.savedTier);
            if (this.gameState != STATE_PLAYING)
            {
                this.previousBoardLayer.setBitmap(this.boardBackground);
                this.boardLayer.setBitmap(this.tierBoardBitmaps[this.currentTier]);
                this.transitioning = true;
                this.transitionProgress = 0;
                this.statusLabel.outlineMode = 2;
            }
            this.pendingRestart = true;
            this.paused = false;
        }
        else if (newState == STATE_TITLE)
        {
            // Cheap after the first time, because loadResources returns at once unless needsReload
            // is set.
            loadResources();
            setMenuState(MENU_MAIN);
            // The old background is recycled before the current tier's background is loaded.
            if (this.boardBackground != null)
            {
                this.boardBackground.recycle();
            }
            // Title backgrounds use consecutive resource ids per tier
            this.boardBackground = loadBitmap(this.context.getResources(),
                                              R.drawable.title_bg1 + this.currentTier);
            this.renderedTier = this.currentTier;
            this.previousBoardLayer.setBitmap(this.tierBoardBitmaps[this.currentTier]);
            this.boardLayer.setBitmap(this.boardBackground);
            this.transitioning = true;
            this.transitionProgress = 0;
            // resetTransition resets the panel's scale and rotation. highscoreVisible is then
            // turned off so the panel stays hidden on the main menu.
            resetTransition();
            this.highscoreVisible = false;
            this.statusLabel.outlineMode = 1;
            this.statusLabel.setText(this.statusTexts[this.statusTexts.length - 1]);
        }
        else if (newState == STATE_GAME_OVER)
        {
            // Two-second countdown; update moves to STATE_TITLE when it drops below zero.
            this.gameOverTimer = 2;
            this.board.running = false;
            this.paused = false;
            // If an ad is showing at game over, GameOverAdTask is posted to the UI thread.
            if (this.activity.isAdShowing())
            {
                this.activity.runOnUiThread(new GameOverAdTask(this));
            }
            this.pendingRestart = true;
        }
        this.gameState = newState;
    }

    /**
     * Restarts the appear animation of the high score panel
     */
    private void resetTransition()
    {
        this.highscoreVisible = true;
        if (this.highscoreSprite != null)
        {
            // The panel starts at a tenth of its size, turned -90 degrees. update then replaces
            // both from highscoreAnimTime, starting near scale 0 and -180 degrees.
            this.highscoreSprite.scaleY = this.highscoreSprite.scaleX = 0.1f;
            this.highscoreSprite.rotation = -90;
            this.highscoreAnimTime = 0;
            this.highscoreSprite.setFilter(filterAnimatedSprites);
        }
    }

    /**
     * Clears the board, particles, tier progress and score, then resets the labels: longest chain
     * 0, level "1x" and a blank score. The status text comes from savedTier.
     */
    public void startNewGame(final int tier)
    {
        if (this.board != null)
        {
            this.board.reset();
        }

        this.particles.clear();
        this.lastTierChangeLevel = 0;
        this.transitionProgress = 0;
        this.transitioning = false;
        this.score = 0;
        this.displayedScore = 0;
        setLongestChainText(0);
        updateScoreDisplay();

        setLevelText(1);

        if (this.savedHighScore != null)
        {
            this.savedHighScore.rank = -1;
        }
        this.statusLabel.setText(this.statusTexts[this.savedTier]);
        // Moves the status text four cells down, e.g. 240 pixels with 60-pixel cells.
        this.statusLabel.y = GameSettings.cellSize * 4;

        this.soundPlayer.play(3);

        // A fresh game has no save file, so continueGame has nothing to delete.
        this.lastSaveName = null;
    }

    /**
     * Ends the current attempt. It deletes any save file the game was loaded from, then goes to
     * game over, first recording the score when it makes the table. With unpause true, an infinite
     * game ends at once without recording, and the high-score task runs right away instead of one
     * second later.
     */
    public void continueGame(final boolean unpause)
    {
        this.soundPlayer.play(2);
        this.previousAttemptSaved = false;
        if (this.lastSaveName != null)
        {
        	//The save was autoloaded. -> delete its file
            this.context.deleteFile(this.lastSaveName);
            this.lastSaveName = null;
        }
        if (!unpause)
        {
            this.statusLabel.setText(this.statusTexts[this.savedTier]);
        }
        else
        {
        	if(this.infiniteMode)
        	{
        		setGameState(STATE_GAME_OVER);
        		return;
        	}
        }
        // A score of zero or less is never recorded.
        if (this.score <= 0)
        {
            setGameState(STATE_GAME_OVER);
            return;
        }
        // The savedTier table is loaded fresh before the check, so isHighScore compares against
        // the stored list.
        HighScores.load(this.context, HighScores.tableNames[this.savedTier]);
        this.savedHighScore = null;
        if (HighScores.isHighScore(this.score))
        {
        	this.previousAttemptSaved = true;
            // Keeps the record at index 9 as it was before addScore changes the table.
            this.currentRecord = HighScores.getRecord(9);
            this.savedHighScore = HighScores.addScore("", this.score, this.board.moves, this.board.level, this.board.longestChain);
            HighScores.save(this.context, HighScores.tableNames[this.savedTier]);
            if (!unpause)
            {
                // Posted with a 1000 ms delay on the surface view.
                this.activity.getSurfaceView().postDelayed(new HighScoreDelayedTask(this), 1000);
            }
            else
            {
                this.activity.runOnUiThread(new HighScoreTask(this));
            }
            setGameState(STATE_GAME_OVER);
            this.activity.runOnUiThread(new HighScoreNoticeTask(this));
        }
        else
        {
            setGameState(STATE_GAME_OVER);
        }
    }

    /**
     * Advances one frame by secondsElapsed and does nothing while saving. Touches are processed
     * before any animation, so this frame's input takes effect in the same update.
     */
    public void update(final float secondsElapsed)
    {
        /* Do not update the game state during save */
        synchronized (this)
        {
            if (this.saving)
            {
                return;
            }
        }
        // Check ad visibility
        if (this.gameState == STATE_PLAYING)
        {
            // Ads show while paused and hide while playing. Posting a hide also ends this update
            // early, so the frame is skipped.
            if (this.paused && (!this.activity.isAdShowing()))
            {
                this.activity.runOnUiThread(new ShowAdTask(this));
            }
            else if (!this.paused && this.activity.isAdShowing())
            {
                this.activity.runOnUiThread(new HideAdTask(this));
                // Don't update if the state changed.
                return;
            }
        }
        // Touches are handled before any state moves on, so a touch that changes state takes
        // effect in this same update.
        processTouches();
        // Time vars
        this.wobblePhase += 2 * secondsElapsed;
        if (this.gameState == STATE_SPLASH)
        {
            // The splash grows at 1 per second to full height, then fades at 0.2 per second, so
            // about five seconds. Alpha falls with the square of the fade: at fade 0.5 it is
            // (int)(255 - 63.75) = 191.
            if (this.splashSprite.scaleY >= 1)
            {
                this.splashSprite.scaleY = 1;
                this.splashFade += 0.2f * secondsElapsed;
                if (this.splashFade >= 1)
                {
                    this.splashFade = 1;
                    // Recycle the splash bitmap
                    this.splashSprite.bitmap.recycle();
                    this.splashSprite = null;
                    // The splash bitmap is recycled before the title state loads the remaining
                    // resources.
                    setGameState(STATE_TITLE);
                }
                else
                {
                    this.splashSprite.setAlpha((int) (0xFF - (this.splashFade * 255 * this.splashFade)));
                }
            }
            else
            {
                this.splashSprite.scaleY += 1 * secondsElapsed;
                if ((int) (this.splashSprite.scaleY * 255) > 0xFF)
                {
                }
            }
        }
        else
        {
            // Tiers
            if (this.gameState == STATE_PLAYING)
            {
            	//Update the board
            	if(!this.paused)
            	{
                    this.board.update(secondsElapsed);
                    updateParticles(secondsElapsed);
            	}
                // Counts up by 25 while 100 or more behind, otherwise by 3, and never passes
                // score. Toward 130 it goes 25, 50, then 53, 56 and so on until it is clamped at
                // 130. This runs while paused too, so the count finishes behind the pause menu.
                if (this.displayedScore < this.score)
                {
                    if ((this.score - this.displayedScore) >= 100)
                    {
                        this.displayedScore += 25;
                    }
                    else
                    {
                        this.displayedScore += 3;
                    }
                    if (this.displayedScore > this.score)
                    {
                        this.displayedScore = this.score;
                    }
                    updateScoreDisplay();
                }
                // Fires once per level gained: with level 2 and lastTierChangeLevel 0, the tier
                // advances and lastTierChangeLevel becomes 1. Tiers wrap from 3 back to 0.
                if ((this.board.level - 1 - this.lastTierChangeLevel) == 1)
                {
                    // The tier before the change becomes the fading layer.
                    final int previousTier = this.currentTier;
                    // Change tier
                    this.currentTier = (this.currentTier + 1) % 4;
                    this.lastTierChangeLevel = this.board.level - 1;
                    // Start transition
                    this.transitionProgress = 0;
                    this.transitioning = true;
                    this.boardLayer.setBitmap(this.tierBoardBitmaps[this.currentTier]);
                    this.previousBoardLayer.setBitmap(this.tierBoardBitmaps[previousTier]);
                }
            }
            else if (this.gameState == STATE_GAME_OVER)
            {
                // When the two seconds run out the game returns to the title, and GameOverEndTask
                // is posted to the UI thread.
                this.gameOverTimer -= secondsElapsed;
                if (this.gameOverTimer < 0)
                {
                    setGameState(STATE_TITLE);
                    this.activity.runOnUiThread(new GameOverEndTask(this));
                }
            }
            else if (this.gameState == STATE_TITLE)
            {
                // Check the subpanel
                if (this.pendingSubMode > -1)
                {
                    // Only real table indexes load a table; SUBMODE_NO_TABLE skips loading.
                    if (this.pendingSubMode < SUBMODE_NO_TABLE)
                    {
                        HighScores.load(this.context,
                              HighScores.tableNames[this.pendingSubMode]);
                    }
                    drawHighScores(this.pendingSubMode);
                    // The panel buttons are enabled only once their table has been drawn.
                    this.selectModeButton.setEnabled(true);
                    this.listButton.setEnabled(true);
                    this.meButton.setEnabled(true);
                    this.pendingSubMode = -1;
                }
                if (this.highscoreVisible)
                {
                    // Scale and rotation follow the square of elapsed time: at 0.5 s the scale is
                    // 0.25 and the rotation -135 degrees, and at 1 s the panel is full size and
                    // upright.
                    if (this.highscoreAnimTime < 1)
                    {
                        this.highscoreAnimTime += secondsElapsed;
                        if (this.highscoreAnimTime > 1)
                        {
                            this.highscoreAnimTime = 1;
                            // When the animation ends the filter switches to smallScreenMode's
                            // value.
                            this.highscoreSprite.setFilter(smallScreenMode);
                        }
                        this.highscoreSprite.scaleY = this.highscoreSprite.scaleX = (0 + (1 * this.highscoreAnimTime * this.highscoreAnimTime));
                        this.highscoreSprite.rotation = (-180 + 180 * this.highscoreAnimTime * this.highscoreAnimTime);
                    }
                }
            }
            // Update transition
            if (this.transitioning)
            {
                // The crossfade lasts 1 / 0.75, about 1.33 seconds. Progress can pass 1, but
                // transitioning then turns false and draw stops using it.
                if (this.transitionProgress < 1)
                {
                    this.transitionProgress += 0.75f * secondsElapsed;
                    if (this.transitionProgress > 1)
                    {
                        this.transitioning = false;
                    }
                }
            }
        }
    }

    /**
     * Walks backward so that moving the last element into a gap never skips anything, since that
     * element sits at a higher index already updated this frame. Dead particles go back to
     * ParticlePool.
     */
    private void updateParticles(final float step)
    {
        final ArrayList<Particle> particles = this.particles;
        for (int i = particles.size() - 1; i >= 0; i--)
        {
            final Particle particle = particles
                    .get(i);
            particle.update(step);
            if (!particle.alive)
            {
                // Remove the item
                final int lastIndex = particles.size() - 1;

                particles.set(i, particles.get(lastIndex));
                particles.remove(lastIndex);
                // Recycle it, too
                ParticlePool.recycle(particle);
            }
        }
    }

    /**
     * Takes a particle from ParticlePool rather than allocating one. It stays in particles until
     * updateParticles returns it to the pool.
     */
    public void spawnParticle(final int type, final float x, final float y,
                              final int life, final int delay,
                              final int jewelType)
    {
        final Particle particle = ParticlePool.obtain(this, x, y, type, life, delay, jewelType);
        this.particles.add(particle);
    }

    /**
     * Does nothing while saving. In STATE_TITLE, menuItems is read under its lock so setMenuState
     * cannot rebuild it mid-draw.
     */
    public void draw(final Canvas canvas)
    {
        /* Do not draw the game state during save */
        synchronized (this)
        {
            // Same monitor and flag as update, so a frame is skipped while a save or load runs.
            if (this.saving)
            {
                return;
            }
        }
        // Read once so the splash and logo blends use the same weight in this frame.
        final float v = JewelsGame.wobbleBlend;
        if (this.gameState == STATE_SPLASH)
        {
            // Wobble of ±5 degrees on the splash and ±2.5 on the logo, blended with the previous
            // frame's angle by wobbleBlend.
            final float angle = 5 * (float) Math.sin(this.wobblePhase);
            this.splashSprite.rotation = ((1 - v) * this.lastWobble) + (angle * v);
            this.lastWobble = angle;
            this.splashSprite.draw(canvas);
        }
        else
        {
            // The old layer is drawn over the new one with alpha falling from 255 to 0 as
            // transitionProgress goes from 0 to 1. At 0.4 it is drawn at alpha 153.
            this.boardLayer.draw(canvas);
            if (this.transitioning)
            {
                if (this.transitionProgress < 1)
                {
                    this.previousBoardLayer.setAlpha(
                                             (int) (0xFF - (this.transitionProgress * 255)));
                    this.previousBoardLayer.draw(canvas);
                }
            }
            if (this.gameState == STATE_TITLE)
            {
                // The logo wobble is half the splash's, reusing lastWobble as the previous angle.
                final float angle = 2.5f * (float) Math.sin(this.wobblePhase);
                this.logoSprite.rotation = ((1 - v) * this.lastWobble) + (angle * v);
                this.lastWobble = angle;
                this.logoSprite.draw(canvas);
                if (this.highscoreVisible)
                {
                    // Panel alpha follows the animation time, e.g. 0.5 gives alpha 127.
                    this.highscoreSprite.setAlpha(
                                             (int) (this.highscoreAnimTime * 255));
                    this.highscoreSprite.draw(canvas);
                }
                synchronized (this.menuItems)
                {
                    final int end = this.menuItems.size();
                    for (int i = 0; i < end; i++)
                    {
                        this.menuItems.get(i).draw(canvas);
                    }
                }
            }
            else if ((this.gameState == STATE_PLAYING) || (this.gameState == STATE_GAME_OVER))
            {
            	//Draw the gameplay
                this.board.draw(canvas);
                //Draw particles
            	if(!this.paused)
            	{
            		final int particleCount = this.particles.size();
                    for (int i = 0; i < particleCount; i++)
                    {
                        final Particle particle = this.particles
                                .get(i);
                        if (particle.alive)
                        {
                            particle.draw(canvas);
                        }
                    }
            	}
                // The status text is drawn only while board.phase is 0.
                if (this.board.phase == 0)
                {
                    this.statusLabel.draw(canvas);
                }
                // The dim zero layer is drawn first and the number layer over it at the same
                // position, so blanks in the number show as zeros.
                this.scoreDigits[0].draw(canvas);
                this.scoreDigits[1].draw(canvas);
                this.scoreDigitsRight.draw(canvas);
                this.longestChainLabel.draw(canvas);
                // Draw the pause menu on top
                if (this.paused)
                {
                    if (this.menuItems != null)
                    {
                        final int end = this.menuItems.size();
                        for (int i = 0; i < end; i++)
                        {
                            this.menuItems.get(i).draw(canvas);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the longest-chain label to a bare number.
     */
    public void setLongestChainText(final int value)
    {
        NumberText.format(value, scoreBuilder);
        this.longestChainLabel.setText(scoreBuilder.toString());
    }

    /**
     * Shows the level as a number with a trailing 'x', e.g. 3 becomes "3x".
     */
    public void setLevelText(final int value)
    {
        NumberText.format(value, scoreBuilder);
        scoreBuilder.append('x');
        this.scoreDigitsRight.setText(scoreBuilder);
    }

    public int getLevel()
    {
        return this.board.level;
    }

    /**
     * Builds two strings of equal length from displayedScore: the number padded with spaces to 8
     * characters, and a zero for each leading space except the first. For example, 1234 gives "
     * 1234" and " 000", which drawn together read as the 7-digit "0001234". A number of 8 or more
     * digits has no leading spaces, so the zero layer is empty.
     */
    public void updateScoreDisplay()
    {
        NumberText.formatPadded(this.displayedScore, 8, ' ', scoreBuilder);
        
        final int len = scoreBuilder.length();
        zeroPadBuilder.setLength(0);
        for (int i = 0; i < len; i++)
        {
            if (scoreBuilder.charAt(i) != ' ')
            {
                break;
            }
            zeroPadBuilder.append('0');
        }
        // Blanking the first padding slot keeps the display at seven visible digits below
        // 10,000,000.
        if (zeroPadBuilder.length() > 0)
        {
            zeroPadBuilder.setCharAt(0, ' ');
        }
        this.scoreDigits[0].setText(zeroPadBuilder);
        this.scoreDigits[1].setText(scoreBuilder);
    }

    /**
     * Callers on another thread add events here. touchLock guards the queue against
     * processTouches.
     */
    public void queueTouch(final PooledTouchEvent event)
    {
        synchronized (this.touchLock)
        {
            this.pendingTouches.add(event);
        }
    }

    /**
     * Each queued event is copied into the single touchEvent and recycled before dispatch, so
     * handlers work on touchEvent alone. The lock is held during dispatch, so queueTouch waits
     * until every pending touch is handled.
     */
    private void processTouches()
    {
        synchronized (this.touchLock)
        {
            final LinkedList<PooledTouchEvent> events = this.pendingTouches;
            while (!events.isEmpty())
            {
                final PooledTouchEvent data = events.poll();
                this.touchEvent.copyFrom(data);
                data.recycle();
                this.dispatchTouch(this.touchEvent);
            }
        }
    }

    /**
     * In smallScreenMode the coordinates are first divided into design units, e.g. y 1024 / 1.6 =
     * 640. Touches during game over are ignored.
     */
    private void dispatchTouch(final PooledTouchEvent e)
    {
        if (smallScreenMode)
        {
            e.x = e.x / scaleX;
            e.y = e.y / scaleY;
        }
        if (this.gameState == STATE_PLAYING)
        {
            if (this.paused)
            {
                dispatchMenuTouch(e);
            }
            else
            {
                this.board.onTouch(e);
            }
        }
        else if (this.gameState == STATE_SPLASH)
        {
            // A touch sets the fade to 1, so the splash ends on the first update after it reaches
            // full height.
            if (this.splashFade < 1)
            {
                this.splashFade = 1;
            }
        }
        else if (this.gameState == STATE_TITLE)
        {
            dispatchMenuTouch(e);
        }
    }

    /**
     * Tests buttons from the last added to the first and stops at the first that takes the event,
     * so a later button wins where two overlap.
     */
    private void dispatchMenuTouch(final PooledTouchEvent e)
    {
        for (int i = this.menuItems.size() - 1; i >= 0; --i)
        {
            final MenuButton button = this.menuItems.get(i);
            if (button.onTouch(e))
            {
                break;
            }
        }
        // The previous button state is reset when there is a pointer event
        // that isn't down, regardless of whether the event was actually
        // consumed by a button.
        if ((e.action == MotionEvent.ACTION_CANCEL) && (this.menuItems.size() > 0)
                && (MenuButton.pressed != null))
        {
            MenuButton.pressed.setPressed(null);
        }
    }

    /**
     * Release all resources. Call when leaving the game.
     */
    public void release()
    {
        // Setting needsReload makes the next loadResources rebuild everything. board and
        // soundPlayer are dropped, so init and loadResources must run again before the game is
        // used.
        this.needsReload = true;
        // -1 makes the next drawHighScores load a new title background.
        this.renderedTier = -1;

        this.soundPlayer.release();
        this.soundPlayer = null;
        this.board = null;

        // Release bitmaps
        if (this.logoSprite != null)
        {
            if (this.logoSprite.bitmap != null)
            {
                this.logoSprite.bitmap.recycle();
            }
            this.logoSprite = null;
        }
        if (this.boardBackground != null)
        {
            this.boardBackground.recycle();
            this.boardBackground = null;
        }
        if (this.highscoreBitmap != null)
        {
            this.highscoreBitmap.recycle();
            this.highscoreBitmap = null;
        }
        this.highscoreSprite = null;
        this.fontTypeface = null;
        if (this.splashSprite != null)
        {
            if (this.splashSprite.bitmap != null)
            {
                this.splashSprite.bitmap.recycle();
            }
            this.splashSprite = null;
        }
        if (this.tierBoardBitmaps != null)
        {
            for (int i = 0; i < 4; i++)
            {
                if (this.tierBoardBitmaps[i] != null)
                {
                    this.tierBoardBitmaps[i].recycle();
                }
                this.tierBoardBitmaps[i] = null;
            }
        }
        if (this.jewelLiveBitmaps != null)
        {
            for (int i = 0; i < JEWEL_KINDS; i++)
            {
                if (this.jewelLiveBitmaps[i] != null)
                {
                    this.jewelLiveBitmaps[i].recycle();
                }
                this.jewelLiveBitmaps[i] = null;
                if (this.jewelDeadBitmaps[i] != null)
                {
                    this.jewelDeadBitmaps[i].recycle();
                }
                this.jewelDeadBitmaps[i] = null;
            }
        }
        if (this.sparkBitmaps != null)
        {
            for (int i = 0; i < this.sparkBitmaps.length; i++)
            {
                if (this.sparkBitmaps[i] != null)
                {
                    this.sparkBitmaps[i].recycle();
                }
                this.sparkBitmaps[i] = null;
            }
        }
        if (this.selectionBitmap != null)
        {
            this.selectionBitmap.recycle();
        }
        this.selectionBitmap = null;
        if (this.bonusBarFill != null)
        {
            this.bonusBarFill.recycle();
        }
        this.bonusBarFill = null;
        this.longestChainLabel = null;
        this.boardLayer = null;
        this.previousBoardLayer = null;
        if (this.scoreFontBitmaps != null)
        {
            for (int i = 0; i < this.scoreFontBitmaps.length; i++)
            {
                if (this.scoreFontBitmaps[i] != null)
                {
                    this.scoreFontBitmaps[i].recycle();
                }
                this.scoreFontBitmaps[i] = null;
            }
        }
        
        this.scoreDigits = null;
        this.scoreDigitsRight = null;
        // menuItems is final, so it is cleared rather than replaced, and draw and touch handling
        // then find no buttons.
        this.menuItems.clear();
        this.newGameButton = null;
        this.continueButton = null;
        this.localScoresButton = null;
        this.normalModeButton = null;
        this.timedModeButton = null;
        this.quickModeButton = null;
        this.infiniteModeButton = null;
        this.backButton = null;
        this.selectModeButton = null;
        this.nextButton = null;
        this.previousButton = null;
        this.meButton = null;
        this.listButton = null;
        this.resumeButton = null;
        this.saveButton = null;
        this.abandonButton = null;
        this.moreButton = null;
        this.settingsButton = null;
        this.helpButton = null;
        this.exitButton = null;
        if (this.menuButtonBitmaps != null)
        {
            for (int i = 0; i < this.menuButtonBitmaps.length; i++)
            {
                this.menuButtonBitmaps[i].recycle();
                this.menuButtonBitmaps[i] = null;
            }
        }
        this.menuButtonBitmaps = null;
        if (this.backArrowBitmap != null)
        {
            this.backArrowBitmap.recycle();
        }
        this.backArrowBitmap = null;
        if (this.leftArrowBitmap != null)
        {
            this.leftArrowBitmap.recycle();
        }
        this.leftArrowBitmap = null;
        if (this.rightArrowBitmap != null)
        {
            this.rightArrowBitmap.recycle();
        }
        this.rightArrowBitmap = null;
        if (this.listIconBitmap != null)
        {
            this.listIconBitmap.recycle();
        }
        this.listIconBitmap = null;
        ParticlePool.clear();
    }

    public Typeface getTypeface()
    {
        return this.fontTypeface;
    }

    /**
     * The getters index the arrays directly. After release the slots hold null, and the menu
     * button array itself is null.
     */
    public Bitmap getScoreFont(final int which)
    {
        return this.scoreFontBitmaps[which];
    }

    public Bitmap getJewelLive(final int which)
    {
        return this.jewelLiveBitmaps[which];
    }

    public Bitmap getJewelDead(final int which)
    {
        return this.jewelDeadBitmaps[which];
    }

    public Bitmap getTierBoardBitmap(final int which)
    {
        return this.tierBoardBitmaps[which];
    }

    public Bitmap getBonusBarFill()
    {
        return this.bonusBarFill;
    }

    public Bitmap getSpark(final int which)
    {
        return this.sparkBitmaps[which];
    }

    public Bitmap getSelection()
    {
        return this.selectionBitmap;
    }

    public Bitmap getMenuButtonBitmap(final int which)
    {
        return this.menuButtonBitmaps[which];
    }
    
    /**
     * Copies a tier background into a new mutable bitmap and paints on it: the board faintly at
     * alpha 0x20, the bonus bar centered near the bottom, the bonus icon above its left end, then
     * longestChainLabel. With composeText it also turns the label into the number readout and
     * places the score and level digits, so their positions come from this last compose.
     */
    private Bitmap composeBoardBitmap(final Resources res, final int id, 
    		final Bitmap board, final Bitmap bonusbar, final Bitmap bonus, 
    		final boolean composeText)
    {
        final Bitmap initial = loadBitmap(res, id);
        final Bitmap mutable = Bitmap.createBitmap(initial.getWidth(),
                                         initial.getHeight(), this.bitmapOptions.inPreferredConfig);
        final Canvas c = new Canvas(mutable);

        if ((Integer.parseInt(Build.VERSION.SDK) >= 4)
                && (deviceWidth > 320))
        {
            DensityCompat.setDensity(c, 0);
        }
        final Paint p = new Paint();
        c.drawBitmap(initial, 0, 0, p);
        initial.recycle();
        p.setAlpha(0x20);
        c.drawBitmap(board, 0, 0, p);

        // For example, an 800-high bitmap with gameHeight 800, a 40-pixel bar and boardOffsetA 20
        // gives 800 - 4 - 40 - 20 = 736.
        bottomBarY = Math.min(mutable.getHeight(), gameHeight) - 4 - bonusbar.getHeight() - boardOffsetA;
        p.setAlpha(0xFF);
        // Centered horizontally: a 400-wide bar on a 480 board starts at x 40.
        c.drawBitmap(bonusbar, (mutable.getWidth() - bonusbar.getWidth()) / 2, bottomBarY, p);
        c.drawBitmap(bonus, 10 * uiScale, bottomBarY - bonus.getHeight() - 2.5f * uiScale, p);

        this.longestChainLabel.getPaint().setTextAlign(Paint.Align.RIGHT);
        this.longestChainLabel.x = gameWidth - 25 * uiScale;
        this.longestChainLabel.y = bottomBarY - 8 * uiScale;
        
        this.longestChainLabel.draw(c);
        
        if (composeText)
        {
        	this.longestChainLabel.getPaint().setTextAlign(Paint.Align.LEFT);
            this.longestChainLabel.setColor(165, 217, 54, 255);
            this.longestChainLabel.x += 3 * uiScale;
            setLongestChainText(0);
            
            // Both score layers start 8.5 character widths from the right edge, so eight
            // characters end half a character short of it. With 20-pixel characters at width 480,
            // x is 310.
            this.scoreDigits[0].x = (int) (gameWidth - 8.5f * this.scoreDigits[0].charWidth);
            // Placed just below the board image, plus boardOffsetB.
            this.scoreDigits[0].y = 5 * uiScale + board.getHeight() + boardOffsetB;
            this.scoreDigits[0].setColor(190, 255, 200, 64);
            this.scoreDigits[1].x = (int) (gameWidth - 8.5f * this.scoreDigits[0].charWidth);
            this.scoreDigits[1].y = 5 * uiScale + board.getHeight() + boardOffsetB;

            this.scoreDigitsRight.x = (int) (10 * uiScale + bonus.getWidth());
            this.scoreDigitsRight.y = (int) (bottomBarY - bonus.getHeight() - 12.5f * uiScale);
            
            this.scoreDigitsRight.setColor(165, 217, 54, 255);
        }
        return mutable;
    }

    /**
     * Loads a bitmap, using the high resolution variant or scaling it on
     * larger screens.
     */
    protected Bitmap loadBitmap(final Resources res, int id)
    {
        // On wide screens, ids with a high-resolution twin are swapped for it and used at stored
        // size. Any other id is scaled by uiScale instead.
        boolean doScale = this.useScaledBitmaps;
        if (deviceWidth > 320)
        {
            doScale = false;
            switch (id)
            {
                case R.drawable.bground1:
                    id = R.drawable.hdpi_bground1;
                    break;
                case R.drawable.bground2:
                    id = R.drawable.hdpi_bground2;
                    break;
                case R.drawable.bground3:
                    id = R.drawable.hdpi_bground3;
                    break;
                case R.drawable.bground4:
                    id = R.drawable.hdpi_bground4;
                    break;
                case R.drawable.jewel1:
                    id = R.drawable.hdpi_jewel1;
                    break;
                case R.drawable.jewel2:
                    id = R.drawable.hdpi_jewel2;
                    break;
                case R.drawable.jewel3:
                    id = R.drawable.hdpi_jewel3;
                    break;
                case R.drawable.jewel4:
                    id = R.drawable.hdpi_jewel4;
                    break;
                case R.drawable.jewel5:
                    id = R.drawable.hdpi_jewel5;
                    break;
                case R.drawable.jewel6:
                    id = R.drawable.hdpi_jewel6;
                    break;
                case R.drawable.jewel7:
                    id = R.drawable.hdpi_jewel7;
                    break;
                case R.drawable.jewel_dead1:
                    id = R.drawable.hdpi_jewel_dead1;
                    break;
                case R.drawable.jewel_dead2:
                    id = R.drawable.hdpi_jewel_dead2;
                    break;
                case R.drawable.jewel_dead3:
                    id = R.drawable.hdpi_jewel_dead3;
                    break;
                case R.drawable.jewel_dead4:
                    id = R.drawable.hdpi_jewel_dead4;
                    break;
                case R.drawable.jewel_dead5:
                    id = R.drawable.hdpi_jewel_dead5;
                    break;
                case R.drawable.jewel_dead6:
                    id = R.drawable.hdpi_jewel_dead6;
                    break;
                case R.drawable.jewel_dead7:
                    id = R.drawable.hdpi_jewel_dead7;
                    break;
                case R.drawable.logo:
                    id = R.drawable.hdpi_logo;
                    break;
                case R.drawable.selection:
                    id = R.drawable.hdpi_selection;
                    break;
                case R.drawable.title_bg1:
                    id = R.drawable.hdpi_title_bg1;
                    break;
                case R.drawable.title_bg2:
                    id = R.drawable.hdpi_title_bg2;
                    break;
                case R.drawable.title_bg3:
                    id = R.drawable.hdpi_title_bg3;
                    break;
                case R.drawable.title_bg4:
                    id = R.drawable.hdpi_title_bg4;
                    break;
                default:
                    doScale = true;
            }
        }
        final Bitmap loaded = BitmapFactory.decodeResource(res, id, this.bitmapOptions);
        if (doScale)
        {
            // At exactly 320 wide nothing is scaled. At uiScale 1.5 a 40x40 bitmap becomes 60x60,
            // with filtering.
            if (deviceWidth != 320)
            {
                return Bitmap.createScaledBitmap(loaded, (int) (loaded.getWidth() * uiScale),
                                                 (int) (loaded.getHeight() * uiScale), true);
            }
        }
        return loaded;
    }

    /**
     * Keeps the RGB bytes and replaces the alpha byte: packColor(0xFF0095FF, 0x80) gives
     * 0x800095FF. alpha must be 0 to 255.
     */
    private static final int packColor(final int rgb, final int alpha)
    {
        return ((((rgb >> 16) & 0xFF) << 16) | (alpha << 24) | (((rgb >> 8) & 0xFF) <<8) | (rgb & 0xFF));
    }
    
    /**
     * Renders the score panel into highscoreBitmap. It draws a dark rounded box with a
     * tier-colored border, the title and mode name, then ten rows of rank, score, multiplier and
     * name from the loaded HighScores table, and a note on an unrecorded previous score. When the
     * tier has changed it also reloads the title background, which resets gameWidth and gameHeight
     * to that bitmap's size.
     */
    public void drawHighScores(final int subMode)
    {
        // SUBMODE_NO_TABLE leaves savedSubMode as it was.
        if (subMode != SUBMODE_NO_TABLE)
        {
            this.savedSubMode = subMode;
        }
        if (this.renderedTier != this.currentTier)
        {
            if (this.boardBackground != null)
            {
                this.boardBackground.recycle();
            }
            this.boardBackground = loadBitmap(this.context.getResources(),
                                              R.drawable.title_bg1 + this.currentTier);
            if (this.boardLayer == null)
            {
                this.boardLayer = new ImageLayer(null);
            }
            this.boardLayer.setBitmap(this.boardBackground);
            this.renderedTier = this.currentTier;
            gameWidth = this.boardBackground.getWidth();
            gameHeight = Math.min(deviceHeight, this.boardBackground.getHeight());
        }
        // Panel height is a share of gameHeight that shrinks on taller screens, e.g. 0.575 * 800 =
        // 460 at height 800.
        final int panelWidth = (int) (gameWidth * 0.95f);
        int panelHeight;
        if (deviceHeight < 480)
        {
            panelHeight = (int) (gameHeight * 0.70f);
        }
        else if ((deviceHeight >= 480) && (deviceHeight < 800))
        {
            panelHeight = (int) (gameHeight * 0.65f);
        }
        else if ((deviceHeight >= 800) && (deviceHeight < 854))
        {
            panelHeight = (int) (gameHeight * 0.575f);
        }
        else
        {
            panelHeight = (int) (gameHeight * 0.5525f);
        }

        // The bitmap is created once, at the first call's size, and reused afterwards even if
        // gameWidth or gameHeight change later.
        if (this.highscoreBitmap == null)
        {
            this.highscoreBitmap = Bitmap.createBitmap(panelWidth, panelHeight, Bitmap.Config.ARGB_8888);
        }
        final Canvas c = new Canvas(this.highscoreBitmap);
        // Clears the reused bitmap to transparent before redrawing.
        c.drawColor(0, PorterDuff.Mode.CLEAR);
        final Paint p = highlightPaint;
        p.setColor(0xC9000000);
        
        p.setStyle(Paint.Style.FILL);
        final RectF r = highlightRect;
        r.left = 5;
        r.top = 5;
        r.right = panelWidth - 5;
        r.bottom = panelHeight - 5;
        c.drawRoundRect(r, 15 * uiScale, 15 * uiScale, p);
        
        p.setStyle(Paint.Style.STROKE);
        p.setColor(tierColors[this.currentTier]);
        p.setStrokeWidth(3);
        c.drawRoundRect(r, 15 * uiScale, 15 * uiScale, p);
        
        String texty = this.context.getString(R.string.highscores_title);
        p.setStyle(Paint.Style.FILL);
        p.setTypeface(this.fontTypeface);
        int textSize;
        // The title is 36 or 28 units, 5 smaller on screens below 480, and is multiplied by
        // uiScale.
        if (subMode != SUBMODE_NO_TABLE)
        {
            textSize = 36;
        }
        else
        {
            textSize = 28;
        }
        int baseline;
        if (deviceHeight < 480)
        {
            baseline = 30;
            textSize -= 5;
        }
        else
        {
            baseline = 37;
        }

        p.setTextSize(textSize * uiScale);
        p.setTextAlign(Paint.Align.LEFT);
        drawOutlinedText(c, texty, 15 * uiScale, baseline * uiScale, 2, tierColors[this.currentTier], 0x64000000, p);

        if (deviceHeight < 480)
        {
            textSize = 18;
        }
        else
        {
            textSize = 24;
        }

        // The mode name is right-aligned on the same baseline as the left-aligned title.
        texty = this.modeNames[this.savedSubMode];
        p.setTextSize(textSize * uiScale);
        p.setTextAlign(Paint.Align.RIGHT);
        drawOutlinedText(c, texty, panelWidth - 15 * uiScale, baseline * uiScale, 2, 0xFFC0C0C0, 0x32000000, p);

        baseline = deviceHeight < 480 ? 40 : 50;
        float baseY = baseline * uiScale;
        float lineHeight = 22 * uiScale;
        final float corner = 5 * uiScale;
        // Highlighted rows use the tier color at half alpha.
        final int highlightColor = packColor(tierColors[this.currentTier], 0x80);
        for (int i = 0; i < 10; i++)
        {
            ScoreRecord record;
            if (subMode != SUBMODE_NO_TABLE)
            {
                record = HighScores.getRecord(0 + i);
            }
            else
            {
                // This view has no record table to read from
                record = ((ScoreRecord[]) null)[i];
            }
            // Draw a border
            r.left = 8;
            r.top = baseY;
            r.right = panelWidth - 8;
            r.bottom = baseY + lineHeight;

            // The highlighted row is the rank of the entry continueGame just added. Other even
            // rows get a faint white band and odd rows none.
            if (((subMode != SUBMODE_NO_TABLE) && (this.savedHighScore != null) && (this.savedHighScore.rank == i))
                    || ((subMode == SUBMODE_NO_TABLE) && (i == -1)))
            {
                p.setColor(highlightColor);
                c.drawRoundRect(r, corner, corner, p);
            }
            else if ((i & 0x1) == 0)
            {
                p.setColor(0x20FFFFFF);
                c.drawRoundRect(r, corner, corner, p);
            }
            p.setTextScaleX(0.8f);

            textSize = 16;
            p.setTextSize(textSize * uiScale);
            p.setTextAlign(Paint.Align.RIGHT);
            p.setTypeface(Typeface.MONOSPACE);

            // Ranks are 1-based and two digits wide, so row 0 shows "01.". Right-aligning at left
            // + 5 + the text width makes the rank start at left + 5.
            NumberText.formatPadded(i + 0 + 1, 2, '0', scoreBuilder);           
            scoreBuilder.append('.');
            texty = scoreBuilder.toString();

            final float rankTextX = p.measureText(texty);
            drawOutlinedText(c, texty, r.left + 5 + rankTextX,
                             baseY + lineHeight * 0.8f, 1, tierColors[this.currentTier], 0xFF000000, p);

            // Scores below 1,000,000 are padded to 7 digits and larger ones to 8.
            int digits;
            if (record.getScore() >= 1000000)
            {
                digits = 8;
            }
            else
            {
                digits = 7;
            }
            p.setTextScaleX(0.85f);

            textSize = 18;
            p.setTextSize(textSize * uiScale);
            p.setTextAlign(Paint.Align.RIGHT);
            p.setTypeface(Typeface.MONOSPACE);
            
            // A dim zero-padded copy is drawn first, then the plain number over it with the same
            // right edge, so unused leading places show faint zeros. For example, 4500 shows as
            // "0004500" with the last four digits bright. The monospace face keeps the two copies
            // aligned.
            NumberText.formatPadded(record.getScore(), digits, '0', scoreBuilder);

            texty = scoreBuilder.toString();
            final float scoreTextWidth = p.measureText(texty);
            drawOutlinedText(c, texty, r.right - 5, baseY + lineHeight
                                                       * 0.75f, 0, 0x64FFFFFF, 0x0, p);

            NumberText.format(record.getScore(), scoreBuilder);

            drawOutlinedText(c, scoreBuilder.toString(), r.right - 5,
                             baseY + lineHeight * 0.75f, 2, 0xFFFFFFC0, 0x16FFFF96, p);

            NumberText.format(record.getMultiplier(), scoreBuilder);
            scoreBuilder.append('x');
            texty = scoreBuilder.toString();
            
            final float multiplierTextWidth = p.measureText(texty);
            // The multiplier sits just left of the score, measured with the same paint settings.
            drawOutlinedText(c, texty, r.right - 7 - scoreTextWidth, baseY
                                                                          + lineHeight * 0.75f, 1, 0xFFBEE56D, 0xFF000000, p);

            texty = record.getName();
            p.setTextScaleX(1);
            textSize = 16;
            p.setTextSize(textSize * uiScale);
            p.setTextAlign(Paint.Align.LEFT);
            p.setTypeface(Typeface.DEFAULT);
            // save and restore undo the name's clip before the next row.
            c.save();
            // Keep the name from running into the score columns
            c.clipRect(0, 0, r.right - 8
                    - (scoreTextWidth + multiplierTextWidth), this.highscoreBitmap.getHeight(), Region.Op.REPLACE);

            drawOutlinedText(c, texty, r.left + 5 + rankTextX + 3 * uiScale,
                             baseY + lineHeight * 0.75f, 1, 0xFFFFFFFF, 0xFF000000, p);
            c.restore();
            // Rows step by 1.1 line heights, e.g. 33 * 1.1 = 36.3 pixels at uiScale 1.5.
            baseY += lineHeight * 1.1f;
        }
        // Shown only on the current mode's own table, when the score is positive and continueGame
        // did not record it. r still holds the tenth row, so the note sits 9 * uiScale below that
        // row.
        if (!this.previousAttemptSaved && (subMode == this.savedTier) && (this.score > 0))
        {
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(12 * uiScale);			
            texty = "Previous attempt score: " + score;
            final int alpha = 0x90;
            drawOutlinedText(c, texty, r.left + r.width() / 2f, r.bottom + 9 * uiScale, 0, (alpha << 24) | 0xFFFFFF, 0x0, p);
        }
        
        // The sprite is created once and centered, at mid-height on screens 800 or taller and
        // otherwise near the bottom.
        if (this.highscoreSprite == null)
        {
            this.highscoreSprite = new Sprite(null);
            this.highscoreSprite.x = gameWidth * 0.5f;
            if (deviceHeight >= 800)
            {
                this.highscoreSprite.y = gameHeight * 0.5f;
            }
            else
            {
                this.highscoreSprite.y = gameHeight - (panelHeight * 0.65f);
            }
        }
        this.highscoreSprite.setBitmap(this.highscoreBitmap);
        // The status label goes below the panel by 15% of its height, but no lower than 6 *
        // uiScale above the bottom. For a panel centered at 400 with height 460 that is 400 + 230
        // + 69 = 699.
        this.statusLabel.y = Math.min(gameHeight - (6 * uiScale), this.highscoreSprite.y + (this.highscoreSprite.height / 2)
                + (0.15f * this.highscoreSprite.height));
    }
    
    /**
     * Draws the text in outerColor at every whole-pixel offset in a square of the given radius,
     * then once in innerColor at the center. Radius 2 gives 25 outline draws and radius 0 gives
     * one draw under the fill. p's color is left set to innerColor.
     */
    private void drawOutlinedText(final Canvas c, final String texty, final float x, final float y, 
    		final float radius, final int innerColor, final int outerColor, final Paint p)
    {
        p.setColor(outerColor);
        final float r = radius;
        for (float dy = -r; dy <= r; dy++)
        {
            for (float dx = -r; dx <= r; dx++)
            {
                c.drawText(texty, x + dx, y + dy, p);
            }
        }
        p.setColor(innerColor);
        c.drawText(texty, x, y, p);
    }
}
