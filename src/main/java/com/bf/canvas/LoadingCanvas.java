/*
 * Draws a loading screen whose bar fills toward a target value that rises while
 * BFFAActivity.instance.busy is set and jumps to 100 once busy clears. update raises
 * targetProgress by 9 plus GameUtil.random(2) at most once every 1500 ms, stopping near the top
 * while busy. draw moves displayProgress toward the target by one or five points per frame and
 * clips the bar bitmap to that percentage. When busy is false and displayProgress reaches 100, the
 * static state picks which BFFAActivity refresh runs. The constructor loads the bitmaps and then
 * measures the bar, so bitmap 204 must be loadable at that point.
 */
package com.bf.canvas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.image.BitmapLoader;
import com.bf.game.BFFAActivity;
import com.bf.game.GameScene;
import com.bf.audio.MusicPlayer;
import com.bf.config2.ResourceTable;
import com.bf.data.ImageTable;

import java.util.ArrayList;

public class LoadingCanvas extends GameScene {
    // Class members
    public final String canvasName = "LoadingCanvas";
    
    // Instance fields
    private int targetProgress = 0;
    /**
     * displayProgress lags targetProgress and moves only in draw, so the bar animates at the frame
     * rate whatever the update timing.
     */
    private int displayProgress = 0;
    /**
     * This is the full pixel width of bitmap 204, measured once; the visible part is this width
     * scaled by displayProgress/100.
     */
    private int progressBarWidth;
    private int maxProgress = 100;
    
    // Timing
    private long now;
    private long lastTick;
    /**
     * Minimum gap in milliseconds between target increments while busy.
     */
    private int intervalMs = 1500;
    
    private int[] frameIds = new int[] {
        203,
        204,
        205,
    };
    private int[] backgroundIds = new int[] {
        201,
    };
    private int[][] labelIds = new int[][] {
        {
            202,
        },
        {
            502,
        },
        {
            702,
        },
    };
    private ArrayList resourceList = new ArrayList();
    private ArrayList extraList = new ArrayList();
    
    // Target
    public static int state = 0;
    
    // Constructor
    public LoadingCanvas() {
        loadResources();
        measureBar();
        
        // The static state is read by updateProgress and returned by getSelection. Values 1, 2 and
        // 3 pick the menu, shop or options refresh, and any other value picks none.
        state = 0;
    }
    
    // Measure the progress bar width
    private void measureBar() {
        // Depends on loadResources having already loaded id 204; the constructor calls the two in
        // that order.
        progressBarWidth = BitmapLoader.getBitmap(204).getWidth();
    }
    
    // Reset progress
    private void resetProgress() {
        targetProgress = 0;
        displayProgress = 0;
    }
    
    private void updateProgress() {
        // Check for completion
        if(!BFFAActivity.instance.busy && displayProgress == maxProgress) {
            // This runs on every update while busy is false and displayProgress is 100, not just
            // once, because nothing here changes state or progress; state 3 also calls hide each
            // time.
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
            targetProgress = maxProgress;
        }
        else {
            // While busy, the target stops growing once it is above 90, so the bar waits short of
            // full until the work ends. Because the check comes before the add, a target of
            // exactly 90 still gets one more step.
            if(targetProgress > (maxProgress - 10)) {
                return;
            }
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
        // There is always the loading bar
        resourceList.clear();
        extraList.clear();
        
        for(int i : frameIds) {
            resourceList.add(new Integer(i));
        }
        for(int i : backgroundIds) {
            extraList.add(new Integer(i));
        }
        
        // languageCode selects a row of labelIds, so it must be 0, 1 or 2.
        for(int i : labelIds[BFFAActivity.instance.languageCode]) {
            resourceList.add(new Integer(i));
        }
        
        // Add resources
        BitmapLoader.load(resourceList, extraList);
    }
    
    // Draw
    @Override
    public void draw(Canvas canvas, Paint p) {
        // Print progress
        p.setColor(Color.GREEN);
        canvas.drawText(String.valueOf(displayProgress),
            20, 20, p);
        
        // Go to next value
        if(displayProgress < targetProgress) {
            // The step rises to 5 per frame only when the target is 100 and at least 5 ahead;
            // otherwise it is 1, so display never passes the target. Example: from 40 toward 100
            // it goes 45, 50 … 100; from 97 it goes 98, 99, 100.
            if((targetProgress - displayProgress) >= 5 && targetProgress == maxProgress) {
                displayProgress += 5;
            }
            else {
                ++displayProgress;
            }
        }
        
        // Draw
        GameUtil.ImageDrawer.drawImage(canvas, p, BitmapLoader.getBitmap(201),
            (screenWidth / 2), (screenHeight / 2), 0);
        GameUtil.ImageDrawer.drawImage(canvas, p, BitmapLoader.getBitmap(203),
            (screenWidth / 2), (screenHeight / 2) - 30, 0);
        // The label bitmap comes from entry 20 of the current language's ResourceTable row, not
        // from labelIds.
        GameUtil.ImageDrawer.drawImage(canvas, p, BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][20]),
            (screenWidth / 2), (screenHeight / 2) - 75, 0);
        
        // Loading bar
        canvas.save();
        // The right clip edge is the left edge plus progressBarWidth*displayProgress/100; for
        // example, a 200 px bar at 37 shows 74 px. The clip reaches 100 px below centre, which
        // covers the bar drawn at +55.
        canvas.clipRect((screenWidth / 2) - (progressBarWidth / 2),
            screenHeight / 2,
            ((screenWidth / 2) - (progressBarWidth / 2)) + ((progressBarWidth * displayProgress) / 100),
            (screenHeight / 2) + 100);
        GameUtil.ImageDrawer.drawImage(canvas, p, BitmapLoader.getBitmap(204),
            (screenWidth / 2), (screenHeight / 2) + 55, 0);
        // restore removes the clip so that later images draw in full.
        canvas.restore();
        
        GameUtil.ImageDrawer.drawImage(canvas, p, BitmapLoader.getBitmap(205),
            (screenWidth / 2) + (100), screenHeight - 20, 0);
            
        p.setColor(Color.GREEN);
        switch(state) {
            default: {
            } break;
        }
    }
    
    @Override
    public void handleInput() {
    }
    
    // Enter frame
    @Override
    public void update() {
        updateProgress();
    }
    
    @Override
    public void refresh() {
    }
    
    @Override
    public int getSelection() {
        return state;
    }
    
    @Override
    public void onPause() {
        // After a pause, progress starts again from 0.
        resetProgress();
        super.onPause();
    }
    
    @Override
    public void hide() {
        // Acts only when ImageTable.loaded is set: it stops and releases audio, then sets both
        // flags back to true and reloads and plays music, so the flags end as they started.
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
            
            MusicPlayer.instance.playMusic();
        }
    }
}
