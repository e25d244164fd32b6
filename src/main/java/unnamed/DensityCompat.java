/*
 * Two static setters that pass straight through to BitmapFactory.Options.inScaled and
 * Canvas.setDensity; the private constructor stops anyone from creating an instance.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;

/**
 * The density calls that older platforms lack, in one place.
 */
public final class DensityCompat
{
    private DensityCompat()
    {
    }

    public static void setScaled(final BitmapFactory.Options options, final boolean scaled)
    {
        options.inScaled = scaled;
    }

    public static void setDensity(final Canvas canvas, final int density)
    {
        canvas.setDensity(density);
    }
}
