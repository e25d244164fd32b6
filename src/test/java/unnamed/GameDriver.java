/*
 * Drives the app under Robolectric as a player would. launch builds JewelsActivity from the
 * package's launch intent and runs it through setup. Every later helper advances the game by
 * calling JewelsGame.update with FRAME_STEP and then draining the main looper, so work the game
 * posts to the UI thread runs within the same frame. Touches are given in design coordinates,
 * scaled when small-screen mode is on, and handed to activity.onTouchEvent. Much of what tests
 * check lives in static JewelsGame fields that outlast one driver.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.telvato.jewels.JewelsActivity;

/**
 * Test helper: starts the game as the launcher does and plays it as a player would, stepping the
 * game loop by hand (Robolectric creates no surface, so the view's thread does not run).
 */
final class GameDriver
{
    /**
     * Keeps the activity's lifecycle, so tests can pause, resume or stop it after launch.
     */
    final ActivityController<JewelsActivity> controller;
    final JewelsActivity activity;
    final JewelsGame game;

    private GameDriver(final ActivityController<JewelsActivity> controller)
    {
        this.controller = controller;
        this.activity = controller.get();
        // Read once, after setup has already run create, start and resume, so this is the game
        // that setup made.
        this.game = JewelsActivity.getGame(this.activity);
    }

    /**
     * Launches JewelsActivity from the manifest's launcher intent, with the first-run dialogs left open.
     */
    static GameDriver launch()
    {
        // Static, so it is cleared before each launch; touch reads it later to decide whether
        // coordinates need scaling.
        JewelsGame.smallScreenMode = false;
        final Application app = RuntimeEnvironment.getApplication();
        final Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final GameDriver driver = new GameDriver(Robolectric.buildActivity(JewelsActivity.class, intent).setup());
        // Runs the work that setup posted, so any dialogs it shows are open when launch returns.
        driver.idle();
        return driver;
    }

    /**
     * Launches, closes the first-run dialogs and skips the splash: the title screen, menu 0.
     */
    static GameDriver toTitle()
    {
        final GameDriver driver = launch();
        driver.closeDialogs();
        driver.tap(10, 10);
        // Waits up to 200 frames for state 1, then gives 90 more frames, as StartTest does before
        // it checks menu 0 and draws.
        driver.stepUntil(1, 200);
        driver.step(90);
        return driver;
    }

    void closeDialogs()
    {
        // The shown-dialog list keeps dialogs that were already closed, so only those still
        // showing are dismissed.
        for (final Dialog dialog : ShadowDialog.getShownDialogs())
        {
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
        }
        idle();
    }

    void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs n frames of the game loop, letting the UI thread's posted work run after each.
     */
    void step(final int n)
    {
        for (int i = 0; i < n; i++)
        {
            // A fixed step makes game time depend only on the frame count, never on the wall
            // clock.
            this.game.update(JewelsGame.FRAME_STEP);
            idle();
        }
    }

    /**
     * Steps until the game reaches gameState, at most max frames; returns the frames taken.
     */
    int stepUntil(final int gameState, final int max)
    {
        int frames = 0;
        // Returns max when the state is never reached, so callers test the result against max, as
        // in stepUntil(STATE_TITLE, 200) < 200.
        while (this.game.gameState != gameState && frames < max)
        {
            step(1);
            frames++;
        }
        return frames;
    }

    /**
     * A touch at design coordinates, through the activity as the screen hands it on.
     */
    void touch(final int action, final float x, final float y)
    {
        // For example, with scaleX 0.5 a design x of 100 reaches the activity as 50; outside
        // small-screen mode coordinates pass through unchanged.
        final float sx = JewelsGame.smallScreenMode ? JewelsGame.scaleX : 1;
        final float sy = JewelsGame.smallScreenMode ? JewelsGame.scaleY : 1;
        // Down time, event time and meta state are all 0. The event is recycled right after the
        // call, so the activity must not keep it.
        final MotionEvent event = MotionEvent.obtain(0, 0, action, x * sx, y * sy, 0);
        this.activity.onTouchEvent(event);
        event.recycle();
    }

    /**
     * Down and up at one place, then one frame so the game handles both.
     */
    void tap(final float x, final float y)
    {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        step(1);
    }

    void tap(final MenuButton button)
    {
        // Taps at the image's stored x and y.
        tap(button.image.x, button.image.y);
    }

    /**
     * One frame drawn as the game loop draws it.
     */
    Bitmap draw()
    {
        final Bitmap bitmap = Bitmap.createBitmap(JewelsGame.deviceWidth, JewelsGame.deviceHeight, Bitmap.Config.ARGB_8888);
        this.game.draw(new Canvas(bitmap));
        return bitmap;
    }
}
