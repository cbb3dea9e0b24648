/*
 * Drives several animated menu scenes, each built from integer position, velocity and acceleration
 * fields stepped once per frame. Each scene has a reset method that seeds its fields, and a draw
 * method that only reads them; most scenes also have a separate per-frame update that walks a
 * small state machine. The exceptions are drawScroll and drawShakingIcon, which advance their own
 * state while drawing, so their speed follows the draw rate. All scenes share one instance and its
 * fields; the title intro's velocity and acceleration are reused across its three stages.
 */
package com.bf.config;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.display.ScreenInfo;
import com.allinone.bftool.image.BitmapLoader;
import com.bf.game.BFFAActivity;
import com.bf.data.ImageTable;
import com.bf.storage.prefs.GameSettings;
import com.bf.screen.IdleSprite;

public class MenuScreen
{

    /**
     * Screen size is copied into int fields once here, so later changes to ScreenInfo are not seen
     * by this object.
     */
    public MenuScreen()
    {
        // Turning points for titleY in stepAnimation: fall past 50, rise above -50, then settle at
        // 0.
        offsets = (new int[] {
            50, -50, 0
        });
        clipRect = new int[4];
        itemAlphas = new int[3];
        itemVelocities = new int[3];
        dropTarget = 55;
        sweepAccel = 1;
        sweepSteps = 20;
        sweepDelayMs = 1000;
        waveAccel = 2;
        sliceOffsets = new int[10];
        sliceVelocities = new int[sliceOffsets.length];
        waveMax = 80;
        waveTarget = 80;
        slideAccel = 1;
        // The static initializer assigns the same object; constructing another MenuScreen would
        // replace the shared instance.
        instance = this;
        screenWidth = ScreenInfo.width;
        screenHeight = ScreenInfo.height;
    }

    /**
     * Restarts a burst of five 7/-7/0 swings; shakeEnabled starts false, so no shake happens
     * before the first reset.
     */
    private void resetShake()
    {
        shakeOffset = 0;
        shakePhase = 0;
        shakeEnabled = true;
        shakeRepeats = 5;
    }

    /**
     * Advances the title intro by one frame and must follow setup. State 0 bounces the title,
     * state 1 reveals the strips, state 2 slides the side images in, and state 3 matches no case,
     * so the intro stays finished.
     */
    public void stepAnimation()
    {
        switch(state)
        {
        case 0:
            switch(subState)
            {
            case 0:
                velocity += acceleration;
                titleY += velocity;
                if(titleY > offsets[0])
                    subState++;
                break;

            // Velocity is still positive from the fall, so subtracting it moves the title up while
            // it slows.
            case 1:
                velocity -= acceleration;
                titleY -= velocity;
                if(titleY < offsets[1])
                    subState++;
                break;

            // The carried-over velocity is now added, so the title reverses direction at once
            // instead of easing out.
            case 2:
                velocity += acceleration;
                titleY += velocity;
                if(titleY > offsets[2])
                {
                    subState++;
                    state++;
                    velocity = 0;
                    // Snaps to the resting spot and sets the acceleration used by the strip fade.
                    titleY = offsets[2];
                    acceleration = 2;
                    return;
                }
                break;
            }
            break;

        case 1:
            // Velocity grows 2, 4, 6, …, so alpha runs 253, 249, 243, …; after n calls it is 255 -
            // n(n+1), and the 21st call (255 - 462) passes -200.
            velocity += acceleration;
            alpha -= velocity;
            // Stops at -stripCount*10 (-200 for 20 strips), below the -190 the last strip needs for
            // full opacity, so every strip ends opaque.
            if(alpha < -stripCount * 10)
            {
                alpha = -stripCount * 10;
                state++;
                velocity = 0;
                acceleration = 4;
            }
            break;

        // slideOffset starts at -260 and grows by 4, 12, 24, …, i.e. 2n(n+1), so it reaches 0 on
        // the 11th call (264).
        case 2:
            velocity += acceleration;
            slideOffset += velocity;
            if(slideOffset >= 0)
            {
                slideOffset = 0;
                state++;
            }
            break;
        }
    }

    /**
     * Must run before stepAnimation and drawTitle. Language codes other than 0, 1 and 2 keep the
     * +9 padding set on the line before the switch.
     */
    public void setup(int imageId)
    {
        this.imageId = imageId;
        itemHeight = BitmapLoader.getBitmap(6).getHeight();
        itemWidth = BitmapLoader.getBitmap(imageId).getWidth() + 9;
        switch(BFFAActivity.instance.languageCode) {
            case 0:
                itemWidth = BitmapLoader.getBitmap(imageId).getWidth() + 9;
                break;
            case 1:
                itemWidth = BitmapLoader.getBitmap(imageId).getWidth() + 4;
                break;
            case 2:
                itemWidth = BitmapLoader.getBitmap(imageId).getWidth() + 10;
                break;
        }
        acceleration = 4;
        velocity = 0;
        // Starts the title its own height above its resting position, so it falls into view.
        titleY = -itemHeight;
        state = 0;
        counter = 0;
        slideOffset = -260;
        stripCount = 20;
        alpha = 255;
        subState = 0;
    }

    public void drawTitle(Canvas canvas, Paint paint)
    {
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(1), screenWidth / 2, screenHeight / 2, 0);
        GameUtil.ImageDrawer.drawImage(canvas,  paint, BitmapLoader.getBitmap(6), screenWidth / 2, (screenHeight / 2 + titleY) - 6, 0);
        // Reveal the image in vertical strips, each strip with its own alpha
        for(int i = 0; i < stripCount; i++)
        {
            // With alpha 255 every strip clamps to 0; when alpha is 0, strip 0 is opaque and strip
            // 5 sits at 205, so the reveal runs from left to right.
            int stripAlpha = 255 - (alpha + i * 10);
            if(stripAlpha >= 255)
                stripAlpha = 255;
            if(stripAlpha < 0)
                stripAlpha = 0;
            // Alpha is put back after each strip so that later draws sharing this Paint stay
            // opaque.
            paint.setAlpha(stripAlpha);
            canvas.save();
            // Each strip is itemWidth/stripCount wide and starts itemWidth*i/stripCount from the
            // image's left edge, both floored. The vertical clip 100-300 spans the image drawn
            // centred at y 200.
            canvas.clipRect(screenWidth / 2 - itemWidth / 2 + (itemWidth * i) / stripCount, 100, screenWidth / 2 - itemWidth / 2 + (itemWidth * i) / stripCount + itemWidth / stripCount, 300);
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(imageId), screenWidth / 2, 200, 0);
            canvas.restore();
            paint.setAlpha(255);
        }

        // The two side images rest at x 142 and 653 once slideOffset is 0; the opposite signs move
        // them in from both sides.
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][1]), 142 + slideOffset, 415, 0);
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][2]), 653 - slideOffset, 415, 0);
    }

    /**
     * Draws with the current offset before advancing it, so each new offset shows on the next
     * call. Shake state is shared by every caller of this method.
     */
    public void drawShakingIcon(Canvas canvas, Paint paint, int x, int y, int promptDone)
    {
        if(promptDone == 0)
        {
            GameUtil.ImageDrawer.drawRotated(canvas, paint, BitmapLoader.getBitmap(94), BitmapLoader.getBitmap(94).getWidth() / 2, BitmapLoader.getBitmap(94).getHeight() / 2, shakeOffset, x, y);
            // lastShakeTime starts at 0, and a new burst begins each time 5000 ms have passed
            // since the last one.
            if(GameUtil.currentTime() - lastShakeTime >= 5000L)
            {
                lastShakeTime = GameUtil.currentTime();
                resetShake();
            }
            if(shakeEnabled)
                switch(shakePhase)
                {
                case 0:
                    shakeOffset = 7;
                    shakePhase++;
                    break;

                case 1:
                    shakeOffset = -7;
                    shakePhase++;
                    break;

                case 2:
                    shakeOffset = 0;
                    shakeRepeats--;
                    // After five cycles (15 calls) the phase becomes 3, which matches no case, so
                    // the icon rests at 0 until the next reset.
                    if(shakeRepeats <= 0)
                    {
                        shakePhase++;
                        shakeOffset = 0;
                    } else
                    {
                        shakePhase = 0;
                    }
                    break;
                }
        }
    }

    /**
     * page picks the content: 0 draws the sprite and 1 a fixed image. Any other page draws
     * neither.
     */
    public void drawButtons(Canvas canvas, Paint paint, int option, int page, IdleSprite sprite, int gameType)
    {
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][15]), screenWidth / 2, screenHeight / 2 - 35, 0);
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][14]), 545, 370, 0);
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(83), 545, 370, 0);
        if(option == 1)
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(85), 155, 372, 0);
        // The else belongs to the inner if. With gameType != 0 no arrow is drawn; page 1 draws the
        // arrow on the left through drawImageTransformed.
        if(gameType == 0)
            if(page == 0)
                GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(82), screenWidth / 2 + 220, screenHeight / 2, 0);
            else
                GameUtil.ImageDrawer.drawImageTransformed(canvas, paint, BitmapLoader.getBitmap(82), screenWidth / 2 - 220, screenHeight / 2, 0, 2);
        switch(page)
        {
        default:
            break;

        case 0:
            sprite.draw(canvas, paint);
            break;

        case 1:
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][13]), screenWidth / 2, screenHeight / 2 - 20, 0);
            break;
        }
    }

    /**
     * Seeds the menu fade-in: the background is enlarged by 200 px, centred vertically, and all
     * items start transparent.
     */
    public void initSlide()
    {
        bgWidth = BitmapLoader.getBitmap(57).getWidth();
        bgHeight = BitmapLoader.getBitmap(57).getHeight();
        fadeAccel = 5;
        fadeVelocity = 0;
        for(int i = 0; i < itemAlphas.length; i++)
        {
            itemAlphas[i] = 0;
            itemVelocities[i] = 0;
        }

        bgExtraSize = 200;
        dropY = screenHeight / 2;
        fadeState = 0;
        spareCounter = 0;
    }

    /**
     * clipRect holds left, top, right and bottom, spanning the scroll image's width around the
     * centre. scrollY puts the image's top edge on the clip bottom, so it starts hidden.
     */
    public void initScroll(int mode)
    {
        scrollImageWidth = BitmapLoader.getBitmap(31).getWidth();
        scrollImageHeight = BitmapLoader.getBitmap(31).getHeight();
        clipRect[0] = (screenWidth - scrollImageWidth) / 2;
        clipRect[1] = 50;
        clipRect[2] = (screenWidth + scrollImageWidth) / 2;
        clipRect[3] = 420;
        this.mode = mode;
        scrollY = clipRect[3] + scrollImageHeight / 2;
        scrollSpeed = 1;
    }

    /**
     * In modes 0 and 2 every call moves the image up by scrollSpeed. mode must be a valid index
     * into fadeLevelsA and fadeLevelsB.
     */
    public void drawScroll(Canvas canvas, Paint paint)
    {
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(1), screenWidth / 2, screenHeight / 2, 0);
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(28), screenWidth / 2, screenHeight / 2, 0);
        switch(mode)
        {
        case 0:
        case 2:
            canvas.save();
            canvas.clipRect(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
            GameUtil.ImageDrawer.drawImage(canvas, paint , BitmapLoader.getBitmap(31), screenWidth / 2, scrollY, 0);
            canvas.restore();
            scrollY -= scrollSpeed;
            // Wraps once the image's bottom edge reaches the clip top, i.e. it is fully gone. One
            // loop travels 370 + height px, at 1 px per call.
            if(scrollY <= clipRect[1] - scrollImageHeight / 2)
            {
                scrollY = clipRect[3] + scrollImageHeight / 2;
            }
            break;

        case 1:
            GameUtil.TextDrawer.drawTextBox(canvas, paint, " ", clipRect[0], clipRect[1], clipRect[2] - clipRect[0], clipRect[3] - clipRect[1], GameConfig.amberColor, GameConfig.defaultVector, 0);
            break;

        default:
            break;
        }
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(GameConfig.fadeLevelsA[mode]), screenWidth / 2, 42, 0);
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(GameConfig.fadeLevelsB[mode]), 652, 398, 0);
    }

    /**
     * Stage 0 shrinks the enlargement by 5, 15, 30, …, reaching 225 ≥ 200 on the 9th call, then
     * clamps to 0. Stage 1 raises dropY to 55 the same way, and stage 2 fades the items in.
     */
    public void updateFadeIn()
    {
        switch (fadeState)
        {
        case 0:
            fadeVelocity += fadeAccel;
            bgExtraSize -= fadeVelocity;
            if(bgExtraSize <= 0)
            {
                bgExtraSize = 0;
                fadeVelocity = 0;
                fadeState++;
                return;
            }
            break;

        case 1:
            fadeVelocity += fadeAccel;
            dropY -= fadeVelocity;
            if(dropY <= dropTarget)
            {
                dropY = dropTarget;
                fadeState++;
                fadeVelocity = 0;
                return;
            }
            break;

        case 2:
            // Item i moves only once item i-1 is above 150. Item 0 is updated earlier in the same
            // loop, so item 1 starts on the very call item 0 reaches 180 (5, 15, 30, 50, 75, 105,
            // 140, 180 — the 8th call).
            for(int i = 0; i < itemAlphas.length; i++)
                if(i == 0)
                {
                    itemVelocities[i] += fadeAccel;
                    itemAlphas[i] += itemVelocities[i];
                } else
                if(itemAlphas[i - 1] > 150)
                {
                    itemVelocities[i] += fadeAccel;
                    itemAlphas[i] += itemVelocities[i];
                }

            // Velocities keep growing in stage 2, so alphas have to be clamped on every call.
            for(int j = 0; j < itemAlphas.length; j++)
                if(itemAlphas[j] >= 255)
                    itemAlphas[j] = 255;

            break;
        }
    }

    /**
     * The three entries sit 90 px apart, at y 175, 265 and 355.
     */
    public void drawMenuItems(Canvas canvas, Paint paint)
    {
        // The background is enlarged by bgExtraSize in both directions and centred on
        // (screenWidth/2 - 100, dropY).
        GameUtil.ImageDrawer.drawScaled(canvas, paint, BitmapLoader.getBitmap(57),  screenWidth / 2 - 100 - (bgWidth + bgExtraSize) / 2, dropY - (bgHeight + bgExtraSize) / 2, bgWidth + bgExtraSize, bgHeight + bgExtraSize);
        // Entries fade in one after another, each with its own alpha
        for(int j = 0; j < 3; j++)
        {
            paint.setAlpha(itemAlphas[j]);
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(GameConfig.pageLayouts[BFFAActivity.instance.languageCode][j]), screenWidth / 2 - 100, j * 90 + 175, 0);
            paint.setAlpha(255);
        }

        drawShakingIcon(canvas, paint, 510, 80, GameSettings.getFirstPromptDone());
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(18), 93, 280, 0);
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(18), 93, 360, 0);
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(42), 93, 280, 0);
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(40), 93, 360, 0);
        // Image 80 is laid over the first button while ImageTable is not both loaded and ready.
        if(!ImageTable.loaded || !ImageTable.ready)
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(80), 93, 280, 0);
    }

    /**
     * lastSweepTime is set to now, so the first fade waits sweepDelayMs.
     */
    public void initSweep()
    {
        sweepMaxWidth = 253;
        sweepHeight = 71;
        sweepVelocity = 0;
        sweepWidthVelocity = 0;
        sweepPhase = 0;
        sweepDelay = 0;
        fadeOffset = 0;
        sweepStripWidth = BitmapLoader.getBitmap(56).getWidth() + 12;
        sweepWidth = 0;
        lastSweepTime = GameUtil.currentTime();
    }

    public void drawSweep(Canvas canvas, Paint paint)
    {
        for(int i = 0; i < sweepSteps; i++)
        {
            int stripAlpha = 0;
            switch(sweepPhase)
            {
            case 0:
                // At fadeOffset 0 every strip is opaque. Lower strips fade first, and strip i
                // becomes transparent at fadeOffset ≤ -255 - 10i.
                stripAlpha = 255 + fadeOffset + i * 10;
                if(stripAlpha >= 255)
                    stripAlpha = 255;
                break;

            case 1:
                // This reverses the fade: at fadeOffset 255 every strip is 0, and strips become
                // opaque from left to right as fadeOffset falls.
                stripAlpha = 255 - (fadeOffset + i * 10);
                if(stripAlpha >= 255)
                    stripAlpha = 255;
                break;
            }
            if(stripAlpha < 0)
                stripAlpha = 0;
            paint.setAlpha(stripAlpha);
            canvas.save();
            canvas.clipRect(screenWidth / 2 - 100 - sweepStripWidth / 2 + (sweepStripWidth * i) / sweepSteps, 0, screenWidth / 2 - 100 - sweepStripWidth / 2 + (sweepStripWidth * i) / sweepSteps + sweepStripWidth / sweepSteps, 200);
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(56), screenWidth / 2 - 100, 100, 0);
            canvas.restore();
            paint.setAlpha(255);
        }


        // The shaking icon appears here only from level 3, and uses the second prompt flag.
        if(GameSettings.getLevel() >= 3)
            drawShakingIcon(canvas, paint, 495, 155, GameSettings.getSecondPromptDone());
        // The width is sweepWidth but the height is fixed at 71, so both images stretch out
        // sideways from the centre line.
        GameUtil.ImageDrawer.drawScaled(canvas, paint, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][7]), screenWidth / 2 - 100 - sweepWidth / 2, 230 - sweepHeight / 2, sweepWidth, sweepHeight);
        GameUtil.ImageDrawer.drawScaled(canvas, paint, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][8]), screenWidth / 2 - 100 - sweepWidth / 2, 330 - sweepHeight / 2, sweepWidth, sweepHeight);
    }

    /**
     * Phase 0 ends below -455, past the -445 that strip 19 needs, so every strip is transparent;
     * the jump to 255 keeps them all at 0. Phase 1 ends at ≤ -200 with all strips opaque;
     * resetting to 0 matches that, and the timer reset gives a 1000 ms pause.
     */
    public void updateSweep()
    {
        if(GameUtil.currentTime() - lastSweepTime >= sweepDelayMs)
            switch(sweepPhase)
            {
            case 0:
                sweepVelocity += sweepAccel;
                fadeOffset -= sweepVelocity;
                if(fadeOffset < -255 - sweepSteps * 10)
                {
                    sweepVelocity = 0;
                    sweepPhase++;
                    fadeOffset = 255;
                }
                break;

            case 1:
                sweepVelocity += sweepAccel;
                fadeOffset -= sweepVelocity;
                if(fadeOffset <= -sweepSteps * 10)
                {
                    sweepVelocity = 0;
                    sweepPhase = 0;
                    fadeOffset = 0;
                    lastSweepTime = GameUtil.currentTime();
                }
                break;

            default:
                break;
            }
        // The width grows with its own velocity, so the fade above starts from 0 after the pause.
        sweepWidthVelocity += sweepAccel;
        // The width runs 1, 3, 6, … and hits exactly 253 on the 22nd call; it keeps growing during
        // the pause as well.
        sweepWidth += sweepWidthVelocity;
        if(sweepWidth >= sweepMaxWidth)
            sweepWidth = sweepMaxWidth;
    }

    /**
     * Each of the ten bands shows its own tenth of image 58, centred on that band's sliceOffsets
     * value. When all offsets are equal, the bands join into the whole image.
     */
    public void drawWobble(Canvas canvas, Paint paint)
    {
        for(int i = 0; i < sliceOffsets.length; i++)
        {
            canvas.save();
            canvas.clipRect(0, sliceOffsets[i] - sliceHeight / 2 + (sliceHeight * i) / sliceOffsets.length, screenWidth, sliceOffsets[i] - sliceHeight / 2 + (sliceHeight * i) / sliceOffsets.length + sliceHeight / sliceOffsets.length);
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(58), screenWidth / 2 - 100, sliceOffsets[i], 0);
            canvas.restore();
        }

        // Each image is enlarged by waveOffset in both dimensions and stays centred on y 230 (and
        // y 330 on the next line).
        GameUtil.ImageDrawer.drawScaled(canvas, paint, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][10]), screenWidth / 2 - 100 - (BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][10]).getWidth() + waveOffset) / 2, 230 - (BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][10]).getHeight() + waveOffset) / 2, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][10]).getWidth() + waveOffset, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][10]).getHeight() + waveOffset);
        GameUtil.ImageDrawer.drawScaled(canvas, paint, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][8]), screenWidth / 2 - 100 - (BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][8]).getWidth() + waveOffset) / 2, 330 - (BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][8]).getHeight() + waveOffset) / 2, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][8]).getWidth() + waveOffset, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][8]).getHeight() + waveOffset);
    }

    /**
     * All slices start at 10 and at rest, so the image begins whole.
     */
    public void initWave()
    {
        sliceHeight = BitmapLoader.getBitmap(58).getHeight();
        wavePhase = 0;
        waveVelocity = 0;
        waveOffset = 0;
        for(int i = 0; i < sliceOffsets.length; i++)
        {
            sliceOffsets[i] = 10;
            sliceVelocities[i] = 0;
        }

    }

    public void drawBanner(Canvas canvas, Paint paint)
    {
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(1), screenWidth / 2, screenHeight / 2, 0);
        // The height is logoGrowth and the width scales with it, keeping the logo's aspect ratio;
        // at logoGrowth 0 nothing is visible.
        GameUtil.ImageDrawer.drawRotatedScaled(canvas, paint, BitmapLoader.getBitmap(107), logoWidth / 2, logoHeight / 2, logoAngle, screenWidth / 2, 170, (logoWidth * logoGrowth) / logoHeight, logoGrowth);
        GameUtil.ImageDrawer.drawFrame(canvas, paint, BitmapLoader.getBitmap(19), iconX, 390, 0, 2, 4);
        // The second icon mirrors the first across the screen, so both meet at the centre when
        // iconX reaches screenWidth / 2.
        GameUtil.ImageDrawer.drawFrame(canvas, paint, BitmapLoader.getBitmap(19), screenWidth - iconX, 390, 1, 2, 3);
    }

    public void updateWave()
    {
        switch(wavePhase)
        {
        case 0:
            for(int i = 0; i < sliceOffsets.length; i++)
            {
                switch(i)
                {
                default:
                    // Slice i starts once slice i-1's velocity reaches 8, which takes four calls.
                    // So slice i starts on call 3i+1, and from 10 it hits 80 after 8 calls (2 + 4
                    // + … + 16 = 72).
                    if(sliceVelocities[i - 1] >= waveAccel * 4)
                    {
                        sliceVelocities[i] += waveAccel;
                        sliceOffsets[i] += sliceVelocities[i];
                    }
                    break;

                case 0:
                    sliceVelocities[i] += waveAccel;
                    sliceOffsets[i] += sliceVelocities[i];
                    break;
                }
                if(sliceOffsets[i] >= waveMax)
                    sliceOffsets[i] = waveMax;
                // This is checked inside the loop, but it only becomes true after slice 9 is
                // updated in the last iteration, so the phase advances once, on call 35.
                if(sliceOffsets[sliceOffsets.length - 1] >= waveMax)
                    wavePhase++;
            }

            break;

        case 1:
            // waveOffset runs 2, 6, 12, … and stops at 90 on the 9th call, with velocity 18; it is
            // not clamped, so it overshoots 80.
            waveVelocity += waveAccel;
            waveOffset += waveVelocity;
            if(waveOffset >= waveTarget)
            {
                wavePhase++;
                return;
            }
            break;

        case 2:
            // The shrink runs 72, 56, 42, 30, 20, 12, 6, 2, 0. Velocity never drops below
            // waveAccel, so the offset cannot stall above 0.
            waveOffset -= waveVelocity;
            if(waveVelocity > waveAccel)
                waveVelocity -= waveAccel;
            if(waveOffset <= 0)
            {
                waveOffset = 0;
                wavePhase++;
            }
            break;
        }
    }

    public void drawBlank(Canvas canvas, Paint paint)
    {
    }

    /**
     * slideAccel is reset because updateSlideIn raises it to 10 for the icon stage.
     */
    public void initSlideIn()
    {
        logoWidth = BitmapLoader.getBitmap(107).getWidth();
        logoHeight = BitmapLoader.getBitmap(107).getHeight();
        slideVelocity = 0;
        slideState = 0;
        logoAngle = 0;
        logoGrowth = 0;
        iconX = -50;
        slideAccel = 1;
    }

    /**
     * Stage 0 grows the logo by 1, 3, 6, … and spins it by velocity + 20 per call. When it reaches
     * full height, the angle returns to 0 so the logo ends upright. Stage 1 then slides the icons
     * in from -50 with steps of 10, 30, 60, …
     */
    public void updateSlideIn()
    {
        switch(slideState)
        {
        case 0:
            slideVelocity += slideAccel;
            logoAngle += slideVelocity + 20;
            logoGrowth += slideVelocity;
            if(logoGrowth >= logoHeight)
            {
                logoGrowth = logoHeight;
                slideVelocity = 0;
                logoAngle = 0;
                slideState++;
                slideAccel = 10;
            }
            break;

        case 1:
            slideVelocity += slideAccel;
            iconX += slideVelocity;
            if(iconX >= screenWidth / 2)
            {
                iconX = screenWidth / 2;
                slideState++;
            }
            break;
        }
    }

    public void onRecycle()
    {
    }

    public static MenuScreen instance = new MenuScreen();
    private int titleY;
    private int velocity;
    private int acceleration;
    private int counter;
    private int itemWidth;
    private int itemHeight;
    private int imageId;
    /**
     * The strip-reveal offset: 255 leaves every strip transparent, and it falls to -200 by the
     * end.
     */
    private int alpha;
    private int stripCount;
    private int subState;
    private int[] offsets;
    private int state;
    private int[] clipRect;
    private int mode;
    private int bgWidth;
    private int bgHeight;
    private int bgExtraSize;
    private int dropY;
    private int[] itemAlphas;
    private int[] itemVelocities;
    private int fadeState;
    private int fadeAccel;
    private int fadeVelocity;
    private int dropTarget;
    private int spareCounter;
    private int sweepAccel;
    private int sweepVelocity;
    private int sweepWidthVelocity;
    private int scrollY;
    private int scrollSpeed;
    private int sweepWidth;
    private int sweepMaxWidth;
    private int scrollImageHeight;
    private int sweepHeight;
    private int fadeOffset;
    private int sweepStripWidth;
    private int scrollImageWidth;
    private int sweepDelay;
    private int sweepSteps;
    private int sweepDelayMs;
    private long lastSweepTime;
    private int sweepPhase;
    private int waveVelocity;
    private int waveAccel;
    private int sliceHeight;
    private int waveOffset;
    /**
     * The centre y of each wobble band, stepped independently from 10 up to waveMax.
     */
    private int[] sliceOffsets;
    private int[] sliceVelocities;
    private int waveMax;
    private int waveTarget;
    private int logoAngle;
    private int logoGrowth;
    private int iconX;
    private int logoWidth;
    private int logoHeight;
    private int slideOffset;
    private int slideVelocity;
    private int slideState;
    private int slideAccel;
    private int wavePhase;
    private int shakeOffset;
    private int shakePhase;
    private long lastShakeTime;
    private boolean shakeEnabled;
    private int shakeRepeats;
    private int screenWidth;
    private int screenHeight;
}
