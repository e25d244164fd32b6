/*
 * Runs the game loop on its own thread only while a game and session are attached, the surface
 * exists and the activity is resumed. attach, resume and surfaceCreated each set their part of
 * that state and then try startLoop. pause, surfaceDestroyed and destroy clear their part and call
 * stopLoop, which waits for the thread to end. The session flags are shared with the loop thread,
 * which checks running once per frame to know when to leave. startLoop and stopLoop are
 * synchronized, so two callers can neither start two loops nor drop a loop that is still running.
 */
package org.telvato.jewels.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import unnamed.GameSession;
import unnamed.JewelsGame;

/**
 * Shows the game: its thread updates and draws one frame every JewelsGame.FRAME_STEP while the
 * surface exists and the activity is resumed.
 */
public class JewelsSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * Null until attach and again after destroy; startLoop will not run without it.
     */
    private JewelsGame game;
    private GameSession session;
    /**
     * Non-null means a thread was started and has not yet been joined; startLoop relies on this to
     * start at most one.
     */
    private GameLoop loop;

    public JewelsSurfaceView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        // Registers this view for the surface callbacks, so surfaceCreated and surfaceDestroyed
        // start and stop the loop.
        getHolder().addCallback(this);
    }

    public void attach(final JewelsGame game, final GameSession session)
    {
        this.game = game;
        this.session = session;
        // Starts at once only if the surface is ready and the session is already marked resumed;
        // otherwise a later surfaceCreated or resume starts it.
        startLoop();
    }

    public void pause()
    {
        if (this.session != null)
        {
            this.session.resumed = false;
        }
        // Clearing resumed first keeps a later surfaceCreated from restarting the loop while the
        // activity is paused.
        stopLoop();
    }

    public void resume()
    {
        if (this.session != null)
        {
            this.session.resumed = true;
        }
        startLoop();
    }

    public void destroy()
    {
        stopLoop();
        // With the game gone, every later startLoop does nothing.
        this.game = null;
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder)
    {
        if (this.session != null)
        {
            this.session.surfaceReady = true;
        }
        startLoop();
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height)
    {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder)
    {
        if (this.session != null)
        {
            this.session.surfaceReady = false;
        }
        stopLoop();
    }

    private synchronized void startLoop()
    {
        // All conditions must hold; the loop null check stops a second thread when, for example,
        // resume and surfaceCreated both arrive.
        if (this.loop == null && this.game != null && this.session != null
                && this.session.surfaceReady && this.session.resumed)
        {
            // Set before the thread starts, so the loop's first check of it sees true.
            this.session.running = true;
            this.loop = new GameLoop(getHolder(), this.game, this.session);
            this.loop.start();
        }
    }

    private synchronized void stopLoop()
    {
        if (this.loop == null)
        {
            return;
        }
        // The loop leaves its while after the current frame and join waits for that; session is
        // non-null here because startLoop checked it before creating the loop.
        this.session.running = false;
        try
        {
            this.loop.join();
        }
        catch (final InterruptedException e)
        {
            // Restores the interrupt status for the caller; the loop reference is dropped either
            // way.
            Thread.currentThread().interrupt();
        }
        this.loop = null;
    }

    /**
     * The game thread: update, then draw into the holder's canvas, at most once per frame step.
     */
    private static final class GameLoop extends Thread
    {
        private final SurfaceHolder holder;
        private final JewelsGame game;
        private final GameSession session;

        GameLoop(final SurfaceHolder holder, final JewelsGame game, final GameSession session)
        {
            super("JewelsGameLoop");
            this.holder = holder;
            this.game = game;
            this.session = session;
        }

        @Override
        public void run()
        {
            // Frame length in whole milliseconds; the cast truncates, so a step of 1/60 second
            // gives 16, not 16.67.
            final long frameMillis = (long) (JewelsGame.FRAME_STEP * 1000);
            while (this.session.running)
            {
                final long start = SystemClock.uptimeMillis();
                // The game always advances by the fixed step, never by the measured time, so a
                // slow frame slows the game rather than making it jump ahead.
                this.game.update(JewelsGame.FRAME_STEP);
                // lockCanvas returns null when no surface is ready; the frame is then not drawn,
                // though the update above has already run.
                final Canvas canvas = this.holder.lockCanvas();
                if (canvas != null)
                {
                    try
                    {
                        if (GameSession.showingSplash)
                        {
                            // The whole canvas is cleared before the game draws.
                            canvas.drawColor(Color.BLACK);
                        }
                        if (JewelsGame.smallScreenMode)
                        {
                            // The scale sits between save and restore, so it applies only to the
                            // game's drawing and the canvas is returned unscaled.
                            canvas.save();
                            canvas.scale(JewelsGame.scaleX, JewelsGame.scaleY);
                            this.game.draw(canvas);
                            canvas.restore();
                        }
                        else
                        {
                            this.game.draw(canvas);
                        }
                    }
                    finally
                    {
                        // In finally, so the canvas is unlocked and posted even if drawing throws;
                        // otherwise the surface would stay locked.
                        this.holder.unlockCanvasAndPost(canvas);
                    }
                }
                // Sleeps only what remains of the frame: with 16 ms frames and 6 ms of work it
                // sleeps 10, and a frame that overran does not sleep at all.
                final long rest = frameMillis - (SystemClock.uptimeMillis() - start);
                if (rest > 0)
                {
                    SystemClock.sleep(rest);
                }
            }
        }
    }
}
