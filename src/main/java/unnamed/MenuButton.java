/*
 * Draws a menu button from an ImageLayer, a TextLabel and an optional icon placed around one
 * centre point, and turns touches into presses. The static pressed field is shared by every
 * button, so only one button shows the pressed bitmap at a time. setPressed swaps bitmaps through
 * the game's menu button images: 0 and 1 for normal buttons, 2 and 3 for small ones. The listener
 * fires only for the button that took the down, so onTouch must see the down before the up.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

/**
 * A menu button: the image is centred on image.x/image.y, with the label and an optional icon on
 * it. A touch that goes down on the button presses it; lifted on it, the press calls the listener.
 */
public final class MenuButton
{
    /**
     * The button that shows the pressed look, or null.
     */
    public static MenuButton pressed;

    public final ImageLayer image;
    public final TextLabel label;
    /**
     * Set after construction; with a null listener the button still presses and releases but does
     * nothing.
     */
    public ButtonListener listener;

    private final JewelsGame game;
    private final boolean small;
    private final Paint iconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap icon;
    private float iconX;
    private float iconY;
    private boolean enabled = true;
    private boolean backStyle = false;

    public MenuButton(final JewelsGame game, final ImageLayer image, final Typeface typeface,
                      final String text, final float x, final float y)
    {
        this(game, image, typeface, text, x, y, false);
    }

    public MenuButton(final JewelsGame game, final ImageLayer image, final Typeface typeface,
                      final String text, final float x, final float y, final boolean small)
    {
        this.game = game;
        this.image = image;
        this.small = small;
        this.image.x = x;
        this.image.y = y;
        // Label sizes follow the image height: a height of 80 gives 40-pixel text with its
        // baseline 14.4 below the centre.
        final float height = image.bitmap.getHeight();
        this.label = new TextLabel(typeface, text);
        this.label.setTextSize(height * 0.5f);
        this.label.setColor(255, 255, 255, 255);
        this.label.outlineMode = 1;
        this.label.outlineColor = 0x88000000;
        this.label.getPaint().setTextAlign(Paint.Align.CENTER);
        this.label.x = x;
        this.label.y = y + (height * 0.18f);
    }

    /**
     * The icon is drawn centred at the button's centre moved by (dx, dy).
     */
    public void setIcon(final Bitmap icon, final float dx, final float dy)
    {
        this.icon = icon;
        this.iconX = dx;
        this.iconY = dy;
    }

    /**
     * A back-style button keeps its own colour: it is not tinted by setColorFilter.
     */
    public void setBackStyle(final boolean backStyle)
    {
        this.backStyle = backStyle;
        if (backStyle)
        {
            this.image.setColorFilter(null);
        }
    }

    /**
     * A disabled button is drawn dim and takes no touch.
     */
    public void setEnabled(final boolean enabled)
    {
        this.enabled = enabled;
        // 0x60 draws a disabled button at 96 of 255 opacity; enabling restores full opacity to the
        // image, the icon and the label.
        final int alpha = enabled ? 255 : 0x60;
        this.image.setAlpha(alpha);
        this.iconPaint.setAlpha(alpha);
        this.label.setColor(255, 255, 255, alpha);
    }

    public void setColorFilter(final ColorFilter filter)
    {
        if (!this.backStyle)
        {
            this.image.setColorFilter(filter);
        }
    }

    /**
     * Moves the pressed look from the pressed button to the given one, or to none.
     */
    public void setPressed(final MenuButton button)
    {
        // The old pressed button gets its normal bitmap back before the new one takes the pressed
        // bitmap.
        if (pressed != null)
        {
            pressed.image.setBitmap(this.game.getMenuButtonBitmap(pressed.small ? 2 : 0));
        }
        pressed = button;
        if (button != null)
        {
            button.image.setBitmap(this.game.getMenuButtonBitmap(button.small ? 3 : 1));
        }
    }

    public void draw(final Canvas canvas)
    {
        final float halfWidth = this.image.bitmap.getWidth() / 2f;
        final float halfHeight = this.image.bitmap.getHeight() / 2f;
        canvas.save();
        // The layer draws from its top-left, so shifting by half the size makes image.x and
        // image.y the centre; restore undoes the shift before the icon and label are drawn.
        canvas.translate(-halfWidth, -halfHeight);
        this.image.draw(canvas);
        canvas.restore();
        if (this.icon != null)
        {
            canvas.drawBitmap(this.icon, this.image.x + this.iconX - (this.icon.getWidth() / 2f),
                    this.image.y + this.iconY - (this.icon.getHeight() / 2f), this.iconPaint);
        }
        this.label.draw(canvas);
    }

    /**
     * Down on the button presses it, a move off it releases the look, and up on the pressed
     * button calls the listener. Returns true when the touch is on an enabled button.
     */
    public boolean onTouch(final PooledTouchEvent e)
    {
        if (!this.enabled)
        {
            return false;
        }
        // The bounds are inclusive half-extents: a 200-wide image at x 100 takes touches from x 0
        // to x 200.
        final boolean inside = (Math.abs(e.x - this.image.x) <= (this.image.bitmap.getWidth() / 2f))
                && (Math.abs(e.y - this.image.y) <= (this.image.bitmap.getHeight() / 2f));
        if (e.action == MotionEvent.ACTION_DOWN)
        {
            if (inside)
            {
                setPressed(this);
            }
        }
        else if ((e.action == MotionEvent.ACTION_UP) || (e.action == MotionEvent.ACTION_MOVE))
        {
            // Up and move only matter to the button that took the down; other buttons ignore them.
            if (pressed == this)
            {
                if (!inside)
                {
                    // Sliding off cancels the press: lifting outside then calls nothing, since
                    // pressed no longer points here.
                    setPressed(null);
                }
                else if (e.action == MotionEvent.ACTION_UP)
                {
                    // The look is cleared before the listener runs, so a listener that switches
                    // menus leaves no button pressed.
                    setPressed(null);
                    if (this.listener != null)
                    {
                        this.listener.onButtonPressed(this);
                    }
                }
            }
        }
        // For up and move, this still reports only whether the touch lies on the button, not
        // whether it pressed it.
        return inside;
    }
}
