/*
 * Wraps one string with its own Paint and draws it at a baseline point. With an outline, it draws
 * the text twice: first stroked in the outline colour, then filled in the label colour over it.
 * writeState and readState carry only the text and position, so size, colour and outline come from
 * whoever builds the label.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One line of text at (x, y), optionally outlined: outlineMode 0 none, 1 thin, 2 thick, in outlineColor.
 */
public final class TextLabel
{
    /**
     * x and y go straight to drawText, so y is the baseline, not the top of the text.
     */
    public float x;
    public float y;
    /**
     * Scales the stroke width: 0 skips the outline pass, while 1 and 2 give 2 and 4 units times
     * uiScale.
     */
    public int outlineMode;
    public int outlineColor;

    /**
     * Anti-aliasing smooths both the stroke pass and the fill pass.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;

    public TextLabel(final Typeface typeface, final String text)
    {
        this.paint.setTypeface(typeface);
        this.text = text;
    }

    public void setText(final String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return this.text;
    }

    public void setTextSize(final float size)
    {
        this.paint.setTextSize(size);
    }

    /**
     * Takes the arguments in r, g, b, a order and passes alpha first, as setARGB expects.
     */
    public void setColor(final int r, final int g, final int b, final int a)
    {
        this.paint.setARGB(a, r, g, b);
    }

    /**
     * Returns the live Paint, so changes made through it apply to every later draw.
     */
    public Paint getPaint()
    {
        return this.paint;
    }

    public void draw(final Canvas canvas)
    {
        if (this.text == null)
        {
            return;
        }
        if (this.outlineMode > 0)
        {
            // The label colour is saved because the outline pass overwrites the colour of this
            // shared paint.
            final int color = this.paint.getColor();
            this.paint.setStyle(Paint.Style.STROKE);
            // For example, outlineMode 2 with uiScale 1.5 gives a 6-pixel stroke, half of it
            // outside the glyph edges.
            this.paint.setStrokeWidth(this.outlineMode * 2 * JewelsGame.uiScale);
            this.paint.setColor(this.outlineColor);
            canvas.drawText(this.text, this.x, this.y, this.paint);
            // Style and colour are put back before the fill pass, so the fill and later draws use
            // the label's own colour.
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(color);
        }
        // The fill drawn over the stroke covers its inner half, leaving the outline visible around
        // the letters.
        canvas.drawText(this.text, this.x, this.y, this.paint);
    }

    public void writeState(final DataOutputStream stream) throws IOException
    {
        // writeUTF cannot take null, so a null text is stored as an empty string and comes back as
        // "" rather than null.
        stream.writeUTF(this.text != null ? this.text : "");
        stream.writeFloat(this.x);
        stream.writeFloat(this.y);
    }

    public void readState(final DataInputStream stream) throws IOException
    {
        // Fields are read in the order writeState writes them; any other order would take the
        // position from the text's bytes.
        this.text = stream.readUTF();
        this.x = stream.readFloat();
        this.y = stream.readFloat();
    }
}
