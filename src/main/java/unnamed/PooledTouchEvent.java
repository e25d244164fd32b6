/*
 * Carries a touch's position and masked action from one thread to another, and returns itself to a
 * shared pool for reuse.
 */
package unnamed;

import android.view.MotionEvent;

import java.util.LinkedList;

/**
 * A touch handed from the UI thread to the game thread; recycle returns it to its pool.
 */
public final class PooledTouchEvent
{
    public float x;
    public float y;
    /**
     * MotionEvent's action: 0 down, 1 up, 2 move, 3 cancel.
     */
    public int action;

    private final LinkedList<PooledTouchEvent> pool;

    public PooledTouchEvent(final LinkedList<PooledTouchEvent> pool)
    {
        this.pool = pool;
    }

    public void set(final MotionEvent event)
    {
        this.x = event.getX();
        this.y = event.getY();
        // The masked action drops the pointer index, so a second finger going down reads as 5, not
        // 0.
        this.action = event.getActionMasked();
    }

    public void copyFrom(final PooledTouchEvent other)
    {
        this.x = other.x;
        this.y = other.y;
        this.action = other.action;
    }

    public void recycle()
    {
        if (this.pool != null)
        {
            // Locked because the list is shared; an event made with a null pool is simply not
            // kept.
            synchronized (this.pool)
            {
                this.pool.add(this);
            }
        }
    }
}
