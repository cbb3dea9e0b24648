/*
 * Base class of the scenes the loop runs: each frame CanvasView reads current, copies the fingers
 * into touchPoints, then calls handleInput, update and draw in that order. Constructing a scene
 * copies the static design size into its own fields and into ScreenInfo. When that size is set, it
 * also makes BitmapLoader.overlay a design-size bitmap filled with a translucent dark colour,
 * creating one only when none exists or the old one's size differs. rebuild() switches the running
 * scene, and the loop picks it up on its next frame.
 */
package com.allinone.bftool.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.allinone.bftool.display.ScreenInfo;
import com.allinone.bftool.image.BitmapLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the scenes. The loop runs the current scene once a frame: handleInput, update, then
 * draw into BitmapLoader.buffer. Scenes are built after the design size is set.
 */
public class GameCore
{
    /** 1: landscape, the design sizes' own orientation. */
    public static int orientation;
    public static int designWidth;
    public static int designHeight;

    /** Engine-internal: the scene the loop runs, set by rebuild(). */
    public static volatile GameCore current;

    public int screenWidth;
    public int screenHeight;

    /** Pointer id to position in design pixels of each finger down; a copy that holds still for the frame. */
    public Map<Integer, Point> touchPoints = new HashMap<Integer, Point>();

    public GameCore()
    {
        screenWidth = designWidth;
        screenHeight = designHeight;
        ScreenInfo.width = designWidth;
        ScreenInfo.height = designHeight;
        // An overlay of the right size is reused, so building scene after scene does not allocate
        // a bitmap each time; a design size of zero leaves the overlay as it is.
        Bitmap overlay = BitmapLoader.overlay;
        if (designWidth > 0 && designHeight > 0
                && (overlay == null || overlay.getWidth() != designWidth || overlay.getHeight() != designHeight))
        {
            overlay = Bitmap.createBitmap(designWidth, designHeight, Bitmap.Config.ARGB_8888);
            overlay.eraseColor(0x99000000);
            BitmapLoader.overlay = overlay;
        }
    }

    /** Drops this frame's touches; the engine's only input is touch, so the mask is not read. */
    public void clearInput(int mask)
    {
        touchPoints.clear();
    }

    /** Makes this the scene the loop runs, from the next frame on. */
    public void rebuild()
    {
        // current is volatile, so the loop thread sees the switch the next time it reads the
        // field.
        current = this;
    }

    public void handleInput()
    {
    }

    public void update()
    {
    }

    public void draw(Canvas canvas, Paint paint)
    {
    }

    /** For the game's own use; the loop never calls it. */
    public void refresh()
    {
    }
}
