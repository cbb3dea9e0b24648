/*
 * Follows one rectangle against pointer 0 across frames and turns a press and release into a
 * single click. handleTouch must be called every frame with the scene's touchPoints: while the
 * finger is down it records whether the finger is inside, and on the first frame without it the
 * last inside state becomes the click. isClicked reads the flag and clears it.
 */
package com.allinone.bftool.plugin;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.allinone.bftool.GameUtil;

import java.util.Map;

/**
 * A button's touch area, given by its centre and size. It clicks once when the first finger,
 * last seen inside, is lifted.
 */
public class Bounds
{
    private int left;
    private int top;
    private int width;
    private int height;
    private boolean inside;
    private boolean clicked;

    public Bounds(int cx, int cy, int w, int h)
    {
        setBounds(cx, cy, w, h);
    }

    public void setBounds(int cx, int cy, int w, int h)
    {
        // Integer halving puts the extra pixel of an odd size on the right or bottom: centre 50
        // and width 21 give left 40 and a right edge of 61.
        left = cx - w / 2;
        top = cy - h / 2;
        width = w;
        height = h;
    }

    /** Takes this frame's touch points (pointer id to design-pixel Point). */
    public void handleTouch(Map<Integer, Point> touchPoints)
    {
        Point p = touchPoints.get(0);
        if (p == null)
        {
            // A finger that slid out before lifting was last seen outside, so it gives no click;
            // only a frame without pointer 0 can set clicked.
            clicked = inside;
            inside = false;
        }
        else
        {
            clicked = false;
            // The touch is a 1 x 1 rectangle, so a point at x equal to left + width counts as
            // outside.
            inside = GameUtil.geometry.intersects(p.x, p.y, 1, 1, left, top, width, height);
        }
    }

    /** True once for a click, on the poll after the release. */
    public boolean isClicked()
    {
        boolean result = clicked;
        clicked = false;
        return result;
    }

    /** Nothing shows unless GameUtil.debug, which outlines the area. */
    public void draw(Canvas canvas, Paint paint)
    {
        if (GameUtil.debug)
        {
            // A new Paint on each draw keeps the outline style off the caller's paint.
            Paint outline = new Paint();
            outline.setStyle(Paint.Style.STROKE);
            outline.setColor(Color.MAGENTA);
            canvas.drawRect(left, top, left + width, top + height, outline);
        }
    }
}
