/*
 * Loads the four sound resources into one SoundPool at construction and plays them by their index
 * in SOUND_IDS. Each play asks SoundManager first, so turning sounds off takes effect on the next
 * call. release frees the pool, after which the player must not be used.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import org.telvato.jewels.R;

/**
 * Plays the game's sounds through a SoundPool while SoundManager has them enabled: 0 a line
 * cleared, 1 a swap going back, 2 the end of a game, 3 a new game.
 */
public final class SoundPlayer
{
    /**
     * The order here fixes the indexes that play takes; for example, play(2) plays R.raw.gameover.
     */
    private static final int[] SOUND_IDS = new int[] { R.raw.clear, R.raw.swapback, R.raw.gameover, R.raw.newgame };

    final SoundPool soundPool;
    /**
     * Sample ids returned by the pool, at the same positions as SOUND_IDS.
     */
    private final int[] sounds = new int[SOUND_IDS.length];

    public SoundPlayer(final Context context)
    {
        // At most four sounds play at once, on the music stream.
        this.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        for (int i = 0; i < SOUND_IDS.length; ++i)
        {
            // load returns the sample id at once while decoding goes on in the background.
            this.sounds[i] = this.soundPool.load(context, SOUND_IDS[i], 1);
        }
    }

    /**
     * Only when sounds are enabled is the index used, and then anything outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void play(final int sound)
    {
        if (SoundManager.isEnabled())
        {
            // Full volume on both channels, priority 1, no loop, normal rate.
            this.soundPool.play(this.sounds[sound], 1f, 1f, 1, 0, 1f);
        }
    }

    public void release()
    {
        this.soundPool.release();
    }
}
