/*
 * Robolectric tests of when the activity shows an ad and when it shows its own banner instead. The
 * shadow ConnectivityManager decides whether the activity sees a network, GameDriver steps the
 * game frame by frame, and idle runs tasks posted to the main looper. One test follows the ad
 * through title, play, pause, game over and an activity restart. The other covers the banner with
 * no network, and with a network lost between the ad request and its answer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.telvato.jewels.JewelsActivity;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
    /**
     * true gives an active Wi-Fi network; false clears it, so getActiveNetworkInfo returns null.
     */
    private static void setNetwork(final boolean connected)
    {
        final ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Both conditions must hold: the ad view exists and is visible, and the banner is gone.
     */
    private static boolean adShown(final JewelsActivity activity)
    {
        final AdView adView = JewelsActivity.getAdView(activity);
        return adView != null && adView.getVisibility() == View.VISIBLE
               && JewelsActivity.getBannerView(activity).getVisibility() == View.GONE;
    }

    /**
     * Starts a game and pauses it from the menu key.
     */
    private static void playThenPause(final GameDriver driver)
    {
        driver.tap(driver.game.newGameButton);
        driver.tap(driver.game.normalModeButton);
        driver.step(1);
        assertFalse("hidden during play", driver.activity.isAdShowing());
        // The options-menu callback is what pauses a running game here.
        driver.activity.onPrepareOptionsMenu(null);
        assertTrue(driver.game.paused);
    }

    @Test
    public void withNetworkTheAdShowsOnTitleAndPauseAndIsHiddenInPlayAndCountdown()
    {
        setNetwork(true);
        final GameDriver driver = GameDriver.toTitle();
        final JewelsActivity activity = driver.activity;
        assertTrue("on the title", adShown(activity));
        playThenPause(driver);
        // One more frame lets the paused game post its ad task before the check.
        driver.step(1);
        assertTrue("over a paused game", adShown(activity));

        driver.tap(driver.game.abandonButton);
        assertEquals(JewelsGame.STATE_GAME_OVER, driver.game.gameState);
        assertFalse("hidden for the end countdown", activity.isAdShowing());
        // Allows up to 300 frames for the end countdown to reach the title; idle then runs the
        // tasks that step posted.
        driver.stepUntil(JewelsGame.STATE_TITLE, 300);
        driver.idle();
        assertTrue("back on the title", adShown(activity));

        // Leaving drops the ad view; coming back asks for an ad again.
        final AdView before = JewelsActivity.getAdView(activity);
        // Stopping the activity drops its AdView; the restart chain then builds a new one.
        driver.controller.pause().stop();
        assertNull(JewelsActivity.getAdView(activity));
        driver.controller.restart().start().resume();
        driver.idle();
        assertTrue(adShown(activity));
        assertNotSame(before, JewelsActivity.getAdView(activity));
    }

    @Test
    public void withoutNetworkTheBannerShowsAndOpensTheMarket()
    {
        setNetwork(false);
        final GameDriver driver = GameDriver.toTitle();
        final JewelsActivity activity = driver.activity;
        assertNull(JewelsActivity.getAdView(activity));
        assertEquals(View.VISIBLE, JewelsActivity.getBannerView(activity).getVisibility());
        JewelsActivity.getBannerView(activity).performClick();
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=org.telvato.jewels2", intent.getDataString());

        // The network comes back for the request and is gone before the answer: the banner again.
        setNetwork(true);
        playThenPause(driver);
        // A single frame while paused sends the ad request, so the AdView exists before the answer
        // arrives.
        driver.game.update(JewelsGame.FRAME_STEP);
        assertNotNull(JewelsActivity.getAdView(activity));
        // The network is cut before idle delivers the answer, so the activity blocks the ad and
        // falls back to the banner.
        setNetwork(false);
        driver.idle();
        assertTrue(JewelsActivity.isAdBlocked(activity));
        assertEquals(View.VISIBLE, JewelsActivity.getBannerView(activity).getVisibility());
        assertEquals(View.GONE, JewelsActivity.getAdView(activity).getVisibility());
    }
}
