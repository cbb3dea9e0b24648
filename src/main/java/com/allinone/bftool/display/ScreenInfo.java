/*
 * Static screen size in design pixels, overwritten by every GameCore constructor.
 */
package com.allinone.bftool.display;

/** The screen in design pixels; every scene sets it to the design size. */
public class ScreenInfo
{
    public static int width;
    public static int height;
}
