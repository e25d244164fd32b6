/*
 * Robolectric tests of the activity's dialogs: settings, back-key confirmations, the first-run
 * notices and the sound switch. ShadowDialog records every dialog shown, so latest() reaches the
 * newest one and its buttons are clicked directly. idle then runs whatever the click posted.
 * Static settings fields keep their values across steps within a test, so the relaunch check
 * resets them before launching.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.telvato.jewels.JewelsActivity;
import org.telvato.jewels.R;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest
{
    private static AlertDialog latest()
    {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(final GameDriver driver, final int button)
    {
        latest().getButton(button).performClick();
        // Runs the tasks the click posted before the test reads any state.
        driver.idle();
    }

    private static AlertDialog openSettings(final GameDriver driver)
    {
        driver.tap(driver.game.settingsButton);
        driver.idle();
        return latest();
    }

    @Test
    public void settingsAcceptStoresThemAndCancelOrBackKeepsTheOldOnes()
    {
        final GameDriver driver = GameDriver.toTitle();
        driver.tap(driver.game.moreButton);
        AlertDialog dialog = openSettings(driver);
        final EditText delay = dialog.findViewById(R.id.edit_hint_delay);
        // The delay field starts at 10 seconds.
        assertEquals("10", delay.getText().toString());
        // Not a number, so Accept keeps the delay at 10 while still storing the two unchecked
        // boxes.
        delay.setText("soon");
        ((CheckBox) dialog.findViewById(R.id.checkbox_sounds)).setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.checkbox_filtering)).setChecked(false);
        click(driver, AlertDialog.BUTTON_POSITIVE);
        assertEquals("not a number keeps the delay", 10, GameSettings.hintDelay);
        assertFalse(SoundManager.isEnabled());
        assertFalse(JewelsGame.spriteFiltering);

        // 0 selects the cancel branch below instead of a button click.
        for (final int way : new int[] { AlertDialog.BUTTON_NEGATIVE, 0 })
        {
            dialog = openSettings(driver);
            assertFalse(((CheckBox) dialog.findViewById(R.id.checkbox_sounds)).isChecked());
            ((EditText) dialog.findViewById(R.id.edit_hint_delay)).setText("25");
            ((CheckBox) dialog.findViewById(R.id.checkbox_sounds)).setChecked(true);
            if (way == 0)
            {
                // cancel() is the path the back key takes, so it reaches SettingsDismissListener.
                dialog.cancel();
                driver.idle();
            }
            else
            {
                click(driver, way);
            }
            // Neither path stored the edits: the delay is still 10 and sounds are still off.
            assertEquals(10, GameSettings.hintDelay);
            assertFalse(SoundManager.isEnabled());
        }
        dialog = openSettings(driver);
        final EditText stored = dialog.findViewById(R.id.edit_hint_delay);
        // The removed dialog was rebuilt, so it shows the stored 10, not the discarded 25.
        assertEquals("10", stored.getText().toString());
        stored.setText("25");
        click(driver, AlertDialog.BUTTON_POSITIVE);
        assertEquals(25, GameSettings.hintDelay);

        // A relaunch reads them back from the preferences.
        GameSettings.hintDelay = 10;
        SoundManager.setEnabled(true);
        JewelsGame.spriteFiltering = true;
        GameDriver.launch();
        assertEquals(25, GameSettings.hintDelay);
        assertFalse(SoundManager.isEnabled());
        assertFalse(JewelsGame.spriteFiltering);
    }

    private static String backKeyDialogTitle(final GameDriver driver)
    {
        // Sends the back key straight to the activity; the title of the dialog it opens tells
        // which question it asked.
        driver.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return shadowOf(latest()).getTitle().toString();
    }

    @Test
    public void backKeyAsksToExitOnTitleAndToAbandonDuringPlay()
    {
        final GameDriver driver = GameDriver.toTitle();
        final JewelsGame game = driver.game;
        assertEquals(driver.activity.getString(R.string.exit_game), backKeyDialogTitle(driver));
        click(driver, AlertDialog.BUTTON_NEGATIVE);
        // Choosing no on the exit question leaves the activity running.
        assertFalse(driver.activity.isFinishing());

        driver.tap(game.newGameButton);
        driver.tap(game.normalModeButton);
        assertEquals(driver.activity.getString(R.string.abandon_game), backKeyDialogTitle(driver));
        click(driver, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(JewelsGame.STATE_PLAYING, game.gameState);
        backKeyDialogTitle(driver);
        click(driver, AlertDialog.BUTTON_POSITIVE);
        // Confirming the abandon ends the game at once, without going back to play.
        assertEquals("the game ends", JewelsGame.STATE_GAME_OVER, game.gameState);

        driver.stepUntil(JewelsGame.STATE_TITLE, 300);
        assertEquals(driver.activity.getString(R.string.exit_game), backKeyDialogTitle(driver));
        click(driver, AlertDialog.BUTTON_POSITIVE);
        // On the title screen, yes on the exit question finishes the activity.
        assertTrue(driver.activity.isFinishing());
    }

    private static String nextStartedPage(final GameDriver driver)
    {
        final Intent intent = shadowOf(driver.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static GameDriver launchAsNewProcess() throws Exception
    {
        // promoShown lasts only for the process.
        final java.lang.reflect.Field promoShown = JewelsActivity.class.getDeclaredField("promoShown");
        promoShown.setAccessible(true);
        // Resetting the static flag gives the next launch the state of a fresh process, because
        // the test JVM keeps statics between launches.
        promoShown.setBoolean(null, false);
        return GameDriver.launch();
    }

    @Test
    public void firstRunNoticePromoAndFollowPromptShowOnce() throws Exception
    {
        GameDriver driver = launchAsNewProcess();
        // The first-run notice is the first dialog shown on the first launch.
        final AlertDialog notice = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        click(driver, AlertDialog.BUTTON_POSITIVE);
        // The notice's positive button opens a store page.
        assertEquals("market://details?id=org.telvato.oddhop", nextStartedPage(driver));
        // Its neutral button closes the notice.
        notice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        driver.idle();
        assertFalse(notice.isShowing());

        driver = launchAsNewProcess();
        // On the second launch the follow prompt appears instead.
        assertEquals(driver.activity.getString(R.string.follow_twitter), shadowOf(latest()).getTitle().toString());
        click(driver, AlertDialog.BUTTON_POSITIVE);
        assertTrue(nextStartedPage(driver).startsWith("https://"));

        // A third launch must show no new dialog, so the count stays the same.
        final int shown = ShadowDialog.getShownDialogs().size();
        launchAsNewProcess();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void soundsPlayWhileEnabledOnly()
    {
        final GameDriver driver = GameDriver.toTitle();
        // The shadow records every resource played through the player's pool.
        final ShadowSoundPool sounds = shadowOf(driver.game.soundPlayer.soundPool);
        driver.tap(driver.game.newGameButton);
        driver.tap(driver.game.normalModeButton);
        assertTrue(sounds.wasResourcePlayed(R.raw.newgame));
        SoundManager.setEnabled(false);
        driver.game.continueGame(true);
        // With sounds switched off, continueGame(true) must leave no game-over sound in the
        // record.
        assertFalse(sounds.wasResourcePlayed(R.raw.gameover));
    }
}
