/*
 * Loads a set of bitmap ids, shows an intro scene with two buttons, and starts the next mode when
 * either button is tapped. reset loads one fixed list of ids plus a row chosen by
 * BFFAActivity.instance.languageCode, enters statePrompt (which initialises IntroScene) and resets
 * the shared sprites. show releases the same two lists. Each frame, draw renders the intro slide
 * and both buttons, update advances IntroScene, and handleInput hit-tests the buttons. The two
 * buttons differ only in the ImageTable flags and music they set before calling startMode2.
 */
package com.bf.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.allinone.bftool.image.BitmapLoader;
import com.bf.game.BFFAActivity;
import com.bf.game.GameScene;
import com.bf.audio.MusicPlayer;
import com.bf.config.SpriteBank;
import com.bf.config2.IntroScene;
import com.bf.config2.ResourceTable;
import com.bf.data.ImageTable;

import java.util.ArrayList;

public class GameLogoCanvas extends GameScene {
    // Class members
    public final String canvasName = "GameLogoCanvas";
    public final int stateIdle = 0;
    public final int statePrompt = 1;
    
    // Instance fields
    private int timer;
    private int timerLimit;
    
    /**
     * These ids are always loaded; loadResources adds one row of variantIds after them.
     */
    private int[] logoIds = new int[] {
        206,
    };
    /**
     * Has length 1, so placeholderList always gets exactly one entry.
     */
    private int[] placeholderIds = new int[1];
    /**
     * There is one row per language code, and loadResources indexes it with
     * BFFAActivity.instance.languageCode, so that code must be 0, 1 or 2 or an
     * ArrayIndexOutOfBoundsException follows.
     */
    private int[][] variantIds = new int[][] {
        {
            207,
            208,
            209,
        },
        {
            507,
            508,
            509,
        },
        {
            707,
            708,
            709,
        },
    };
    private ArrayList logoList = new ArrayList();
    private ArrayList placeholderList = new ArrayList();
    
    public int state;
    
    // Constructor
    public GameLogoCanvas() {
    }
    
    /**
     * Entering statePrompt initialises IntroScene again with the first entry of the current
     * language's ResourceTable.tableIds row; stateIdle needs no setup.
     */
    private void setState(int targetState) {
        state = targetState;
        switch(targetState) {
            case stateIdle: {
            } break;
            case statePrompt: {
                IntroScene.instance.init(ResourceTable.tableIds[BFFAActivity.instance.languageCode][0]);
            } break;
        }
    }
    
    /**
     * drawBase has only an empty default case, so only drawPrompt produces output here.
     */
    private void drawAll(Canvas g, Paint p) {
        drawBase(g, p);
        drawPrompt(g, p);
    }
    
    private void drawBase(Canvas g, Paint p) {
        switch(state) {
            default: {
            } break;
        }
    }
    
    private void drawPrompt(Canvas g, Paint p) {
        switch(state) {
            case statePrompt: {
                IntroScene.instance.drawSlide(g, p);
            } break;
        }
    }
    
    /**
     * In stateIdle nothing is drawn; in statePrompt both buttons are drawn, with positions taken
     * from the bounds handleInput sets.
     */
    private void drawMenu(Canvas g, Paint p) {
        switch(state) {
            case stateIdle: {
                
            } break;
            case statePrompt: {
                SpriteBank.menuButtonA.draw(g, p);
                SpriteBank.continueButton.draw(g, p);
            } break;
        }
    }
    
    private void drawOverlay(Canvas g, Paint p) {
        
    }
    
    /**
     * Goes straight to statePrompt and sets a 50-update idle limit, which only matters if state
     * is later set to stateIdle.
     */
    private void initLogo() {
        setState(statePrompt);
        timer = 0;
        timerLimit = 50;
    }
    
    /**
     * Both lists are rebuilt from scratch so that repeated resets do not pile up ids. Example:
     * with languageCode 1, logoList ends up as 206, 507, 508, 509.
     */
    private void loadResources() {
        // There is always the first image
        logoList.clear();
        placeholderList.clear();
        
        for(int i : logoIds) {
            logoList.add(new Integer(i));
        }
        for(int i : placeholderIds) {
            placeholderList.add(new Integer(i));
        }
        
        for(int i : variantIds[BFFAActivity.instance.languageCode]) {
            logoList.add(new Integer(i));
        }
        
        // Add resources
        BitmapLoader.load(logoList, placeholderList);
    }
    
    // Draw
    @Override
    public void draw(Canvas g, Paint p) {
        // The call order sets the layering: slide first, then buttons, then overlay.
        drawAll(g, p);
        drawMenu(g, p);
        
        // Overlay
        drawOverlay(g, p);
    }
    
    // Enter frame
    @Override
    public void update() {
        // In stateIdle the timer goes up once per call. When it reaches timerLimit (50 from
        // initLogo), the next call resets it and switches state, so the switch happens on the 51st
        // update.
        switch(state) {
            case stateIdle: {
                // Wait before switching to the intro
                if(timer < timerLimit) {
                    ++timer;
                    break;
                }
                timer = 0;
                setState(statePrompt);
            } break;
            case statePrompt: {
                IntroScene.instance.update();
            } break;
        }
    }
    
    @Override
    public void handleInput() {
        switch(state) {
            case stateIdle: {
                
            } break;
            case statePrompt: {
                // Bounds are set before handleTouch on every call so the hit test uses this
                // position.
                SpriteBank.menuButtonA.setBounds(55, 205, 90, 60);
                SpriteBank.menuButtonA.handleTouch(touchPoints);
                
                // The return keeps continueButton from also being tested in the same frame after
                // the mode has changed.
                if(SpriteBank.menuButtonA.isClicked()) {
                    // This path marks images loaded and ready and starts music; the continueButton
                    // path below sets both flags to false and makes no music call.
                    ImageTable.loaded = true;
                    ImageTable.ready = true;
                    MusicPlayer.instance.loadResources();
                    MusicPlayer.instance.playMusic();
                    
                    BFFAActivity.instance.startMode2();
                    
                    return;
                }
                
                SpriteBank.continueButton.setBounds(262, 205, 90, 60);
                SpriteBank.continueButton.handleTouch(touchPoints);
                
                if(SpriteBank.continueButton.isClicked()) {
                    // Input is cleared only on this path, before the mode switch.
                    clearInput(65536);
                    
                    ImageTable.loaded = false;
                    ImageTable.ready = false;
                    
                    BFFAActivity.instance.startMode2();
                }
            } break;
        }
    }
    
    @Override
    public void refresh() {
        
    }
    
    @Override
    public void show() {
        // Releases exactly the lists filled by loadResources, so it relies on reset having run
        // first.
        BitmapLoader.release(logoList, placeholderList);
    }
    
    @Override
    public void reset() {
        loadResources();
        
        initLogo();
        
        // Reset entities
        SpriteBank.instance.resetSprites();
    }
}
