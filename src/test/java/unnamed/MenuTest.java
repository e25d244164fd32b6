/*
 * Plays the title menus through GameDriver. The tests cover starting each mode and the counters
 * that records, resuming and abandoning from the pause menu, and the dialogs behind More and the
 * score panel. They also check that a press dragged off a button does not click it, and that
 * Continue only works once a game has been saved. Each test starts from toTitle. The game counters
 * are static, so a test reads them first and asserts only the change.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.telvato.jewels.JewelsActivity;
import org.telvato.jewels.R;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
    @Test
    public void modeButtonsStartCountedGamesAndPauseMenuResumesAndAbandons()
    {
        final GameDriver driver = GameDriver.toTitle();
        final JewelsGame game = driver.game;
        driver.tap(game.newGameButton);
        // New Game leads to menu 1 and Back returns to 0.
        assertEquals(1, game.menuState);
        driver.tap(game.backButton);
        assertEquals(0, game.menuState);

        // Read before the game starts because earlier tests in the same run may already have
        // counted games.
        final int timed = JewelsGame.gameCounters[JewelsGame.TIER_TIMED];
        final int played = JewelsGame.playedGamesCount;
        driver.tap(game.newGameButton);
        driver.tap(game.timedModeButton);
        assertEquals(JewelsGame.STATE_PLAYING, game.gameState);
        assertEquals(JewelsGame.TIER_TIMED, game.savedTier);
        assertFalse(game.infiniteMode);
        assertEquals(played + 1, JewelsGame.playedGamesCount);
        // Pausing writes the timed counter to the activity's preferences under playtimesTimed;
        // resume then returns to the running game.
        driver.controller.pause();
        assertEquals(timed + 1, driver.activity.getPreferences(0).getInt("playtimesTimed", 0));
        driver.controller.resume();

        // The menu key opens the pause menu over the board.
        driver.activity.openOptionsMenu();
        assertTrue(game.paused);
        driver.tap(game.resumeButton);
        assertFalse(game.paused);
        driver.step(2);
        driver.activity.openOptionsMenu();
        driver.tap(game.abandonButton);
        // Abandon does not reach the title at once; the game needs some frames, but fewer than
        // 200.
        assertTrue(driver.stepUntil(JewelsGame.STATE_TITLE, 200) < 200);

        // Index 3 counts Infinite games apart from the tiers; such a game still plays on
        // TIER_NORMAL.
        final int infinite = JewelsGame.gameCounters[3];
        driver.tap(game.newGameButton);
        driver.tap(game.infiniteModeButton);
        assertEquals(JewelsGame.STATE_PLAYING, game.gameState);
        assertEquals(JewelsGame.TIER_NORMAL, game.savedTier);
        assertTrue(game.infiniteMode);
        assertEquals(infinite + 1, JewelsGame.gameCounters[3]);
    }

    @Test
    public void moreMenuAndScorePanelShowTheirDialogs()
    {
        final GameDriver driver = GameDriver.toTitle();
        final JewelsGame game = driver.game;
        driver.tap(game.moreButton);
        // More opens menu 5; the settings dialog is recognised by its sounds checkbox.
        assertEquals(5, game.menuState);
        driver.tap(game.settingsButton);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.checkbox_sounds));
        driver.closeDialogs();
        driver.tap(game.helpButton);
        assertEquals(driver.activity.getString(R.string.help_text), message());
        driver.closeDialogs();
        driver.tap(game.exitButton);
        assertEquals(driver.activity.getString(R.string.exit_confirm), message());
        // Cancel closes the exit confirmation without accepting it, so the test goes on in the
        // app.
        ShadowDialog.getLatestDialog().cancel();
        driver.tap(game.backButton);
        assertEquals(0, game.menuState);

        driver.tap(game.localScoresButton);
        // The local scores button opens menu 2.
        assertEquals(2, game.menuState);
        driver.tap(game.selectModeButton);
        final AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, chooser.getListView().getCount());
        // Picking an item closes the chooser, but the chosen tier only shows in savedSubMode after
        // the next frame.
        shadowOf(chooser).clickOnItem(JewelsGame.TIER_QUICK);
        assertFalse(chooser.isShowing());
        driver.step(1);
        assertEquals(JewelsGame.TIER_QUICK, game.savedSubMode);
    }

    @Test
    public void pressMovedOffDoesNotClickAndContinueNeedsASavedGame() throws InterruptedException
    {
        final GameDriver driver = GameDriver.toTitle();
        final JewelsGame game = driver.game;
        final MenuButton more = game.moreButton;
        // A down with no up: one frame marks the button in the static MenuButton.pressed and swaps
        // in bitmap 1.
        driver.touch(MotionEvent.ACTION_DOWN, more.image.x, more.image.y);
        driver.step(1);
        assertSame(more, MenuButton.pressed);
        assertSame(game.getMenuButtonBitmap(1), more.image.bitmap);
        // Moving one bitmap height below the press point leaves the button and restores bitmap 0.
        driver.touch(MotionEvent.ACTION_MOVE, more.image.x, more.image.y + more.image.bitmap.getHeight());
        driver.step(1);
        assertSame(game.getMenuButtonBitmap(0), more.image.bitmap);
        // The up lands back on the button, yet the menu stays at 0 because the press had already
        // moved off.
        driver.touch(MotionEvent.ACTION_UP, more.image.x, more.image.y);
        driver.step(1);
        assertEquals(0, game.menuState);

        // Disabled without a save: Continue takes no touch.
        driver.tap(game.continueButton);
        // No progress dialog means no load thread was ever started.
        assertNull(JewelsActivity.getProgressDialog(driver.activity));

        driver.tap(game.newGameButton);
        driver.tap(game.normalModeButton);
        driver.activity.openOptionsMenu();
        driver.tap(game.saveButton);
        // Save runs on its own thread and ends on the title screen; waitFor polls for that.
        waitFor(driver, JewelsGame.STATE_TITLE);
        driver.step(1);
        driver.tap(game.continueButton);
        // Continue loads on a thread as well and returns to play.
        waitFor(driver, JewelsGame.STATE_PLAYING);
    }

    private static CharSequence message()
    {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /**
     * Save and load run on their own threads.
     */
    private static void waitFor(final GameDriver driver, final int state) throws InterruptedException
    {
        // Polls at most 100 times 50 ms, about 5 s, and drains the main looper each time so the
        // threads' posted work runs; the final assert fails when the state was never reached.
        for (int i = 0; (i < 100) && (driver.game.gameState != state); i++)
        {
            Thread.sleep(50);
            driver.idle();
        }
        assertEquals(state, driver.game.gameState);
    }
}
