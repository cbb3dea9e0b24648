/*
 * Shows the sound prompt and records the player's choice. reset() loads bitmap 6 and the
 * language's three variants into the first BitmapLoader list and id 0 into the second. It then
 * enters statePrompt, which sets up MenuScreen with the language's first page frame group. Each
 * update steps the MenuScreen animation, each draw paints its title and the two buttons, and
 * handleInput tests the left button before the right. show() releases the same two lists.
 */
package com.bf.game2;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.allinone.bftool.image.BitmapLoader;
import com.bf.game.BFFAActivity;
import com.bf.game.GameScene;
import com.bf.audio.MusicPlayer;
import com.bf.config.GameConfig;
import com.bf.config.MenuScreen;
import com.bf.config.SpriteBank;
import com.bf.data.ImageTable;

import java.util.ArrayList;

/**
 * Sound prompt of the wide (800x480) display, the twin of GameLogoCanvas: MenuScreen drops the
 * banner and reveals the page, whose side images are the two buttons. The left one turns sound on,
 * the right one leaves it off; both go on to the menu.
 */
public class LargeMenuScene extends GameScene {
    // Class members
    public final String canvasName = "LargeMenuScene";
    public final int stateIdle = 0;
    public final int statePrompt = 1;
    
    // Instance fields
    private int timer;
    private int timerLimit;
    
    private int[] logoIds = new int[] {
        6,
    };
    /**
     * This is a one-element array left at its default, so the second list holds the single id 0.
     */
    private int[] placeholderIds = new int[1];
    // One row per languageCode (0 to 2)
    private int[][] variantIds = new int[][] {
        {
            7,
            8,
            9,
        },
        {
            407,
            408,
            409,
        },
        {
            607,
            608,
            609,
        },
    };
    private ArrayList logoList = new ArrayList();
    private ArrayList placeholderList = new ArrayList();
    
    public int state;
    
    // Constructor
    public LargeMenuScene() {
    }
    
    /**
     * Entering statePrompt runs MenuScreen.setup every time; entering stateIdle does nothing.
     */
    private void setState(int targetState) {
        state = targetState;
        switch(targetState) {
            case stateIdle: {
            } break;
            case statePrompt: {
                MenuScreen.instance.setup(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][0]);
            } break;
        }
    }
    
    private void initLogo() {
        setState(statePrompt);
        // The timer only counts in stateIdle; initLogo goes straight to statePrompt with the timer
        // at 0 of 50.
        timer = 0;
        timerLimit = 50;
    }
    
    private void loadResources() {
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
        
        BitmapLoader.load(logoList, placeholderList);
    }
    
    // Draw
    @Override
    public void draw(Canvas g, Paint p) {
        switch(state) {
            case statePrompt: {
                MenuScreen.instance.drawTitle(g, p);
                SpriteBank.menuButtonA.draw(g, p);
                SpriteBank.continueButton.draw(g, p);
            } break;
        }
    }
    
    // Enter frame
    @Override
    public void update() {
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
                MenuScreen.instance.stepAnimation();
            } break;
        }
    }
    
    @Override
    public void handleInput() {
        switch(state) {
            case statePrompt: {
                // The bounds are those of the page's side images drawn by drawTitle.
                SpriteBank.menuButtonA.setBounds(142, 415, 200, 100);
                SpriteBank.menuButtonA.handleTouch(touchPoints);
                
                // The left button is tested first and returns, so a frame where both buttons
                // report a click counts as sound on.
                if(SpriteBank.menuButtonA.isClicked()) {
                    // Sound on
                    ImageTable.loaded = true;
                    ImageTable.ready = true;
                    MusicPlayer.instance.loadResources();
                    MusicPlayer.instance.playMusic();
                    
                    BFFAActivity.instance.startMode2();
                    
                    return;
                }
                
                SpriteBank.continueButton.setBounds(653, 415, 200, 100);
                SpriteBank.continueButton.handleTouch(touchPoints);
                
                if(SpriteBank.continueButton.isClicked()) {
                    // Only this branch clears pending input before moving on.
                    clearInput(65536);
                    
                    // Sound off
                    ImageTable.loaded = false;
                    ImageTable.ready = false;
                    
                    BFFAActivity.instance.startMode2();
                }
            } break;
        }
    }
    
    @Override
    public void show() {
        // Releases the lists that loadResources() filled; reset() loads them again.
        BitmapLoader.release(logoList, placeholderList);
    }
    
    @Override
    public void reset() {
        // setup measures bitmap 6, so the bitmaps load before initLogo().
        loadResources();
        
        initLogo();
        
        // Button sprites are reset last, after the prompt state is set up.
        SpriteBank.instance.resetSprites();
    }
}
