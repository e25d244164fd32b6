/*
 * Formats ints into a builder the caller supplies, clearing it first, so one builder can be reused
 * every frame.
 */
package unnamed;

/**
 * Writes numbers into a builder, replacing what was there, without new objects per call.
 */
public final class NumberText
{
    private NumberText()
    {
    }

    public static void format(final int value, final StringBuilder out)
    {
        out.setLength(0);
        out.append(value);
    }

    /**
     * Pads on the left with pad up to width characters; a longer number is kept whole.
     */
    public static void formatPadded(final int value, final int width, final char pad, final StringBuilder out)
    {
        format(value, out);
        // Example: 42 with width 5 and pad '0' gives 00042, and 123456 stays as it is.
        while (out.length() < width)
        {
            out.insert(0, pad);
        }
    }
}
