/*
 * Covers the save files. The tests save from the pause menu and Continue the same game, autosave
 * on leaving and restore once on relaunch, check that a failed save removes its partial file, and
 * check that abandoning a game deletes only the save it was loaded from. Save and load run on
 * background threads, and waitForProgress polls their progress dialog. Other steps call
 * JewelsGame.saveGame, loadGame and continueGame directly so the results can be checked at once.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telvato.jewels.JewelsActivity;

@RunWith(RobolectricTestRunner.class)
public class SaveGameTest
{
    private static void startNormalGame(final GameDriver driver)
    {
        driver.tap(driver.game.newGameButton);
        driver.tap(driver.game.normalModeButton);
        // Thirty frames after the mode tap give the game time to reach play.
        driver.step(30);
        assertEquals(JewelsGame.STATE_PLAYING, driver.game.gameState);
    }

    private static void openPauseMenu(final GameDriver driver)
    {
        // Opens the pause menu the way the menu key does; one frame then shows it.
        driver.activity.onCreateOptionsMenu(null);
        driver.step(1);
    }

    /**
     * Waits for the save or load thread to close its progress dialog.
     */
    private static void waitForProgress(final GameDriver driver) throws InterruptedException
    {
        // Precondition: a save or load has already run, otherwise there is no dialog to
        // dereference. It polls up to 500 × 10 ms while draining the looper.
        final ProgressDialog progress = JewelsActivity.getProgressDialog(driver.activity);
        for (int i = 0; i < 500 && progress.isShowing(); i++)
        {
            Thread.sleep(10);
            driver.idle();
        }
        assertFalse(progress.isShowing());
    }

    /**
     * Leaves the app as onPause does and launches it again.
     */
    private static GameDriver relaunch(final GameDriver driver)
    {
        // Pause and stop are the steps of leaving the app; launch then builds a fresh activity,
        // which finds the autosave.
        driver.controller.pause().stop();
        return GameDriver.launch();
    }

    @Test
    public void saveThenContinueCarriesOnTheSameGame() throws Exception
    {
        final GameDriver driver = GameDriver.toTitle();
        final JewelsGame game = driver.game;
        // The save lives in the app's private files directory under SAVE_FILE_NAME.
        final File save = driver.activity.getFileStreamPath(JewelsGame.SAVE_FILE_NAME);
        startNormalGame(driver);
        // A distinctive score to recognise after loading.
        game.score = 777;
        openPauseMenu(driver);
        // What Save and Continue do on the UI thread; a tap would run the rest of its frame
        // beside the save thread.
        driver.activity.saveGame();
        waitForProgress(driver);
        assertEquals(JewelsGame.STATE_TITLE, game.gameState);
        assertEquals(0, game.menuState);
        // Read straight after saving so it can be compared byte for byte with the state after
        // loading.
        final byte[] saved = Files.readAllBytes(save.toPath());

        assertTrue("Continue is enabled", save.exists());
        driver.activity.loadGame();
        waitForProgress(driver);
        assertEquals(JewelsGame.STATE_PLAYING, game.gameState);
        assertEquals(777, game.score);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        game.writeState(new DataOutputStream(bytes));
        final byte[] state = bytes.toByteArray();
        // All is as saved but the last byte, which now records the save's name: the game saved from
        // the pause menu opens on it again.
        assertTrue(game.paused);
        assertEquals(JewelsGame.MENU_PAUSE, game.menuState);
        assertEquals(1, state[state.length - 1]);
        // The saved copy gets the same last byte, so any other difference would mean the load lost
        // some state.
        saved[saved.length - 1] = 1;
        assertArrayEquals(saved, state);

        // Abandoning the continued game deletes its save: Continue does nothing any more.
        driver.tap(game.abandonButton);
        // The file is already gone once the tap's frame has run, before the game reaches the
        // title.
        assertFalse(save.exists());
        driver.stepUntil(JewelsGame.STATE_TITLE, 200);
        driver.step(1);
        driver.tap(game.continueButton);
        // The dialog exists from the earlier save and load; that it is not showing means Continue
        // started nothing.
        assertFalse(JewelsActivity.getProgressDialog(driver.activity).isShowing());
        assertEquals(JewelsGame.STATE_TITLE, game.gameState);
    }

    @Test
    public void leavingDuringAGameRestoresItOnce()
    {
        final GameDriver driver = GameDriver.toTitle();
        final File autosave = driver.activity.getFileStreamPath(JewelsGame.AUTOSAVE_FILE_NAME);
        // Runs the autosave task by hand; at the title screen it writes no file.
        driver.activity.autosaveTask.run();
        assertFalse("no game, no autosave", autosave.exists());
        startNormalGame(driver);
        driver.activity.autosaveTask.run();
        assertTrue(autosave.exists());
        // Set after the autosave ran, so restoring 555 shows that leaving through pause and stop
        // writes the autosave again.
        driver.game.score = 555;

        final GameDriver again = relaunch(driver);
        assertEquals(JewelsGame.STATE_PLAYING, again.game.gameState);
        assertEquals(555, again.game.score);
        assertFalse("a stale autosave is never loaded twice", autosave.exists());
    }

    @Test
    public void failedSaveDeletesItsFile()
    {
        final GameDriver driver = GameDriver.toTitle();
        startNormalGame(driver);
        // writeUTF refuses a string of more than 65535 bytes: the write fails half way.
        driver.game.currentRecord = new ScoreRecord(new String(new char[70000]).replace('\0', 'a'), 1, 1, 1, 1);
        // saveGame reports the failure by returning false rather than throwing.
        assertFalse(driver.game.saveGame(JewelsGame.SAVE_FILE_NAME, false));
        assertFalse(driver.activity.getFileStreamPath(JewelsGame.SAVE_FILE_NAME).exists());
        assertEquals(JewelsGame.STATE_PLAYING, driver.game.gameState);
        // The saving flag is cleared, so play is not held up after the failure.
        assertFalse("the game goes on after a failed save", driver.game.saving);
    }

    @Test
    public void abandoningAnAutosavedGameDeletesOnlyTheSaveItCameFrom()
    {
        GameDriver driver = GameDriver.toTitle();
        final File save = driver.activity.getFileStreamPath(JewelsGame.SAVE_FILE_NAME);
        startNormalGame(driver);
        // A direct save succeeds and leaves the file that the later steps check.
        assertTrue(driver.game.saveGame(JewelsGame.SAVE_FILE_NAME, false));

        // A new game, left and restored, is not the saved one.
        startNormalGame(driver);
        driver = relaunch(driver);
        // The restored game was started fresh, not loaded, so the save file survives.
        driver.game.continueGame(true);
        assertTrue(save.exists());

        // The continued game, left and restored, still comes from the save.
        driver.stepUntil(JewelsGame.STATE_TITLE, 200);
        // Loading directly makes the running game come from the save, unlike the game above.
        assertTrue(driver.game.loadGame(JewelsGame.SAVE_FILE_NAME, false));
        driver = relaunch(driver);
        assertEquals(JewelsGame.STATE_PLAYING, driver.game.gameState);
        driver.game.continueGame(true);
        // This time the restored game came from the save, so the save is deleted.
        assertFalse(save.exists());
    }
}
