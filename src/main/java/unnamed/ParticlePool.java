/*
 * Hands out particles from a static free list, reusing the last one freed and making a new one
 * only when the list is empty.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Keeps dead particles for reuse, so clearing jewels makes no garbage on the game thread.
 */
public final class ParticlePool
{
    private static final ArrayList<Particle> free = new ArrayList<Particle>();

    public static Particle obtain(final JewelsGame game, final float x, final float y, final int type,
                                  final int life, final int delay, final int jewelType)
    {
        final Particle particle = free.isEmpty() ? new Particle() : free.remove(free.size() - 1);
        // set resets every field, so nothing from the particle's last life carries over.
        particle.set(game, x, y, type, life, delay, jewelType);
        return particle;
    }

    public static void recycle(final Particle particle)
    {
        free.add(particle);
    }

    public static void clear()
    {
        free.clear();
    }
}
