/*
 * Gathers the engine's shared static state and helpers: the view, loop flags and frame rate that
 * the activity sets, the app resources that the image loader reads, a wall clock, a random source
 * and logging gated by debug. ImageDrawer and TextDrawer draw into the caller's Canvas and restore
 * any transform or clip they apply, so scenes can call them in any order within a frame. Loop
 * drives the frames: its thread calls view.run() about fps times a second while running is true,
 * and CanvasView starts and stops it as the view attaches and detaches. Geometry supplies the
 * overlap test that Bounds uses for hit testing.
 */
package com.allinone.bftool;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.allinone.bftool.plugin.CanvasView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The engine's static facade: drawing, text, clock, random numbers, log, geometry, the game loop
 * and the settings the activity sets. Coordinates are design pixels.
 */
public class GameUtil
{
    /** The view that shows the game; the loop runs its frames. */
    public static CanvasView view;

    /** The loop runs only while this is true. */
    public static boolean running;

    /** Turns on logging and the outlines of buttons. */
    public static boolean debug;

    /** Frames a second of the loop. */
    public static int fps = 25;

    /** Engine sound; the game plays its own audio, so nothing here reads it. */
    public static boolean soundEnabled;

    /** Keeps the screen on while the view is shown. */
    public static boolean keepAwake;

    /** Engine-internal: the app's resources, whose assets hold the images. */
    public static Resources resources;

    /**
     * One shared instance; Bounds calls its intersects for every hit test.
     */
    public static final Geometry geometry = new Geometry();

    /**
     * The single loop; CanvasView starts it on attach and stops it on detach, and start ignores a
     * second call while its thread is alive.
     */
    public static final Loop loop = new Loop();

    /**
     * One Random serves every caller of random and is never reseeded, so the sequence differs from
     * run to run.
     */
    private static final Random randomSource = new Random();

    /**
     * Must run before BitmapLoader.load, which opens every image through resources.getAssets().
     */
    public static void setResources(Resources res)
    {
        resources = res;
    }

    /** Milliseconds of the wall clock. */
    public static long currentTime()
    {
        // Sprite and Loop time their steps with this, so both follow any change of the device's
        // wall clock.
        return System.currentTimeMillis();
    }

    /** A uniform number in [0, n). */
    public static int random(int n)
    {
        // n must be positive, because Random.nextInt throws IllegalArgumentException for zero or
        // less; random(6) gives 0 to 5.
        return randomSource.nextInt(n);
    }

    public static void log(String tag, String msg)
    {
        // When debug is false the message never reaches the Android log.
        if (debug)
        {
            Log.d(tag, msg);
        }
    }

    /**
     * Draws bitmaps with the caller's Paint and clip and leaves both as found. Anchor 0 puts the
     * centre at (x, y), 3 the left edge and 4 the right edge at x (both centred on y).
     */
    public static class ImageDrawer
    {
        /** Engine-internal: the catalogue of image files, pairs of file name and byte size. */
        public static String[] files;

        /** Registers the catalogue of image files; the pages of a packed image store are not used. */
        public static void load(int pages, String[] imageFiles)
        {
            // Only the array is kept; BitmapLoader.fileOf reads the names at even indices, and the
            // sizes at odd indices are not read here.
            files = imageFiles;
        }

        /**
         * Turns an anchored x into a left edge: for width 40 at x 100, anchor 3 gives 100, anchor
         * 4 gives 60, and any other anchor centres to 80.
         */
        private static int left(int x, int width, int anchor)
        {
            if (anchor == 3)
            {
                return x;
            }
            if (anchor == 4)
            {
                return x - width;
            }
            return x - width / 2;
        }

        public static void drawImage(Canvas canvas, Paint paint, Bitmap bitmap, int x, int y, int anchor)
        {
            // The image is centred on y whatever the anchor; integer halving puts an odd-height
            // bitmap one pixel high, so height 31 at y 50 gives top 35.
            canvas.drawBitmap(bitmap, left(x, bitmap.getWidth(), anchor), y - bitmap.getHeight() / 2, paint);
        }

        /** Transform 1, 2 and 3 rotate by 90, 180 and 270 degrees, 4 mirrors left to right. */
        public static void drawImageTransformed(Canvas canvas, Paint paint, Bitmap bitmap, int x, int y, int anchor, int transform)
        {
            // w and h are the footprint on screen, swapped for the quarter turns 1 and 3; 5 and 7
            // swap as well, since only the remainder by 2 is tested.
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (transform % 2 == 1)
            {
                w = bitmap.getHeight();
                h = bitmap.getWidth();
            }
            // Saved so that the translate, scale and rotate below do not leak into the caller's
            // later drawing.
            canvas.save();
            // Moves the origin to the centre of the footprint, with the same integer rounding as
            // drawImage: for h 31 at y 50 the top is 35 and the centre 50.5.
            canvas.translate(left(x, w, anchor) + w / 2f, y - h / 2 + h / 2f);
            if (transform >= 4)
            {
                // Scaling before rotating means the bitmap is first turned in its own frame and
                // the result is then mirrored left to right on screen.
                canvas.scale(-1, 1);
            }
            canvas.rotate(90 * (transform % 4));
            // Drawing centred on the new origin makes the turn and the mirror act about the
            // bitmap's middle.
            canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
            canvas.restore();
        }

        /** Stretches the whole bitmap into the rectangle at (left, top) of size w x h. */
        public static void drawScaled(Canvas canvas, Paint paint, Bitmap bitmap, int left, int top, int w, int h)
        {
            // A zero or negative size draws nothing.
            if (w <= 0 || h <= 0)
            {
                return;
            }
            // A null source rectangle takes the whole bitmap and scales it to fill the
            // destination.
            canvas.drawBitmap(bitmap, null, new Rect(left, top, left + w, top + h), paint);
        }

        /** Rotates by angle degrees around the bitmap's point (pivotX, pivotY), which lands on (x, y). */
        public static void drawRotated(Canvas canvas, Paint paint, Bitmap bitmap, int pivotX, int pivotY, int angle, int x, int y)
        {
            canvas.save();
            // Translating and then rotating makes (x, y) the centre of the turn, and positive
            // angles turn clockwise on screen; drawing at (-pivotX, -pivotY) puts the pivot on
            // that origin.
            canvas.translate(x, y);
            canvas.rotate(angle);
            canvas.drawBitmap(bitmap, -pivotX, -pivotY, paint);
            canvas.restore();
        }

        /** As drawRotated, stretched to w x h; the pivot is in the bitmap's own pixels and scales with it. */
        public static void drawRotatedScaled(Canvas canvas, Paint paint, Bitmap bitmap, int pivotX, int pivotY, int angle, int x, int y, int w, int h)
        {
            if (w <= 0 || h <= 0)
            {
                return;
            }
            // The pivot is rescaled to the drawn size: in a 64-pixel-wide bitmap, pivotX 32 drawn
            // 128 wide becomes 64.
            float px = pivotX * (float) w / bitmap.getWidth();
            float py = pivotY * (float) h / bitmap.getHeight();
            canvas.save();
            canvas.translate(x, y);
            canvas.rotate(angle);
            // The destination starts at minus the scaled pivot, so the pivot sits on the rotation
            // origin.
            canvas.drawBitmap(bitmap, null, new RectF(-px, -py, w - px, h - py), paint);
            canvas.restore();
        }

        /** Draws cell frame of a horizontal strip of frameCount equal cells, anchored like drawImage. */
        public static void drawFrame(Canvas canvas, Paint paint, Bitmap strip, int x, int y, int frame, int frameCount, int anchor)
        {
            // A cell is the strip width divided by frameCount: a 300-wide strip with frameCount 5
            // has cells 60 wide, and frame 2 reads columns 120 to 180. frameCount must not be
            // zero, since the division would throw ArithmeticException.
            int w = strip.getWidth() / frameCount;
            int h = strip.getHeight();
            int l = left(x, w, anchor);
            int t = y - h / 2;
            canvas.drawBitmap(strip, new Rect(frame * w, 0, frame * w + w, h), new Rect(l, t, l + w, t + h), paint);
        }

        /**
         * Draws value in decimal from a horizontal strip of the ten digits 0-9, with spacing extra
         * pixels between digits; the anchor places the whole number.
         */
        public static void drawNumber(Canvas canvas, Paint paint, Bitmap digits, int value, int x, int y, int spacing, int anchor)
        {
            String text = String.valueOf(value);
            int w = digits.getWidth() / 10;
            int h = digits.getHeight();
            // The anchor uses the width of the whole number, with spacing only between digits: 3
            // digits 20 wide with spacing 2 give 3 * 22 - 2 = 64.
            int l = left(x, text.length() * (w + spacing) - spacing, anchor);
            int t = y - h / 2;
            for (int i = 0; i < text.length(); i++)
            {
                // The offset from '0' picks the cell, so digit 7 copies columns 7w to 8w of the
                // strip.
                int d = text.charAt(i) - '0';
                canvas.drawBitmap(digits, new Rect(d * w, 0, d * w + w, h), new Rect(l, t, l + w, t + h), paint);
                l += w + spacing;
            }
        }
    }

    /**
     * Holds no state; drawTextBox puts back the paint colour and the canvas clip it changes.
     */
    public static class TextDrawer
    {
        /**
         * Writes text word-wrapped into the box at (left, top) of size w x h, lines from the top
         * at the paint's text size, in colour rgb over a shadow in colour shadowRgb one pixel down
         * and right. Mode 0, the only one the game uses, starts each line at the left edge.
         */
        public static void drawTextBox(Canvas canvas, Paint paint, String text, int left, int top, int w, int h, int[] rgb, int[] shadowRgb, int mode)
        {
            // The caller's colour is saved and restored at the end, because both text passes
            // overwrite it.
            int color = paint.getColor();
            // The line step is the font's recommended spacing at the paint's current text size.
            float lineHeight = paint.getFontSpacing();
            List<String> lines = new ArrayList<String>();
            String line = "";
            // Splitting the trimmed text on runs of whitespace turns spaces and newlines alike
            // into single word breaks; empty text yields one empty word, and so one empty line.
            for (String word : text.trim().split("\\s+"))
            {
                String next = line.isEmpty() ? word : line + " " + word;
                // A line breaks only when it already holds a word, so a single word wider than w
                // stays whole on its own line and the clip cuts it. If "aa bb" measures 110
                // against w 100, "aa" ends a line and "bb" starts the next.
                if (!line.isEmpty() && paint.measureText(next) > w)
                {
                    lines.add(line);
                    next = word;
                }
                line = next;
            }
            lines.add(line);
            canvas.save();
            // The clip hides lines past the bottom of the box and the overflow of long words; the
            // save before it lets restore remove the clip.
            canvas.clipRect(left, top, left + w, top + h);
            // ascent is negative, so subtracting it puts the first baseline one ascent below top
            // and the glyph tops meet the box's top edge.
            float baseline = top - paint.ascent();
            for (String l : lines)
            {
                // Both colours take the paint's current alpha, so the text fades with it; the
                // shadow goes first so the main text covers it.
                paint.setColor(Color.argb(paint.getAlpha(), shadowRgb[0], shadowRgb[1], shadowRgb[2]));
                canvas.drawText(l, left + 1, baseline + 1, paint);
                paint.setColor(Color.argb(paint.getAlpha(), rgb[0], rgb[1], rgb[2]));
                canvas.drawText(l, left, baseline, paint);
                baseline += lineHeight;
            }
            canvas.restore();
            paint.setColor(color);
        }
    }

    public static class Geometry
    {
        /** Whether two rectangles, each its top-left corner and size, overlap. */
        public boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
        {
            // The strict comparisons treat rectangles that only share an edge as apart: (0, 0, 10,
            // 10) and (10, 0, 5, 5) do not overlap.
            return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
        }

        /** The points of the line from (x1, y1) to (x2, y2), one pixel apart along the longer axis, both ends included. */
        public int[][] linePoints(int x1, int y1, int x2, int y2)
        {
            // The step count is the larger axis distance, so (0, 0) to (4, 2) gives 5 points with
            // x 0 to 4 and y 0, 1, 1, 2, 2, since Math.round takes 0.5 up to 1 and 1.5 up to 2.
            int n = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
            int[][] points = new int[n + 1][2];
            for (int i = 0; i <= n; i++)
            {
                // The n == 0 case covers equal end points, giving one point without dividing by
                // zero.
                points[i][0] = n == 0 ? x1 : x1 + Math.round((x2 - x1) * (float) i / n);
                points[i][1] = n == 0 ? y1 : y1 + Math.round((y2 - y1) * (float) i / n);
            }
            return points;
        }
    }

    /**
     * The game loop: a thread that runs a frame of the view every 1000/fps ms while running is
     * true. The view starts it when it is attached.
     */
    public static class Loop
    {
        /** Settings kept for the game; this loop runs one update and one draw a frame on one thread. */
        public int speed = 1;
        public int quality = 1;
        public int threads = 1;

        /**
         * The thread that may keep looping; it is volatile, so runLoop sees stop() clear it
         * without taking the lock.
         */
        private volatile Thread thread;

        /** Starts the loop unless it runs already. */
        public synchronized void start()
        {
            // A live thread means the loop runs already, so repeated attaches do not start a
            // second loop.
            if (thread != null && thread.isAlive())
            {
                return;
            }
            // The thread passes itself to runLoop so that the loop can tell whether it is still
            // the current one after a stop or a restart.
            thread = new Thread("GameLoop")
            {
                @Override
                public void run()
                {
                    runLoop(this);
                }
            };
            thread.start();
        }

        /** Stops the loop; returns once the frame in progress has finished. */
        public void stop()
        {
            Thread t;
            // The field is taken and cleared under the lock and the join happens outside it,
            // because runLoop's last step needs the same lock to finish.
            synchronized (this)
            {
                t = thread;
                thread = null;
            }
            // Called from the loop's own thread, stop only clears the field, because a thread
            // joining itself would wait forever.
            if (t == null || t == Thread.currentThread())
            {
                return;
            }
            // An interrupt never cuts the wait short; it is remembered and set again afterwards so
            // the caller still sees it.
            boolean interrupted = false;
            while (t.isAlive())
            {
                try
                {
                    t.join();
                }
                catch (InterruptedException e)
                {
                    interrupted = true;
                }
            }
            if (interrupted)
            {
                Thread.currentThread().interrupt();
            }
        }

        private void runLoop(Thread self)
        {
            // Ends once stop() or a newer start() has replaced this thread, or when running turns
            // false; both are checked before every frame.
            while (thread == self && running)
            {
                long start = currentTime();
                // Reading the view once into a local keeps it from turning null between the test
                // and the call.
                CanvasView v = view;
                if (v != null)
                {
                    v.run();
                }
                // The wait fills the rest of the frame period: at fps 25 the period is 40 ms, so a
                // frame that took 15 ms sleeps 25 ms; an fps of zero or less counts as 1.
                long wait = 1000 / Math.max(1, fps) - (currentTime() - start);
                try
                {
                    // Sleeps at least 1 ms even after an overrun, so the thread always pauses
                    // between frames.
                    Thread.sleep(Math.max(1, wait));
                }
                catch (InterruptedException e)
                {
                    // An interrupt ends the loop without clearing thread; start() still works
                    // afterwards because it tests isAlive.
                    return;
                }
            }
            synchronized (this)
            {
                // The field is cleared only if it still names this thread, so a newer loop started
                // meanwhile is left alone.
                if (thread == self)
                {
                    thread = null;
                }
            }
        }
    }
}
