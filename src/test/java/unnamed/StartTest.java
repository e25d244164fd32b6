/*
 * Follows the first launch. The notice dialog shows first. The splash then stays until a touch
 * once it is open, and the title screen opens at menu 0. A drawn frame is checked by sampling
 * pixels: the background, the logo, and an enabled button against the dimmed Continue.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.telvato.jewels.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void launcherShowsNoticeThenSplashThenTitleScreen()
    {
        final GameDriver driver = GameDriver.launch();
        // The notice is the first dialog shown.
        final AlertDialog notice = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertTrue(notice.isShowing());
        assertEquals(driver.activity.getString(R.string.notice_title),
                     org.robolectric.Shadows.shadowOf(notice).getTitle().toString());
        driver.closeDialogs();

        // The splash runs until a touch skips it, once it has opened.
        assertEquals(JewelsGame.STATE_SPLASH, driver.game.gameState);
        // Thirty frames with no touch leave the splash up, with the static showingSplash set.
        driver.step(30);
        assertEquals(JewelsGame.STATE_SPLASH, driver.game.gameState);
        assertTrue(GameSession.showingSplash);
        driver.tap(10, 10);
        // After the tap the title must come within 60 frames.
        assertTrue(driver.stepUntil(JewelsGame.STATE_TITLE, 60) < 60);
        driver.step(90);

        assertEquals(0, driver.game.menuState);
        assertTrue(!GameSession.showingSplash);
        final Bitmap frame = driver.draw();
        // The title background fills the screen, the logo stands at the top, the buttons below.
        final int background = frame.getPixel(2, JewelsGame.gameHeight - 2);
        assertNotEquals(0, background);
        assertNotEquals(background, frame.getPixel(JewelsGame.gameWidth / 2, 20));
        final MenuButton newGame = driver.game.newGameButton;
        // Treats the image x as the button centre, so x - edge lands 4 px inside the left edge;
        // for a 200 px bitmap, edge is 96.
        final int edge = (int) (newGame.image.bitmap.getWidth() / 2 - 4);
        final int enabled = frame.getPixel((int) newGame.image.x - edge, (int) newGame.image.y);
        // Same column at Continue's height, to compare a live button with a dimmed one.
        final int disabled = frame.getPixel((int) newGame.image.x - edge, (int) driver.game.continueButton.image.y);
        assertNotEquals(background, enabled);
        assertNotEquals("Continue is dim while no game is saved", enabled, disabled);
    }
}
