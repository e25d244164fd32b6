/*
 * Draws short strings of digits and x from one font strip, one cell per character, at the position
 * held in the public fields. setText copies into a builder this object owns, and setColor tints
 * every glyph through a shared paint. draw maps each character to its cell in the strip and places
 * cells one charWidth apart.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Text drawn from a font image that holds the glyphs 0-9 and x side by side; any other character
 * is a gap. Top-left at (x, y).
 */
public final class BitmapText
{
    private static final String GLYPHS = "0123456789x";

    public float x;
    public float y;
    public int charWidth;

    private final Bitmap font;
    private final StringBuilder text = new StringBuilder(12);
    private final Paint paint = new Paint();
    private final Rect src = new Rect();
    private final Rect dst = new Rect();

    public BitmapText(final Bitmap font)
    {
        this.font = font;
        // Every glyph gets the same width: a 110-pixel strip gives 10 per glyph, and leftover
        // pixels at the right edge are never drawn.
        this.charWidth = font.getWidth() / GLYPHS.length();
    }

    /**
     * Copies the text, so a shared builder may be reused at once.
     */
    public void setText(final CharSequence text)
    {
        this.text.setLength(0);
        this.text.append(text);
    }

    public void setColor(final int r, final int g, final int b, final int a)
    {
        // The lighting filter multiplies each channel of the font by r/255, g/255 and b/255, so r,
        // g and b must each be 0 to 255 to stay in their own byte.
        this.paint.setColorFilter(new LightingColorFilter((r << 16) | (g << 8) | b, 0));
        this.paint.setAlpha(a);
    }

    public void draw(final Canvas canvas)
    {
        final int height = this.font.getHeight();
        for (int i = 0; i < this.text.length(); i++)
        {
            // indexOf returns -1 for any character outside the strip, which is then skipped.
            final int glyph = GLYPHS.indexOf(this.text.charAt(i));
            if (glyph < 0)
            {
                continue;
            }
            this.src.set(glyph * this.charWidth, 0, (glyph + 1) * this.charWidth, height);
            // i counts characters, not drawn glyphs, so a gap character leaves a blank cell
            // instead of closing up.
            final int left = (int) this.x + i * this.charWidth;
            this.dst.set(left, (int) this.y, left + this.charWidth, (int) this.y + height);
            canvas.drawBitmap(this.font, this.src, this.dst, this.paint);
        }
    }
}
