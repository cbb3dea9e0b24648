/*
 * Animates by wall-clock time at draw time. setAction picks the action and restarts it; each draw
 * counts the frameDelay periods since lastStep, advances frame that many steps and draws the
 * current image centred through ImageDrawer. The frame table comes from the loader given at
 * construction, and a set or action that loader lacks draws nothing. Nothing shows unless enabled
 * is true.
 */
package com.allinone.bftool.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.effect.EffectSetLoader;
import com.allinone.bftool.image.BitmapLoader;

/**
 * An animated sprite: the frames of action animType of set spriteType, centred at (posX, posY).
 * Drawing advances frame by frameStep every frameDelay ms; an action that does not loop holds its
 * last frame; image id 0 is an empty frame. Its sets come from EffectSetLoader; FrameSprite and anim.Sprite choose another loader.
 */
public class Sprite
{
    public int animType;
    public int frame;
    public int posX;
    public int posY;
    public boolean enabled;
    public int spriteType;
    public int frameDelay = 100;
    public int frameStep = 1;
    /** The action the game last applied; the game keeps it for itself. */
    public int savedAction;

    private final SetLoader source;
    private boolean loop;
    private boolean started;
    private long lastStep;

    public Sprite()
    {
        this(EffectSetLoader.instance);
    }

    protected Sprite(SetLoader source)
    {
        this.source = source;
    }

    /** Plays action from frame 0, unless it is already the action playing. */
    public void setAction(int action, boolean loop)
    {
        this.loop = loop;
        // Repeating the action already playing keeps its frame and timing, so the call can be made
        // every frame; the loop flag is still updated.
        if (started && action == animType)
        {
            return;
        }
        started = true;
        animType = action;
        frame = 0;
        lastStep = GameUtil.currentTime();
    }

    public void draw(Canvas canvas, Paint paint)
    {
        if (!enabled)
        {
            return;
        }
        int[] frames = source.frames(spriteType, animType);
        if (frames == null || frames.length == 0)
        {
            return;
        }
        long now = GameUtil.currentTime();
        // A sprite drawn before any setAction starts its clock on the first draw.
        if (lastStep == 0)
        {
            lastStep = now;
        }
        if (frameDelay > 0 && now - lastStep >= frameDelay)
        {
            // Only whole periods count, and lastStep moves by exactly those, so the rest carries
            // over: with frameDelay 100 and 250 ms elapsed, frame moves 2 steps and 50 ms remain.
            long steps = (now - lastStep) / frameDelay;
            frame += (int) steps * frameStep;
            lastStep += steps * frameDelay;
        }
        if (frame >= frames.length)
        {
            // A looping action wraps, so frame 7 of a 5-frame action becomes 2; otherwise the
            // sprite stops on the last frame.
            frame = loop ? frame % frames.length : frames.length - 1;
        }
        // A negative frameStep can push frame below zero, and this pins it at the first frame.
        if (frame < 0)
        {
            frame = 0;
        }
        if (frames[frame] != 0)
        {
            // Anchor 0 centres the image on (posX, posY).
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(frames[frame]), posX, posY, 0);
        }
    }
}
