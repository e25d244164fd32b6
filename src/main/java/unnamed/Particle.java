/*
 * Moves and fades one particle in time steps, and saves or restores it mid-flight. set starts it
 * in a random direction, update advances it by a step in seconds, and draw paints it with alpha
 * falling from 255 to 0 over its life. write and the stream constructor keep all motion fields in
 * the same order. alive goes false when age reaches life, which is how owners know to drop it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * A short-lived picture that flies off a cleared jewel and fades out: type 0 is a piece of the
 * jewel (getJewelDead) thrown up that falls, types 1 and 2 are sparks (getSpark) that fly
 * outwards. Life and delay are in milliseconds.
 */
public final class Particle
{
    /**
     * In pixels per second squared, scaled by uiScale; only type 0 falls.
     */
    private static final float GRAVITY = 600;
    private static final Random random = new Random();
    private static final Paint paint = new Paint();

    public boolean alive;
    /**
     * draw needs it to fetch the bitmaps; write does not save it, so the stream constructor takes
     * it.
     */
    private JewelsGame game;
    private int type;
    private int jewelType;
    private float x;
    private float y;
    private float vx;
    private float vy;
    private float age;
    private float life;
    private float delay;

    Particle()
    {
    }

    public Particle(final JewelsGame game, final DataInputStream stream) throws IOException
    {
        this.game = game;
        this.type = stream.readInt();
        this.jewelType = stream.readInt();
        this.x = stream.readFloat();
        this.y = stream.readFloat();
        this.vx = stream.readFloat();
        this.vy = stream.readFloat();
        this.age = stream.readFloat();
        this.life = stream.readFloat();
        this.delay = stream.readFloat();
        this.alive = true;
    }

    void set(final JewelsGame game, final float x, final float y, final int type, final int life,
             final int delay, final int jewelType)
    {
        this.game = game;
        this.x = x;
        this.y = y;
        this.type = type;
        // Life and delay arrive in milliseconds and are kept in seconds, the unit of update's
        // step, so 500 becomes 0.5.
        this.life = life / 1000f;
        this.delay = delay / 1000f;
        this.jewelType = jewelType;
        this.age = 0;
        this.alive = true;
        final float speed = (type == 0 ? 60 : 180) * JewelsGame.uiScale;
        final double angle = random.nextDouble() * 2 * Math.PI;
        this.vx = (float) Math.cos(angle) * speed;
        // Type 0 also gets an upward kick of 150 times uiScale, so pieces rise before falling;
        // sparks keep a purely outward speed of 180 times uiScale.
        this.vy = (float) Math.sin(angle) * speed - (type == 0 ? 150 * JewelsGame.uiScale : 0);
    }

    public void update(final float step)
    {
        if (this.delay > 0)
        {
            // The step that ends the delay does not age the particle; aging starts on the next
            // update.
            this.delay -= step;
            return;
        }
        this.age += step;
        if (this.age >= this.life)
        {
            this.alive = false;
            return;
        }
        this.x += this.vx * step;
        this.y += this.vy * step;
        if (this.type == 0)
        {
            this.vy += GRAVITY * JewelsGame.uiScale * step;
        }
    }

    public void draw(final Canvas canvas)
    {
        if (this.delay > 0)
        {
            return;
        }
        final Bitmap bitmap = this.type == 0 ? this.game.getJewelDead(this.jewelType)
                : this.game.getSpark(this.type - 1);
        // Example: life 0.5 and age 0.25 give alpha 127.
        paint.setAlpha((int) (255 * (1 - this.age / this.life)));
        canvas.drawBitmap(bitmap, this.x - bitmap.getWidth() / 2f, this.y - bitmap.getHeight() / 2f, paint);
    }

    public void write(final DataOutputStream stream) throws IOException
    {
        stream.writeInt(this.type);
        stream.writeInt(this.jewelType);
        stream.writeFloat(this.x);
        stream.writeFloat(this.y);
        stream.writeFloat(this.vx);
        stream.writeFloat(this.vy);
        stream.writeFloat(this.age);
        stream.writeFloat(this.life);
        stream.writeFloat(this.delay);
    }
}
