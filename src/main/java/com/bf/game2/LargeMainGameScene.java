/*
 * Drives a loading bar from two counters, then hands control on. The constructor loads bitmaps 3,
 * 4, 5 and one label per language into the first BitmapLoader list and bitmap 1 into the second,
 * measures the bar and sets the static state to 0. Each update raises targetProgress: in throttled
 * steps while BFFAActivity.instance.busy, and straight to 100 once it is not. Each draw moves
 * displayProgress toward that target and clips the bar to that share. When displayProgress is 100
 * and work is done, update calls the activity's refresh for state 1, 2 or 3, and for 3 also
 * restarts the music through hide().
 */
package com.bf.game2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.image.BitmapLoader;
import com.bf.game.BFFAActivity;
import com.bf.game.GameScene;
import com.bf.audio.MusicPlayer;
import com.bf.config.GameConfig;
import com.bf.data.ImageTable;

import java.util.ArrayList;

/**
 * Loading screen of the wide (800x480) display, the twin of LoadingCanvas: the bar eases toward
 * targetProgress, and what runs when it completes depends on the static state. Bitmap 1 is loaded
 * here and never released, since the wide menu scenes draw it too.
 */
public class LargeMainGameScene extends GameScene {
    // Class members
    public final String canvasName = "LargeMainGameScene";
    
    // Instance fields
    private int targetProgress = 0;
    private int displayProgress = 0;
    private int progressBarWidth;
    private int maxProgress = 100;
    
    // Timing
    private long now;
    private long lastTick;
    /**
     * lastTick starts at 0, so the first busy update passes the 1500 ms check at once and adds a
     * step immediately.
     */
    private int intervalMs = 1500;
    
    private int[] frameIds = new int[] {
        3,
        4,
        5,
    };
    private int[] backgroundIds = new int[] {
        1,
    };
    /**
     * The row is chosen by BFFAActivity.instance.languageCode, so a code outside 0 to 2 throws in
     * loadResources.
     */
    private int[][] labelIds = new int[][] {
        {
            2,
        },
        {
            402,
        },
        {
            602,
        },
    };
    private ArrayList resourceList = new ArrayList();
    private ArrayList extraList = new ArrayList();
    
    // Target: 1 sound prompt, 2 menu, 3 game
    public static int state = 0;
    
    // Constructor
    public LargeMainGameScene() {
        // Order matters: measureBar reads bitmap 4 from BitmapLoader, and that bitmap is only
        // there after loadResources has run.
        loadResources();
        measureBar();
        
        // No case handles 0, so the bar can fill without anything following until other code sets
        // state to 1, 2 or 3.
        state = 0;
    }
    
    // Measure the progress bar width (bitmap 4)
    private void measureBar() {
        progressBarWidth = BitmapLoader.getBitmap(4).getWidth();
    }
    
    // Reset progress
    private void resetProgress() {
        targetProgress = 0;
        displayProgress = 0;
    }
    
    private void updateProgress() {
        // Check for completion
        if(!BFFAActivity.instance.busy && displayProgress == maxProgress) {
            switch(state) {
                case 1: {
                    BFFAActivity.instance.refreshMenu();
                } break;
                case 2: {
                    BFFAActivity.instance.refreshShop();
                } break;
                case 3: {
                    BFFAActivity.instance.refreshOptions();
                    hide();
                } break;
            }
        }
        if(!BFFAActivity.instance.busy) {
            // Once work is done the target jumps to 100, and draw() catches up at 5 per frame.
            targetProgress = maxProgress;
        }
        else {
            // While busy the target stops above 90; only the end of work lets it reach 100.
            if(targetProgress > (maxProgress - 10)) {
                return;
            }
            // There is at most one step per intervalMs. With steps of 9 the target goes 9, 18, …
            // 90, then 99 on the eleventh step, about 15 seconds after the first, and the cap
            // holds it there.
            now = System.currentTimeMillis();
            if (now - lastTick < intervalMs) {
                return;
            }
            lastTick = now;
            targetProgress += 9 + GameUtil.random(2);
        }
    }
    
    // Load resources
    private void loadResources() {
        resourceList.clear();
        extraList.clear();
        
        for(int i : frameIds) {
            resourceList.add(new Integer(i));
        }
        for(int i : backgroundIds) {
            extraList.add(new Integer(i));
        }
        
        for(int i : labelIds[BFFAActivity.instance.languageCode]) {
            resourceList.add(new Integer(i));
        }
        
        BitmapLoader.load(resourceList, extraList);
    }
    
    // Draw
    @Override
    public void draw(Canvas canvas, Paint p) {
        // Print progress
        p.setColor(Color.GREEN);
        canvas.drawText(String.valueOf(displayProgress), 50, 40, p);
        
        // Go to next value, 5 per frame once work is done
        if(displayProgress < targetProgress) {
            // Example with target 100: display 93 goes to 98, then the gap of 2 takes single steps
            // to 99 and 100. While the target is under 100, display always moves by 1.
            if((targetProgress - displayProgress) >= 5 && targetProgress == maxProgress) {
                displayProgress += 5;
            }
            else {
                ++displayProgress;
            }
        }
        
        // Anchor 0 centres each bitmap on the given point.
        GameUtil.ImageDrawer.drawImage(canvas, p, BitmapLoader.getBitmap(1),
            (screenWidth / 2), (screenHeight / 2), 0);
        GameUtil.ImageDrawer.drawImage(canvas, p, BitmapLoader.getBitmap(3),
            (screenWidth / 2), (screenHeight / 2) - 60, 0);
        GameUtil.ImageDrawer.drawImage(canvas, p, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][20]),
            (screenWidth / 2), (screenHeight / 2) - 150, 0);
        
        // Loading bar, clipped to progressBarWidth * displayProgress / 100
        canvas.save();
        // The width multiplies before dividing. For a 400-pixel bar at 37 it is 14800 / 100 = 148
        // pixels. The clip reaches 200 pixels below the centre line, which covers the bar drawn at
        // +110.
        canvas.clipRect((screenWidth / 2) - (progressBarWidth / 2),
            screenHeight / 2,
            ((screenWidth / 2) - (progressBarWidth / 2)) + ((progressBarWidth * displayProgress) / 100),
            (screenHeight / 2) + 200);
        GameUtil.ImageDrawer.drawImage(canvas, p, BitmapLoader.getBitmap(4),
            (screenWidth / 2), (screenHeight / 2) + 110, 0);
        canvas.restore();
        
        GameUtil.ImageDrawer.drawImage(canvas, p, BitmapLoader.getBitmap(5),
            (screenWidth / 2) + 250, screenHeight - 40, 0);
    }
    
    // Enter frame
    @Override
    public void update() {
        updateProgress();
    }
    
    @Override
    public int getSelection() {
        return state;
    }
    
    @Override
    public void onPause() {
        // Clearing both counters makes a resumed scene start the bar again from 0.
        resetProgress();
        super.onPause();
    }
    
    @Override
    public void hide() {
        // Restarts the music when sound is on, so the track follows the new state.
        if(ImageTable.loaded) {
            ImageTable.loaded = false;
            ImageTable.ready = false;
            MusicPlayer.instance.stopMusic();
            MusicPlayer.instance.stopSounds();
            MusicPlayer.instance.release();
            
            // Reload
            ImageTable.loaded = true;
            ImageTable.ready = true;
            MusicPlayer.instance.loadResources();
            MusicPlayer.instance.playMusic();
        }
    }
}
