/*
 * Holds a bitmap and the transform used to draw it; draw applies that transform to the canvas and
 * undoes it afterwards. The fields are public and read on every draw, so a change shows on the
 * next frame. A null bitmap is allowed: its size becomes 0 and nothing is drawn.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A bitmap drawn centred on (x, y), scaled by scaleX/scaleY and turned by rotation degrees.
 */
public final class Sprite
{
    public Bitmap bitmap;
    public float x;
    public float y;
    /**
     * Set only by setBitmap, so assigning bitmap directly leaves the old size in place.
     */
    public int width;
    public int height;
    public float scaleX = 1;
    public float scaleY = 1;
    /**
     * In degrees, clockwise on screen, as Canvas.rotate takes them.
     */
    public float rotation;

    /**
     * Each sprite has its own Paint, so the alpha and filtering set here do not reach other
     * sprites.
     */
    private final Paint paint = new Paint();
    private boolean filter;

    public Sprite(final Bitmap bitmap)
    {
        setBitmap(bitmap);
    }

    public void setBitmap(final Bitmap bitmap)
    {
        this.bitmap = bitmap;
        this.width = bitmap != null ? bitmap.getWidth() : 0;
        this.height = bitmap != null ? bitmap.getHeight() : 0;
    }

    public void setAlpha(final int alpha)
    {
        this.paint.setAlpha(alpha);
    }

    /**
     * Asks for filtering when drawn scaled or turned; JewelsGame.spriteFiltering can turn it off.
     */
    public void setFilter(final boolean filter)
    {
        this.filter = filter;
    }

    public void draw(final Canvas canvas)
    {
        if (this.bitmap == null)
        {
            return;
        }
        // Filtering applies only when this sprite asks for it and the global switch is on; both
        // are read on every draw.
        this.paint.setFilterBitmap(this.filter && JewelsGame.spriteFiltering);
        // save and restore keep the translate, rotate and scale from reaching later draws on the
        // same canvas.
        canvas.save();
        // Translating first puts the origin at the sprite's centre, so rotation and scaling turn
        // about that centre rather than about the canvas corner.
        canvas.translate(this.x, this.y);
        canvas.rotate(this.rotation);
        canvas.scale(this.scaleX, this.scaleY);
        // Drawing at minus half the size centres the bitmap on the origin; for example, a 40 by 20
        // bitmap is drawn at (-20, -10).
        canvas.drawBitmap(this.bitmap, -this.width / 2f, -this.height / 2f, this.paint);
        canvas.restore();
    }
}
