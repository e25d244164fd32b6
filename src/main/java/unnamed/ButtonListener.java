/*
 * A single callback; the MenuButton passes itself, so one listener can tell several buttons apart.
 */
package unnamed;

/**
 * Called by a MenuButton when a press is released on it.
 */
public interface ButtonListener
{
    void onButtonPressed(MenuButton button);
}
