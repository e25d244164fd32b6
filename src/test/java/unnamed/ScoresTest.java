/*
 * Checks the high score tables. A qualifying abandoned game asks for a name and then opens its
 * ranking. Scores that tie the tenth place, zero scores and Infinite games add nothing. Each table
 * keeps ten entries in order, one table per mode, and the settings reset empties one table.
 * HighScores holds one table at a time: load picks it by name, addScore and getRecord work on it,
 * and save writes it back, so every check first loads the table it means.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.telvato.jewels.JewelsActivity;
import org.telvato.jewels.R;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest
{
    /**
     * From the title: a game of the mode with the given score, abandoned in the pause menu.
     */
    static void playAndAbandon(final GameDriver driver, final MenuButton mode, final int score)
    {
        driver.tap(driver.game.newGameButton);
        driver.tap(mode);
        // Five frames take the new game into play before its score is set.
        driver.step(5);
        assertEquals(JewelsGame.STATE_PLAYING, driver.game.gameState);
        // Set directly so the end of the game records this value.
        driver.game.score = score;
        // Opens the pause menu as the menu key does; one frame shows it before Abandon is tapped.
        driver.activity.onCreateOptionsMenu(null);
        driver.step(1);
        driver.tap(driver.game.abandonButton);
    }

    private static AlertDialog shown(final GameDriver driver, final int title)
    {
        for (final Dialog dialog : ShadowDialog.getShownDialogs())
        {
            // Several dialogs can be open at once, and the list keeps closed ones, so a match
            // needs both showing and the title. Returns null when none matches.
            if (dialog.isShowing() && driver.activity.getString(title).equals(shadowOf((AlertDialog) dialog).getTitle().toString()))
            {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static void enterName(final GameDriver driver, final String expected, final String name)
    {
        final AlertDialog dialog = shown(driver, R.string.entername);
        final EditText edit = (EditText) dialog.findViewById(R.id.nameedit);
        // The field opens already filled with the expected name; the positive button submits it
        // and one frame lets the game take it.
        assertEquals(expected, edit.getText().toString());
        edit.setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.step(1);
    }

    @Test
    public void highScoreAsksNameAndShowsRanking()
    {
        final GameDriver driver = GameDriver.toTitle();
        final JewelsGame game = driver.game;
        playAndAbandon(driver, game.normalModeButton, 1234);

        // Show ranking during the game-over countdown opens the table once the title is back.
        shown(driver, R.string.congrats_title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.stepUntil(JewelsGame.STATE_TITLE, 200);
        // Advances the looper clock by 500 ms, so work posted with a delay runs; a plain idle
        // would leave it waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        driver.step(1);
        assertEquals(2, game.menuState);
        assertEquals(JewelsGame.TIER_NORMAL, game.savedSubMode);
        // Rank 0 is first place in the normal table, which the score panel now shows as menu 2.
        assertEquals(0, game.savedHighScore.rank);

        enterName(driver, "", "Ann");
        HighScores.load(driver.activity, HighScores.tableNames[JewelsGame.TIER_NORMAL]);
        assertEquals("Ann", HighScores.getRecord(0).getName());
        // The table was empty, so 1234 takes first place with name Ann and multiplier 1.
        assertEquals(1, HighScores.getRecord(0).getMultiplier());

        // The next name dialog offers the last name; an empty field keeps it.
        driver.tap(game.backButton);
        playAndAbandon(driver, game.normalModeButton, 2000);
        // A field holding only a space counts as empty, so the earlier name Ann is kept.
        enterName(driver, "Ann", " ");
        HighScores.load(driver.activity, HighScores.tableNames[JewelsGame.TIER_NORMAL]);
        assertEquals(2000, HighScores.getRecord(0).getScore());
        assertEquals("Ann", HighScores.getRecord(0).getName());
        // 2000 now leads, and 1234 moves down to rank 1.
        assertEquals(1234, HighScores.getRecord(1).getScore());
    }

    @Test
    public void lowZeroAndInfiniteScoresAddNothing()
    {
        final GameDriver driver = GameDriver.toTitle();
        final String normal = HighScores.tableNames[JewelsGame.TIER_NORMAL];
        for (int i = 1; i <= 10; i++)
        {
            // Fills whichever table is loaded with 100 to 1000, then saves it as the normal table,
            // whose tenth score is 100.
            HighScores.addScore("P", i * 100, 1, 1, 1);
        }
        HighScores.save(driver.activity, normal);
        // Equal to the tenth, 0, and an abandoned Infinite game.
        final JewelsGame game = driver.game;
        final MenuButton[] modes = { game.normalModeButton, game.normalModeButton, game.infiniteModeButton };
        final int[] scores = { 100, 0, 5000 };
        for (int i = 0; i < modes.length; i++)
        {
            playAndAbandon(driver, modes[i], scores[i]);
            driver.stepUntil(JewelsGame.STATE_TITLE, 200);
            assertNull(shown(driver, R.string.entername));
            HighScores.load(driver.activity, normal);
            // After each game the tenth score is still 100: a tie with it, a zero and an Infinite
            // game all leave the table alone.
            assertEquals(100, HighScores.getRecord(9).getScore());
        }
    }

    @Test
    public void tablesKeepTenInOrderOnePerMode()
    {
        final Context context = RuntimeEnvironment.getApplication();
        // A table that was never saved loads as all zeros.
        HighScores.load(context, HighScores.tableNames[JewelsGame.TIER_TIMED]);
        assertEquals(0, HighScores.getRecord(9).getScore());
        final int[] scores = { 50, 300, 100, 300, 20, 80, 90, 70, 60, 40 };
        for (int i = 0; i < scores.length; i++)
        {
            HighScores.addScore("s" + i, scores[i], i, 1, 1);
        }
        // An equal score goes below the older one; the lowest drops out.
        assertEquals(6, HighScores.addScore("new", 65, 0, 2, 3).rank);
        // After 65 went in, the table is 300,300,100,90,80,70,65,60,50,40 and 20 has dropped out.
        // A second 40 ties the tenth place, so it would go below it and falls off: rank -1.
        assertEquals(-1, HighScores.addScore("low", 40, 0, 1, 1).rank);
        HighScores.save(context, HighScores.tableNames[JewelsGame.TIER_TIMED]);

        HighScores.load(context, HighScores.tableNames[JewelsGame.TIER_QUICK]);
        // Each mode has its own table, so the quick table is still empty.
        assertEquals(0, HighScores.getRecord(0).getScore());
        HighScores.load(context, HighScores.tableNames[JewelsGame.TIER_TIMED]);
        final int[] expected = { 300, 300, 100, 90, 80, 70, 65, 60, 50, 40 };
        for (int i = 0; i < expected.length; i++)
        {
            assertEquals(expected[i], HighScores.getRecord(i).getScore());
        }
        // Both 300s keep their order of arrival: s1 before s3.
        assertEquals("s1", HighScores.getRecord(0).getName());
        assertEquals("s3", HighScores.getRecord(1).getName());
        // The fourth addScore argument comes back from getMultiplier: 2 for "new", now at rank 6.
        assertEquals(2, HighScores.getRecord(6).getMultiplier());
    }

    @Test
    public void resetEmptiesOnlyThePickedTable()
    {
        final GameDriver driver = GameDriver.toTitle();
        for (int tier = 0; tier < 3; tier++)
        {
            HighScores.load(driver.activity, HighScores.tableNames[tier]);
            HighScores.addScore("A", 100 + tier, 1, 1, 1);
            HighScores.save(driver.activity, HighScores.tableNames[tier]);
        }
        // Each table first gets one score, 100 plus its tier number, so every table is told apart.
        driver.activity.showDialog(JewelsActivity.DIALOG_SETTINGS);
        ShadowDialog.getLatestDialog().findViewById(R.id.ButtonResetScores).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        driver.idle();
        final int[] expected = { 100, 0, 102 };
        for (int tier = 0; tier < 3; tier++)
        {
            HighScores.load(driver.activity, HighScores.tableNames[tier]);
            assertEquals(expected[tier], HighScores.getRecord(0).getScore());
        }
    }
}
