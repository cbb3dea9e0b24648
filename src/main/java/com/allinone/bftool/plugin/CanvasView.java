/*
 * Connects Android to the engine. Touch events on the UI thread update a map of fingers in design
 * pixels. Each frame the loop thread calls run, which copies those fingers into the current scene,
 * runs handleInput, update and draw into BitmapLoader.buffer, then copies the finished buffer into
 * a second bitmap that onDraw stretches to the view's size. The finger map and the shown bitmap
 * each have their own lock, so neither thread sees half an update. Attaching the view starts the
 * loop and detaching it stops the loop.
 */
package com.allinone.bftool.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.engine.GameCore;
import com.allinone.bftool.image.BitmapLoader;
import com.allinone.bftool.input.InputManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The view of the game. Each frame (run by GameUtil.loop) gives the current scene the fingers in
 * design pixels, runs its handleInput and update and draws it into BitmapLoader.buffer; the view
 * shows a copy of each finished frame stretched to its size. The loop starts when the view is attached.
 */
public class CanvasView extends View implements Runnable
{
    /** The fingers down, pointer id to design-pixel position. */
    private final Map<Integer, Point> fingers = new HashMap<Integer, Point>();
    /**
     * Passed to the scene's draw every frame and never reset, so anything a scene changes on it
     * carries over to later frames.
     */
    private final Paint scenePaint = new Paint();
    /**
     * Filtering smooths the frame as it is stretched from design size to the view's size.
     */
    private final Paint screenPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * The canvas over buffer, rebuilt only when BitmapLoader.buffer becomes a different bitmap;
     * canvasBitmap records which one it wraps.
     */
    private Canvas bufferCanvas;
    private Bitmap canvasBitmap;
    /**
     * The copy of the last finished frame and its canvas, guarded by this view's monitor, which
     * onDraw also holds.
     */
    private Bitmap shown;
    private Canvas shownCanvas;

    public CanvasView(Context context)
    {
        super(context);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // keepAwake is read only here, so a change takes effect at the next attach.
        setKeepScreenOn(GameUtil.keepAwake);
        GameUtil.loop.start();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Stopping before the superclass call waits for any frame in progress, so no frame runs
        // once detaching completes.
        GameUtil.loop.stop();
        super.onDetachedFromWindow();
    }

    /** One frame of the loop. */
    @Override
    public void run()
    {
        GameCore scene = GameCore.current;
        Bitmap buffer = BitmapLoader.buffer;
        // Without a scene or a buffer the frame only asks for a redraw of the last copy.
        if (scene != null && buffer != null)
        {
            synchronized (fingers)
            {
                // Each Point is copied, so the scene can keep or change them without touching the
                // live map that the UI thread writes.
                scene.touchPoints.clear();
                for (Map.Entry<Integer, Point> finger : fingers.entrySet())
                {
                    scene.touchPoints.put(finger.getKey(), new Point(finger.getValue()));
                }
            }
            scene.handleInput();
            scene.update();
            // The identity comparison catches a replaced buffer, and bufferCanvas is rebuilt to
            // wrap it.
            if (canvasBitmap != buffer)
            {
                canvasBitmap = buffer;
                bufferCanvas = new Canvas(buffer);
            }
            scene.draw(bufferCanvas, scenePaint);
            // The view shows a copy of the finished frame, so it never shows one half drawn.
            synchronized (this)
            {
                if (shown == null || shown.getWidth() != buffer.getWidth() || shown.getHeight() != buffer.getHeight())
                {
                    shown = Bitmap.createBitmap(buffer.getWidth(), buffer.getHeight(), Bitmap.Config.ARGB_8888);
                    shownCanvas = new Canvas(shown);
                }
                shownCanvas.drawBitmap(buffer, 0, 0, null);
            }
        }
        // postInvalidate is used because run is on the loop thread; invalidate may only be called
        // on the UI thread.
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        // Nothing is drawn before the first finished frame.
        if (shown != null)
        {
            // The design-size frame is stretched over the whole view, whatever the aspect ratio.
            canvas.drawBitmap(shown, null, new Rect(0, 0, getWidth(), getHeight()), screenPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();
        synchronized (fingers)
        {
            // A cancelled gesture forgets every finger, so the scene sees none on the next frame.
            if (action == MotionEvent.ACTION_CANCEL)
            {
                fingers.clear();
                return true;
            }
            // Every event reports all the pointers that are down, so each move refreshes every
            // finger's position at once.
            for (int i = 0; i < event.getPointerCount(); i++)
            {
                int id = event.getPointerId(i);
                if (!InputManager.touch.enabled && id != 0)
                {
                    continue;
                }
                // On an up action only the pointer at the action index is removed; the other
                // pointers in the same event are updated.
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && i == event.getActionIndex())
                {
                    fingers.remove(id);
                }
                else
                {
                    fingers.put(id, new Point(scale(event.getX(i), getWidth(), GameCore.designWidth),
                            scale(event.getY(i), getHeight(), GameCore.designHeight)));
                }
            }
        }
        return true;
    }

    /** A view coordinate in design pixels. */
    private static int scale(float value, int viewSize, int designSize)
    {
        // Converts by integer truncation: x 540 on a 1080-wide view with design width 800 gives
        // 400. When either size is zero, as before layout, the raw value is kept.
        return viewSize > 0 && designSize > 0 ? (int) (value * designSize / viewSize) : (int) value;
    }
}
