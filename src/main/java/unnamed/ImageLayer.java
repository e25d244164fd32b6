/*
 * Wraps a bitmap, a draw position and a Paint of its own, so alpha, smoothing and tint set on one
 * layer affect no other.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;

/**
 * A bitmap drawn unscaled with its top-left corner at (x, y); a layer without a bitmap draws nothing.
 */
public final class ImageLayer
{
    public Bitmap bitmap;
    /**
     * x and y are in the canvas's current coordinates; MenuButton translates the canvas so that
     * they mark the centre instead.
     */
    public float x;
    public float y;

    private final Paint paint = new Paint();

    public ImageLayer(final Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    public void setBitmap(final Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    public void setAlpha(final int alpha)
    {
        this.paint.setAlpha(alpha);
    }

    public void setFilter(final boolean filter)
    {
        // Turns on bitmap smoothing for when the canvas scales or rotates the image.
        this.paint.setFilterBitmap(filter);
    }

    public void setColorFilter(final ColorFilter filter)
    {
        this.paint.setColorFilter(filter);
    }

    public void draw(final Canvas canvas)
    {
        if (this.bitmap != null)
        {
            canvas.drawBitmap(this.bitmap, this.x, this.y, this.paint);
        }
    }
}
