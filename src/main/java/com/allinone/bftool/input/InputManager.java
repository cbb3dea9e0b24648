/*
 * Holds the shared touch setting, which CanvasView reads on every touch event to drop extra
 * fingers.
 */
package com.allinone.bftool.input;

/** Input settings. */
public class InputManager
{
    public static final Touch touch = new Touch();

    public static class Touch
    {
        /** Multi-touch: when false the view keeps only the first finger (pointer 0). */
        public boolean enabled = true;
    }
}
