/*
 * Runs a menu scene in which update, handleInput and draw all dispatch on phase first and then on
 * scene. Phases 0 and 1 take precedence. Otherwise scene selects the main menu (-1, reached
 * through the default branch), a confirm screen (7), an info screen (5), an entry choice (8) or an
 * item choice with a settings panel (9). reset loads the current language's bitmaps and builds an
 * offscreen snapshot bitmap, and show releases both. Animation fields such as state, speed,
 * panelY, itemY and slideX are shared by the update and draw methods, and setScene and setPhase
 * prepare them.
 */
package com.bf.game2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.image.BitmapLoader;
import com.allinone.bftool.audio.AudioSetLoader;
import com.bf.game.BFFAActivity;
import com.bf.game.GameScene;
import com.bf.ads.AdManager;
import com.bf.audio.MusicPlayer;
import com.bf.audio.SoundIds;
import com.bf.config.GameConfig;
import com.bf.config.MenuScreen;
import com.bf.config.SpriteBank;
import com.bf.data.ImageTable;
import com.bf.screen.IdleSprite;
import com.bf.storage.prefs.GameSettings;

import java.util.ArrayList;

public class GameMenuCanvas extends GameScene {
    /**
     * Screen-sized ARGB_8888 snapshot created in initResources. resetFade draws the title into it
     * for the scene 8 fade, and setScene(9) draws scene 8 into it for drawPauseScreen. show sets
     * it back to null.
     */
    private Bitmap offscreenBitmap;
    private Canvas offscreenCanvas;
    private Paint offscreenPaint;
    public final String tag = "GameMenuCanvas";
    private boolean hidden;
    /**
     * Item picked in scene 9 (0, 1 or 2), passed to boardScene.onTouch as its second argument.
     */
    private int selectedItem;
    /**
     * Entry picked in scene 8: 0 from newGameButton, 1 from loadGameButton. Only 0 lets scene 9
     * move to helpPage 1.
     */
    private int selectedIndex;
    /**
     * Alpha of the title snapshot in the scene 8 fade, going from 255 down to 0.
     */
    private int fadeAlpha;
    /**
     * Amount taken off fadeAlpha each frame. It grows by fadeAccel every frame, so the fade speeds
     * up.
     */
    private int fadeStep;
    /**
     * X of the left copy of bitmap 11. The mirrored copy sits at screenWidth - slideX, so lowering
     * slideX moves the two apart and raising it brings them together.
     */
    private int slideX;
    /**
     * Sub-screen, used only while phase is neither 0 nor 1. Change it through setScene so that its
     * entry setup runs.
     */
    private int scene;
    private int page;
    /**
     * Top-level screen. Values 0 and 1 override scene in update, handleInput and draw. Change it
     * through setPhase.
     */
    private int phase;
    private int touchX;
    private int touchY;
    /**
     * Wobble limits for the swing in updatePanelAnim state 1: index 0 is the left turn point and
     * index 1 the right one.
     */
    private int[] bounceRange;
    /**
     * Current y of the three menu items. setupPanel puts all of them at -129 and state 2 drops
     * them to itemTargetY. The main menu hit areas in handleInput read the same values, so they
     * follow the drawn items.
     */
    private int[] itemY;
    /**
     * Bitmap ids that loadLists loads and show releases. The list is cleared before each load.
     */
    private ArrayList imageIds;
    /**
     * Shared step size: updatePanelAnim uses it as a falling speed and updateSlide as a constant
     * step. setupPanel, resetSlide and the end of each falling state reset it. startTransition
     * does not, so state 3 starts from whatever speed is left.
     */
    private int speed;
    /**
     * Option toggled between 0 and 1 in scene 9 and passed to drawButtons. It is read from
     * GameSettings.getOption in initResources and after the wipe in scene 7, and written back on
     * confirm.
     */
    private int settingValue;
    /**
     * Swing direction in state 1: 0 swings left, 1 swings right.
     */
    private int subState;
    /**
     * Horizontal spread of the menu items during the exit (state 3). drawMainMenu adds it to the x
     * of some items and subtracts it from others, so they part sideways.
     */
    private int panelX;
    /**
     * Angle handed to drawRotated for bitmap 12. The swing in state 1 sets it; it is 0 otherwise.
     */
    private int wobble;
    /**
     * Width and height of bitmap 12, read in setupPanel. The height sets the panel's start y and
     * its exit threshold.
     */
    private int panelWidth;
    private int panelHeight;
    /**
     * Page of the scene 9 selection panel, 0 or 1, passed to drawButtons.
     */
    private int helpPage;
    /**
     * Resting y of the three items. The arrival of item 2 ends the drop.
     */
    private int[] itemTargetY;
    /**
     * Swing speed in state 1. It is held at no less than 1 while slowing, so wobble keeps moving
     * and always passes the turn point.
     */
    private int velocity;
    /**
     * Step of updatePanelAnim: 0 drop, 1 swing, 2 items fall, 3 items spread, 4 panel rises, 5
     * side bitmaps part, -1 idle. updateFade also sets it to -1, and the scene 8 buttons respond
     * only at -1.
     */
    private int state;
    /**
     * True when scene 8 plays the panel exit and draws the live menu. False when scene 8 plays the
     * alpha fade of the captured title.
     */
    private boolean panelLeaving;
    private int speedLimit;
    /**
     * Bitmap ids loaded whatever the language.
     */
    private int[] menuImageIds;
    /**
     * Per-language bitmap ids; loadLists picks the row by languageCode.
     */
    private int[][] imageIdTable;
    /**
     * Per-language background ids, with the row chosen the same way.
     */
    private int[][] backgroundIdTable;
    /**
     * Passed to MenuScreen.drawButtons while the scene 9 selection panel is open.
     */
    private IdleSprite particles;
    private Path clipPath;
    /**
     * Set once sendGameStart has requested the start ad. Nothing in this class sets it back to
     * false, so the ad is requested at most once per instance.
     */
    private boolean gameStarted;
    /**
     * Upward zero crossings of wobble during the swing. The second one ends state 1.
     */
    private int bounceCount;
    private ArrayList backgroundIds;
    /**
     * Swing acceleration per frame.
     */
    private int accel;
    /**
     * Set by the main menu exit button. The main menu update then opens phase 0, and continue in
     * phase 0 clears it. isBusy reports it.
     */
    private boolean paused;
    /**
     * True while the scene 9 selection panel is open. It locks the item buttons and the audio
     * toggle.
     */
    private boolean pendingSelect;
    /**
     * Growth of fadeStep per frame.
     */
    private int fadeAccel;
    /**
     * Growth of speed per frame in the falling states.
     */
    private int gravity;
    /**
     * Y of bitmap 12. panelTargetY (-40) is where the drop stops.
     */
    private int panelY;
    private int panelTargetY;
    /**
     * Set to 71 in setupPanel, which gives every item a start y of -(200 - 71) = -129.
     */
    private int margin;
    /**
     * 0 while the side bitmaps slide in, 1 while they slide out, -1 when done.
     */
    private int slidePhase;

    /**
     * Fills only the fixed tables and the physics constants. Bitmap sizes and start positions come
     * later from setupPanel, which needs the bitmaps that reset loads.
     */
    public GameMenuCanvas() {
        this.menuImageIds = new int[] { 6, 11, 12, 18, 42, 80, 82, 83, 85, 90, 94 };
        this.imageIdTable = new int[][] { { 8, 9, 16, 17, 62, 81, 84, 86, 87, 88, 89, 91, 45, 93 }, { 408, 409, 416, 417, 462, 481, 484, 486, 487, 488, 489, 491, 445, 493 }, { 608, 609, 616, 617, 662, 681, 684, 686, 687, 688, 689, 691, 645, 693 } };
        this.backgroundIdTable = new int[][] { { 10, 59 }, { 410, 459 }, { 610, 659 } };
        this.fadeAccel = 5;
        this.clipPath = new Path();
        this.speedLimit = 5;
        this.accel = 1;
        this.bounceRange = new int[] { -10, 10 };
        this.itemY = new int[3];
        this.itemTargetY = new int[] { 125, 220, 317 };
        this.gravity = 5;
        this.panelTargetY = -40;
        this.hidden = false;
        this.imageIds = new ArrayList();
        this.backgroundIds = new ArrayList();
    }

    // Drop-in, bounce, item slide-in and slide-out steps of the menu panel; state -1 means idle.
    private void updatePanelAnim() {
        // Driven by update in the main menu, and in scene 8 while panelLeaving is true. States 0
        // to 2 bring the menu in and end at -1. States 3 to 5 take it out again; they start from
        // startTransition and also end at -1.
        switch (state) {
            // Drop with gravity: speed grows by 5 each frame from 0. panelY starts at 40 -
            // panelHeight/2. For a 300-pixel-high bitmap that is -110, and steps of 5, 10, 15, 20
            // and 25 reach -35 on the fifth frame, which is clamped to panelTargetY (-40). speed
            // is zeroed so that state 2 starts its fall from rest.
            case 0: {
                speed += gravity;
                panelY += speed;
                if (panelY >= panelTargetY) {
                    panelY = panelTargetY;
                    state++;
                    speed = 0;
                    subState = 0;
                    velocity = 5;
                }
                break;
            }
            // The two half-swings alternate through subState. Only subState 1 can end the state,
            // on the second upward zero crossing.
            case 1: {
                switch (subState) {
                    // Swing to the left. On the first call after the drop, velocity starts at 5
                    // and wobble at 0. Velocity then goes 4, 3, 2, 1, 1 and wobble goes -4, -7,
                    // -9, -10, -11. At -11 wobble is past bounceRange[0] (-10), so the swing turns
                    // with velocity 0. From a positive wobble the else branch speeds up toward
                    // zero instead.
                    case 0: {
                        if (wobble <= 0) {
                            velocity -= accel;
                            if (velocity <= 0) {
                                velocity = 1;
                            }
                            wobble -= velocity;
                            if (wobble < bounceRange[0]) {
                                subState++;
                                velocity = 0;
                            }
                            break;
                        }
                        velocity += accel;
                        wobble -= velocity;
                        break;
                    }
                    // Mirror of subState 0. From -11, velocity grows 1 to 5, giving -10, -8, -5,
                    // -1, 4, and crossing zero counts a bounce. Above zero the swing slows and
                    // turns once past bounceRange[1]: 8, then 11. The second upward zero crossing
                    // ends the swing and forces wobble to 0, the value drawMainMenu passes to
                    // drawRotated for bitmap 12.
                    case 1: {
                        if (wobble <= 0) {
                            velocity += accel;
                            wobble += velocity;
                            if (wobble >= 0) {
                                bounceCount++;
                                if (bounceCount >= 2) {
                                    state++;
                                    wobble = 0;
                                }
                            }
                            break;
                        }
                        velocity -= accel;
                        if (velocity <= 0) {
                            velocity = 1;
                        }
                        wobble += velocity;
                        if (wobble > bounceRange[1]) {
                            subState--;
                            velocity = 0;
                        }
                        break;
                    }
                }
                break;
            }
            // All three items start at -129 and fall together at 5, 10, 15 and so on, having
            // fallen 5, 15, 30 ... pixels. Item 0 reaches 125 on frame 10 (275 fallen) and is held
            // there. Item 2 needs 446 and arrives on frame 13 (455 fallen), and only that arrival
            // ends the state.
            case 2: {
                speed += gravity;
                itemY[0] += speed;
                itemY[1] += speed;
                itemY[2] += speed;
                if (itemY[0] >= itemTargetY[0]) {
                    itemY[0] = itemTargetY[0];
                }
                if (itemY[1] >= itemTargetY[1]) {
                    itemY[1] = itemTargetY[1];
                }
                if (itemY[2] >= itemTargetY[2]) {
                    itemY[2] = itemTargetY[2];
                    state = -1;
                    speed = 0;
                    break;
                }
                break;
            }
            // Reached only through startTransition. panelX grows by 5, 15, 30 and so on and passes
            // 500 on frame 14 (525). speed is then zeroed so that state 4 rises from rest.
            case 3: {
                speed += gravity;
                panelX += speed;
                if (panelX > 500) {
                    ++state;
                    speed = 0;
                    break;
                }
                break;
            }
            // The panel rises until it is above -(panelHeight + 50), for example -350 for a
            // 300-pixel bitmap. speed is then fixed at 10 rather than reset, so state 5 moves at a
            // constant rate.
            case 4: {
                speed += gravity;
                panelY -= speed;
                if (panelY < -(panelHeight + 50)) {
                    speed = 10;
                    ++state;
                    break;
                }
                break;
            }
            // slideX drops by 10 each frame, and the two copies of bitmap 11, drawn at slideX and at
            // screenWidth - slideX, move apart. This continues until slideX is below -(screenWidth/2
            // + 100), which is -500 on an 800-pixel-wide screen. state -1 then unlocks the scene 8
            // buttons.
            case 5: {
                slideX -= speed;
                if (slideX < -(screenWidth / 2 + 100)) {
                    state = -1;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Both lists are cleared first so that repeated resets add no duplicates. languageCode picks a
     * row of backgroundIdTable and imageIdTable, which have three rows each, so it must be 0, 1 or 2.
     */
    private void loadLists() {
        this.imageIds.clear();
        this.backgroundIds.clear();
        for (int val : this.menuImageIds) {
            this.imageIds.add(new Integer(val));
        }
        for (int val : this.backgroundIdTable[BFFAActivity.instance.languageCode]) {
            this.backgroundIds.add(new Integer(val));
        }
        for (int val : this.imageIdTable[BFFAActivity.instance.languageCode]) {
            this.imageIds.add(new Integer(val));
        }
        BitmapLoader.load(this.imageIds, this.backgroundIds);
    }

    private void drawAll(Canvas canvas, Paint paint) {
        this.drawOverlay(canvas, paint);
        this.drawScene(canvas, paint);
    }

    private void drawOverlay(Canvas canvas, Paint paint) {
        switch (this.phase) {
            case 0:
            case 1: {
                return;
            }
            default: {
                switch (this.scene) {
                    default: {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Draws the screen behind the buttons. Phase 0 shows the MenuScreen title and phase 1 draws
     * nothing here; otherwise scene decides. Scenes 0, 1, 2 and 6 draw nothing, and any scene not
     * listed, including -1, gets the main menu.
     */
    private void drawScene(Canvas canvas, Paint paint) {
        switch (this.phase) {
            case 0: {
                MenuScreen.instance.drawTitle(canvas, paint);
                break;
            }
            case 1: {
                break;
            }
            default: {
                switch (this.scene) {
                    case 0:
                    case 1:
                    case 2:
                    case 6: {
                        break;
                    }
                    case 3:
                    case 7: {
                        MenuScreen.instance.drawTitle(canvas, paint);
                        break;
                    }
                    case 4: {
                        MenuScreen.instance.drawTitle(canvas, paint);
                        break;
                    }
                    case 5: {
                        this.drawInfoScreen(canvas, paint);
                        break;
                    }
                    case 8: {
                        this.drawFadeScreen(canvas, paint);
                        break;
                    }
                    case 9: {
                        this.drawPauseScreen(canvas, paint);
                        break;
                    }
                    default: {
                        this.drawMainMenu(canvas, paint);
                        break;
                    }
                }
                break;
            }
        }
    }

    private void drawInfoScreen(Canvas canvas, Paint paint) {
        // Scene 5: full-screen bitmap 1 as the backdrop with bitmap 90 over it and a language
        // header at y 55. A language frame goes at (705, 420), the same point where handleInput
        // puts the scene 5 continue hit area.
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(1), screenWidth / 2, screenHeight / 2, 0);
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(90), screenWidth / 2, 228, 0);
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][19]), screenWidth / 2, 55, 0);
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][18]), 705, 420, 0);
        GameUtil.TextDrawer.drawTextBox(canvas, paint, " ", 200, 120, 420, 260, GameConfig.amberColor, GameConfig.defaultVector, 0);
    }

    private void drawFadeScreen(Canvas canvas, Paint paint) {
        // Scene 8: language frame 3 as the backdrop, then either the live main menu during the
        // panel exit or the title snapshot at fadeAlpha.
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][3]), screenWidth / 2, screenHeight / 2, 0);
        if (this.panelLeaving) {
            this.drawMainMenu(canvas, paint);
        } else {
            paint.setAlpha(this.fadeAlpha);
            GameUtil.ImageDrawer.drawImage(canvas, paint, this.offscreenBitmap, screenWidth / 2, screenHeight / 2, 0);
            // The same paint is used later in the frame for the buttons, so its alpha goes back to
            // opaque.
            paint.setAlpha(255);
        }
    }

    private void drawPauseScreen(Canvas canvas, Paint paint) {
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][11]), screenWidth / 2, screenHeight / 2, 0);
        // Bitmap 80 sits on the scene 9 audio toggle at (690, 40) while the two audio flags are
        // not both set.
        if (!ImageTable.loaded || !ImageTable.ready) {
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(80), 690, 40, 0);
        }
        // The scene 8 snapshot shows only while the side bitmaps slide in. The scene 9 buttons
        // likewise wait for slidePhase to leave 0.
        if (this.slidePhase == 0) {
            GameUtil.ImageDrawer.drawImage(canvas, paint, this.offscreenBitmap, screenWidth / 2, screenHeight / 2, 0);
        }
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(11), this.slideX, screenHeight / 2, 3);
        GameUtil.ImageDrawer.drawImageTransformed(canvas, paint, BitmapLoader.getBitmap(11), screenWidth - this.slideX, screenHeight / 2, 4, 4);
        if (this.pendingSelect) {
            MenuScreen.instance.drawButtons(canvas, paint, this.settingValue, this.helpPage, this.particles, this.selectedIndex);
        }
    }

    private void drawMainMenu(Canvas canvas, Paint paint) {
        // The side bitmaps come first so that the panel and the items are drawn over them.
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(11), this.slideX, screenHeight / 2, 3);
        GameUtil.ImageDrawer.drawImageTransformed(canvas, paint, BitmapLoader.getBitmap(11), screenWidth - this.slideX, screenHeight / 2, 4, 4);
        GameUtil.ImageDrawer.drawRotated(canvas, paint, BitmapLoader.getBitmap(12), this.panelWidth / 2, 0, this.wobble, screenWidth / 2, this.panelY);
        // With a save, three items show. Frame 5 at itemY[1] moves left by panelX during the exit,
        // while frames 4 and 16 move right. The main menu hit areas use the same y values.
        if (GameSettings.hasSave()) {
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][5]), screenWidth / 2 - this.panelX, this.itemY[1], 0);
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][4]), screenWidth / 2 + this.panelX, this.itemY[0], 0);
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][16]), screenWidth / 2 + this.panelX, this.itemY[2], 0);
        } else {
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][4]), screenWidth / 2 + this.panelX, this.itemY[0] + 30, 0);
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][16]), screenWidth / 2 - this.panelX, this.itemY[2] - 30, 0);
        }
        // The corner icons appear only in the main menu itself, not when scene 8 reuses this
        // method for the exit. Their point (735, 50) is the main menu audio toggle, and bitmap 80
        // is added while the audio flags are not both set.
        if (this.scene == -1) {
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(18), 735, 50, 0);
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(42), 735, 50, 0);
            if (!ImageTable.loaded || !ImageTable.ready) {
                GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(80), 735, 50, 0);
            }
            GameUtil.ImageDrawer.drawScaled(canvas, paint, BitmapLoader.getBitmap(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][8]), 17, 405, 146, 50);
        }
    }

    /**
     * Drawn after the scene so the buttons lie on top. Which sprites are drawn follows phase and
     * then scene, as in the other dispatchers.
     */
    private void drawButtonsLayer(Canvas canvas, Paint paint) {
        switch (this.phase) {
            case 0: {
                SpriteBank.menuButtonA.draw(canvas, paint);
                SpriteBank.continueButton.draw(canvas, paint);
                break;
            }
            case 1: {
                SpriteBank.newGameButton.draw(canvas, paint);
                SpriteBank.loadGameButton.draw(canvas, paint);
                SpriteBank.exitButton.draw(canvas, paint);
                SpriteBank.continueButton.draw(canvas, paint);
                break;
            }
            default: {
                switch (this.scene) {
                    case 0:
                    case 1:
                    case 2:
                    case 6: {
                        break;
                    }
                    case 3: {
                        SpriteBank.menuButtonA.draw(canvas, paint);
                        SpriteBank.continueButton.draw(canvas, paint);
                        break;
                    }
                    case 4: {
                        SpriteBank.menuButtonA.draw(canvas, paint);
                        SpriteBank.continueButton.draw(canvas, paint);
                        break;
                    }
                    case 5: {
                        SpriteBank.continueButton.draw(canvas, paint);
                        break;
                    }
                    case 7: {
                        SpriteBank.menuButtonA.draw(canvas, paint);
                        SpriteBank.continueButton.draw(canvas, paint);
                        break;
                    }
                    case 8: {
                        SpriteBank.newGameButton.draw(canvas, paint);
                        SpriteBank.loadGameButton.draw(canvas, paint);
                        break;
                    }
                    case 9: {
                        SpriteBank.optionsButton.draw(canvas, paint);
                        SpriteBank.newGameButton.draw(canvas, paint);
                        SpriteBank.loadGameButton.draw(canvas, paint);
                        SpriteBank.menuButtonA.draw(canvas, paint);
                        SpriteBank.soundToggleButton.draw(canvas, paint);
                        SpriteBank.nextPageButton.draw(canvas, paint);
                        SpriteBank.prevPageButton.draw(canvas, paint);
                        SpriteBank.modeLeftButton.draw(canvas, paint);
                        SpriteBank.modeConfirmButton.draw(canvas, paint);
                        break;
                    }
                    default: {
                        SpriteBank.continueButton.draw(canvas, paint);
                        SpriteBank.newGameButton.draw(canvas, paint);
                        SpriteBank.loadGameButton.draw(canvas, paint);
                        SpriteBank.exitButton.draw(canvas, paint);
                        break;
                    }
                }
                break;
            }
        }
    }

    private void drawNothing(Canvas canvas, Paint paint) {
    }

    /**
     * Must run after loadLists, because resetAll reaches setupPanel, which reads the size of
     * bitmap 12. The offscreen bitmap made here is what resetFade and setScene(9) later draw into.
     */
    private void initResources() {
        AudioSetLoader.instance.load(new int[1], 1);
        this.resetAll();
        this.resetCursor();
        this.offscreenBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        this.offscreenCanvas = new Canvas(this.offscreenBitmap);
        this.offscreenPaint = new Paint();
        this.particles = new IdleSprite();
        this.helpPage = 0;
        // Scene 9 starts from the stored option.
        this.settingValue = GameSettings.getOption();
        this.pendingSelect = false;
        this.helpPage = 0;
        this.paused = false;
    }

    /**
     * The order matters for the start ad. On a fresh instance phase is still 0 when setScene(-1)
     * calls sendGameStart, so nothing is sent. setPhase(-1) then finds both values at -1 and, if
     * isActive is false, requests the ad.
     */
    private void resetAll() {
        this.setPage(0);
        this.setScene(-1);
        this.setPhase(-1);
        this.setupPanel();
    }

    /**
     * Requests the gamestart ad only while BFFAActivity.instance.isActive is false and both scene
     * and phase are -1, and records that the request was made.
     */
    private void sendGameStart() {
        if (!BFFAActivity.instance.isActive) {
            if (this.scene == -1 && this.phase == -1) {
                AdManager.getInstance(BFFAActivity.instance).showAd("gamestart");
                this.gameStarted = true;
            }
        }
    }

    private void resetCursor() {
        this.touchX = (this.touchY = 0);
    }

    /**
     * Prepares the scene 8 fade. It captures the MenuScreen title into the offscreen bitmap and
     * starts it fully opaque. Clearing panelLeaving selects the fade over the panel exit.
     */
    private void resetFade() {
        this.panelLeaving = false;
        MenuScreen.instance.drawTitle(this.offscreenCanvas, this.offscreenPaint);
        this.fadeStep = 0;
        this.fadeAlpha = 255;
    }

    /**
     * fadeStep goes 5, 10, 15 ..., so fadeAlpha goes 250, 240, 225 ... and is 30 after frame 9.
     * Frame 10 would give -20, which is clamped to 0. Setting state to -1 then unlocks the scene 8
     * buttons, even though startTransition left state at 3.
     */
    private void updateFade() {
        this.fadeStep += this.fadeAccel;
        this.fadeAlpha -= this.fadeStep;
        if (this.fadeAlpha <= 0) {
            this.fadeAlpha = 0;
            this.state = -1;
        }
    }

    /**
     * Starts the scene 9 slide with the side bitmaps at -500 and a step of 15.
     */
    private void resetSlide() {
        this.slidePhase = 0;
        this.slideX = -500;
        this.speed = 15;
    }

    // Side panels slide in, then slide out again; slidePhase -1 means finished.
    private void updateSlide() {
        // From -500 in steps of 15, slideX passes 0 on frame 34 (reaching 10) and is clamped to 0.
        // Sliding back out, it drops below -500 on frame 34 again (-510).
        switch (this.slidePhase) {
            case 0: {
                this.slideX += this.speed;
                if (this.slideX >= 0) {
                    this.slideX = 0;
                    this.slidePhase++;
                    break;
                }
                break;
            }
            case 1: {
                this.slideX -= this.speed;
                if (this.slideX < -500) {
                    this.slidePhase = -1;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Needs bitmap 12 to be loaded. Puts the animation back at the start of the drop: state 0, no
     * wobble, swing or spread, items at -129, and panelY above its stop point.
     */
    private void setupPanel() {
        this.panelHeight = BitmapLoader.getBitmap(12).getHeight();
        this.margin = 71;
        this.panelWidth = BitmapLoader.getBitmap(12).getWidth();
        this.state = 0;
        this.wobble = 0;
        this.panelY = -(this.panelTargetY + this.panelHeight / 2);
        this.itemY[0] = -(200 - this.margin);
        this.itemY[1] = -(200 - this.margin);
        this.itemY[2] = -(200 - this.margin);
        this.speed = 0;
        this.bounceCount = 0;
        this.panelX = 0;
        this.slideX = 0;
    }

    /**
     * Called from setScene(8). It leaves speed alone, so the spread starts at 0 only if the drop
     * has finished. The main menu buttons can fire before that happens.
     */
    private void startTransition() {
        this.state = 3;
        // panelLeaving true makes scene 8 run the exit animation from state 3 and draw the live menu
        // rather than the faded snapshot.
        this.panelLeaving = true;
    }

    /**
     * The scene comes first and the buttons are drawn on top of it.
     */
    @Override
    public void draw(Canvas canvas, Paint paint) {
        this.drawAll(canvas, paint);
        this.drawButtonsLayer(canvas, paint);
        this.drawNothing(canvas, paint);
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public boolean isBusy() {
        return this.paused;
    }

    /**
     * Only stores the page; no page value has extra setup.
     */
    public void setPage(int page) {
        this.page = page;
        switch (page) {
            default:
                break;
        }
    }

    @Override
    public void handleInput() {
        // The first touch point, if there is one, is kept in touchX and touchY.
        if (this.touchPoints.get(0) != null) {
            final Point point = this.touchPoints.get(0);
            this.touchX = point.x;
            this.touchY = point.y;
        }
        // Each button gets its bounds just before handleTouch, because the same SpriteBank sprites
        // sit in different places on different screens. For example, continueButton is at (653,
        // 415), at (705, 420) or on the middle main menu item. A handled click usually breaks, so
        // no later button reacts in that frame.
        switch (this.phase) {
            case 0: {
                SpriteBank.menuButtonA.setBounds(142, 415, 200, 100);
                SpriteBank.menuButtonA.handleTouch(this.touchPoints);
                if (SpriteBank.menuButtonA.isClicked()) {
                    BFFAActivity.instance.finish();
                    break;
                }
                SpriteBank.continueButton.setBounds(653, 415, 200, 100);
                SpriteBank.continueButton.handleTouch(this.touchPoints);
                if (SpriteBank.continueButton.isClicked()) {
                    // paused is cleared first. Otherwise the main menu update would still find it
                    // set and return to phase 0 on the next frame.
                    this.paused = false;
                    this.setPhase(-1);
                }
                break;
            }
            case 1: {
                SpriteBank.newGameButton.setBounds(78, 255, 80, 80);
                SpriteBank.newGameButton.handleTouch(this.touchPoints);
                // Only continueButton acts in phase 1, and it is tested only when none of the
                // three buttons before it was clicked.
                if (!SpriteBank.newGameButton.isClicked()) {
                    SpriteBank.loadGameButton.setBounds(723, 255, 80, 80);
                    SpriteBank.loadGameButton.handleTouch(this.touchPoints);
                    if (!SpriteBank.loadGameButton.isClicked()) {
                        SpriteBank.exitButton.setBounds(0, 0, 0, 0);
                        SpriteBank.exitButton.handleTouch(this.touchPoints);
                        if (!SpriteBank.exitButton.isClicked()) {
                            SpriteBank.continueButton.setBounds(724, 428, 140, 80);
                            SpriteBank.continueButton.handleTouch(this.touchPoints);
                            if (SpriteBank.continueButton.isClicked()) {
                                this.setPhase(-1);
                            }
                        }
                    }
                }
                break;
            }
            default: {
                switch (this.scene) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 6: {
                        break;
                    }
                    case 4: {
                        SpriteBank.menuButtonA.setBounds(142, 415, 200, 100);
                        SpriteBank.menuButtonA.handleTouch(this.touchPoints);
                        if (SpriteBank.menuButtonA.isClicked()) {
                            // Opens the game detail page, marks the second prompt as done, and
                            // saves when a save exists, then goes back to the menu.
                            BFFAActivity.instance.openGameDetail();
                            GameSettings.setSecondPromptDone(1);
                            if (GameSettings.hasSave()) {
                                GameSettings.save();
                            }
                            this.setScene(-1);
                            break;
                        }
                        SpriteBank.continueButton.setBounds(653, 415, 200, 100);
                        SpriteBank.continueButton.handleTouch(this.touchPoints);
                        if (SpriteBank.continueButton.isClicked()) {
                            this.setScene(-1);
                        }
                        break;
                    }
                    case 5: {
                        // The same point as the frame that drawInfoScreen draws.
                        SpriteBank.continueButton.setBounds(705, 420, 160, 110);
                        SpriteBank.continueButton.handleTouch(this.touchPoints);
                        if (SpriteBank.continueButton.isClicked()) {
                            this.setScene(-1);
                        }
                        break;
                    }
                    case 7: {
                        SpriteBank.menuButtonA.setBounds(142, 415, 200, 100);
                        SpriteBank.menuButtonA.handleTouch(this.touchPoints);
                        if (SpriteBank.menuButtonA.isClicked()) {
                            GameSettings.clear();
                            GameSettings.resetProgress();
                            GameSettings.resetRecords();
                            GameSettings.save();
                            this.settingValue = GameSettings.getOption();
                            this.setScene(8);
                            // This must come after setScene(8). startTransition sets panelLeaving to
                            // true and resetFade clears it again, so a new game started from this
                            // confirm screen plays the alpha fade of the captured title in scene
                            // 8, not the panel exit animation. With the two calls swapped panelLeaving
                            // would stay true and the panel exit would play instead.
                            this.resetFade();
                            MusicPlayer.instance.playSound(SoundIds.click);
                            break;
                        }
                        SpriteBank.continueButton.setBounds(653, 415, 200, 100);
                        SpriteBank.continueButton.handleTouch(this.touchPoints);
                        if (SpriteBank.continueButton.isClicked()) {
                            this.setScene(-1);
                            MusicPlayer.instance.playSound(SoundIds.click);
                        }
                        break;
                    }
                    case 8: {
                        // Both buttons react only when state is -1, that is, after the panel exit
                        // (state 5) or the fade (updateFade) has finished.
                        SpriteBank.newGameButton.setBounds(screenWidth / 2, 308, 250, 100);
                        SpriteBank.newGameButton.handleTouch(this.touchPoints);
                        if (SpriteBank.newGameButton.isClicked() && this.state == -1) {
                            this.selectedIndex = 0;
                            this.setScene(9);
                            MusicPlayer.instance.playSound(SoundIds.click);
                            break;
                        }
                        SpriteBank.loadGameButton.setBounds(screenWidth / 2, 413, 250, 100);
                        SpriteBank.loadGameButton.handleTouch(this.touchPoints);
                        if (SpriteBank.loadGameButton.isClicked() && this.state == -1) {
                            this.selectedIndex = 1;
                            this.setScene(9);
                            MusicPlayer.instance.playSound(SoundIds.click);
                        }
                        break;
                    }
                    case 9: {
                        // The scene 9 item buttons respond only once slidePhase has left 0 and
                        // while the selection panel is closed.
                        SpriteBank.newGameButton.setBounds(screenWidth / 2, 170, 250, 70);
                        SpriteBank.newGameButton.handleTouch(this.touchPoints);
                        // The three buttons give selectedItem 0, 1 or 2, which is handed to
                        // boardScene together with selectedIndex from scene 8 before startMode3.
                        // Each press breaks, so one frame starts at most one mode.
                        if (SpriteBank.newGameButton.isClicked() && this.slidePhase != 0 && !this.pendingSelect) {
                            this.selectedItem = 0;
                            BFFAActivity.instance.boardScene.setLevel(0);
                            BFFAActivity.instance.boardScene.onTouch(this.selectedIndex, this.selectedItem);
                            BFFAActivity.instance.startMode3();
                            MusicPlayer.instance.playSound(SoundIds.click);
                            break;
                        }
                        SpriteBank.optionsButton.setBounds(screenWidth / 2, 255, 250, 70);
                        SpriteBank.optionsButton.handleTouch(this.touchPoints);
                        if (SpriteBank.optionsButton.isClicked() && this.slidePhase != 0 && !this.pendingSelect) {
                            this.selectedItem = 1;
                            BFFAActivity.instance.boardScene.setLevel(0);
                            BFFAActivity.instance.boardScene.onTouch(this.selectedIndex, this.selectedItem);
                            BFFAActivity.instance.startMode3();
                            MusicPlayer.instance.playSound(SoundIds.click);
                            break;
                        }
                        SpriteBank.loadGameButton.setBounds(screenWidth / 2, 338, 250, 70);
                        SpriteBank.loadGameButton.handleTouch(this.touchPoints);
                        if (SpriteBank.loadGameButton.isClicked() && this.slidePhase != 0 && !this.pendingSelect) {
                            this.selectedItem = 2;
                            BFFAActivity.instance.boardScene.setLevel(0);
                            BFFAActivity.instance.boardScene.onTouch(this.selectedIndex, this.selectedItem);
                            BFFAActivity.instance.startMode3();
                            MusicPlayer.instance.playSound(SoundIds.click);
                            break;
                        }
                        // The same spot as bitmap 80 in drawPauseScreen. No break follows, so the
                        // buttons below are still tested in this frame.
                        SpriteBank.menuButtonA.setBounds(690, 40, 70, 70);
                        SpriteBank.menuButtonA.handleTouch(this.touchPoints);
                        if (SpriteBank.menuButtonA.isClicked() && this.slidePhase != 0 && !this.pendingSelect) {
                            // Toggles music and sound together
                            if (ImageTable.loaded && ImageTable.ready) {
                                ImageTable.loaded = false;
                                ImageTable.ready = false;
                                MusicPlayer.instance.stopMusic();
                                MusicPlayer.instance.stopSounds();
                                MusicPlayer.instance.release();
                            } else if (!ImageTable.loaded && !ImageTable.ready) {
                                ImageTable.loaded = true;
                                ImageTable.ready = true;
                                MusicPlayer.instance.loadResources();
                                MusicPlayer.instance.playMusic();
                                MusicPlayer.instance.playSound(SoundIds.click);
                            }
                        }
                        SpriteBank.soundToggleButton.setBounds(755, 40, 70, 70);
                        SpriteBank.soundToggleButton.handleTouch(this.touchPoints);
                        // Opens the selection panel drawn by MenuScreen.drawButtons. While
                        // pendingSelect is true, the three item buttons and the audio toggle are
                        // locked out, and only the page, mode and confirm buttons respond.
                        if (SpriteBank.soundToggleButton.isClicked() && this.slidePhase != 0 && !this.pendingSelect) {
                            this.pendingSelect = true;
                        }
                        // The page buttons and the two mode buttons below act only while
                        // pendingSelect is true.
                        SpriteBank.prevPageButton.setBounds(screenWidth / 2 - 220, screenHeight / 2, 100, 80);
                        SpriteBank.prevPageButton.handleTouch(this.touchPoints);
                        if (SpriteBank.prevPageButton.isClicked() && this.helpPage == 1 && this.pendingSelect) {
                            this.helpPage = 0;
                            break;
                        }
                        SpriteBank.nextPageButton.setBounds(screenWidth / 2 + 220, screenHeight / 2, 100, 80);
                        SpriteBank.nextPageButton.handleTouch(this.touchPoints);
                        // Moving to helpPage 1 is allowed only when selectedIndex is 0, that is when
                        // scene 9 was entered through NewGameButton in scene 8. MusicLeftButton
                        // can return to 0 either way.
                        if (SpriteBank.nextPageButton.isClicked() && this.helpPage == 0 && this.selectedIndex == 0 && this.pendingSelect) {
                            this.helpPage = 1;
                            break;
                        }
                        SpriteBank.modeLeftButton.setBounds(200, 370, 200, 90);
                        SpriteBank.modeLeftButton.handleTouch(this.touchPoints);
                        // Flips settingValue between 0 and 1. Any other stored value is left as it
                        // is, and the confirm test below still runs.
                        if (SpriteBank.modeLeftButton.isClicked() && this.pendingSelect) {
                            if (this.settingValue == 0) {
                                this.settingValue = 1;
                                break;
                            }
                            if (this.settingValue == 1) {
                                this.settingValue = 0;
                                break;
                            }
                        }
                        SpriteBank.modeConfirmButton.setBounds(545, 370, 200, 100);
                        SpriteBank.modeConfirmButton.handleTouch(this.touchPoints);
                        // Closes the panel and saves settingValue as the option.
                        if (SpriteBank.modeConfirmButton.isClicked() && this.pendingSelect) {
                            this.pendingSelect = false;
                            GameSettings.setOption(this.settingValue);
                            GameSettings.save();
                        }
                        break;
                    }
                    default: {
                        // Main menu. The hit areas follow itemY, and none of these buttons waits
                        // for the drop animation to finish.
                        SpriteBank.continueButton.setBounds(screenWidth / 2, this.itemY[1], 250, 100);
                        SpriteBank.continueButton.handleTouch(this.touchPoints);
                        // Reacts only when a save exists. It restores game type, difficulty, level
                        // and score from GameSettings before switching mode.
                        if (SpriteBank.continueButton.isClicked() && GameSettings.hasSave()) {
                            BFFAActivity.instance.boardScene.onTouch(GameSettings.getGameType(), GameSettings.getDifficulty());
                            BFFAActivity.instance.boardScene.setLevel(GameSettings.getLevel());
                            BFFAActivity.instance.boardScene.setIndex(GameSettings.getScore());
                            BFFAActivity.instance.startMode3();
                            MusicPlayer.instance.playSound(SoundIds.click);
                            break;
                        }
                        // Without a saved game only two items are shown, shifted by 30 pixels
                        final int offset = GameSettings.hasSave() ? 0 : 30;
                        SpriteBank.newGameButton.setBounds(screenWidth / 2, this.itemY[0] + offset, 250, 100);
                        SpriteBank.newGameButton.handleTouch(this.touchPoints);
                        // With a save, scene 7 asks before wiping it. Without one, scene 8 opens
                        // directly.
                        if (SpriteBank.newGameButton.isClicked()) {
                            if (GameSettings.hasSave()) {
                                this.setScene(7);
                            } else {
                                this.setScene(8);
                            }
                            MusicPlayer.instance.playSound(SoundIds.click);
                            break;
                        }
                        SpriteBank.optionsButton.setBounds(screenWidth / 2, this.itemY[2] - offset, 250, 100);
                        SpriteBank.optionsButton.handleTouch(this.touchPoints);
                        if (SpriteBank.optionsButton.isClicked()) {
                            // Opens the info screen that drawInfoScreen draws.
                            this.setScene(5);
                            MusicPlayer.instance.playSound(SoundIds.click);
                            break;
                        }
                        // (735, 50) is where drawMainMenu draws the audio icons.
                        SpriteBank.menuButtonA.setBounds(735, 50, 70, 70);
                        SpriteBank.menuButtonA.handleTouch(this.touchPoints);
                        if (SpriteBank.menuButtonA.isClicked()) {
                            if (ImageTable.loaded && ImageTable.ready) {
                                ImageTable.loaded = false;
                                ImageTable.ready = false;
                                MusicPlayer.instance.stopMusic();
                                MusicPlayer.instance.stopSounds();
                                MusicPlayer.instance.release();
                            } else if (!ImageTable.loaded && !ImageTable.ready) {
                                ImageTable.loaded = true;
                                ImageTable.ready = true;
                                MusicPlayer.instance.loadResources();
                                MusicPlayer.instance.playMusic();
                                MusicPlayer.instance.playSound(SoundIds.click);
                            }
                        }
                        SpriteBank.exitButton.setBounds(90, 430, 150, 60);
                        SpriteBank.exitButton.handleTouch(this.touchPoints);
                        // Takes effect in update, which opens phase 0 on the next main menu step.
                        if (SpriteBank.exitButton.isClicked()) {
                            this.setPaused(true);
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Entry setup for each scene; assigning scene directly would skip it. Returning to -1 may
     * request the start ad, and 7, 3 and 4 prepare MenuScreen with a language frame. 8 starts the
     * exit, and 9 captures the current screen and restarts the slide.
     */
    public void setScene(int scene) {
        this.scene = scene;
        switch (scene) {
            case -1: {
                if (!this.gameStarted) {
                    this.sendGameStart();
                    break;
                }
                break;
            }
            case 7: {
                MenuScreen.instance.setup(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][12]);
                break;
            }
            case 3: {
                MenuScreen.instance.setup(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][22]);
                break;
            }
            case 4: {
                MenuScreen.instance.setup(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][22]);
                break;
            }
            case 8: {
                this.startTransition();
                break;
            }
            case 9: {
                // Draws scene 8, as drawFadeScreen would draw it, into offscreenBitmap, which
                // drawPauseScreen shows during the slide-in.
                this.drawFadeScreen(this.offscreenCanvas, this.offscreenPaint);
                this.resetSlide();
                break;
            }
        }
    }

    @Override
    public void setVisible(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Phase 0, opened when paused is set, prepares MenuScreen with language frame 17. Phase -1 may
     * request the start ad.
     */
    public void setPhase(int phase) {
        this.phase = phase;
        switch (phase) {
            case -1: {
                if (!this.gameStarted) {
                    this.sendGameStart();
                    break;
                }
                break;
            }
            case 0: {
                MenuScreen.instance.setup(GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][17]);
                break;
            }
        }
    }

    @Override
    public void update() {
        switch (this.phase) {
            case 0: {
                MenuScreen.instance.stepAnimation();
                break;
            }
            case 1: {
                break;
            }
            default: {
                switch (this.scene) {
                    case 0:
                    case 1:
                    case 2:
                    case 5:
                    case 6: {
                        break;
                    }
                    case 3:
                    case 7: {
                        MenuScreen.instance.stepAnimation();
                        break;
                    }
                    case 4: {
                        MenuScreen.instance.stepAnimation();
                        break;
                    }
                    case 8: {
                        // panelLeaving picks the animation here, just as it picks what
                        // drawFadeScreen draws.
                        if (this.panelLeaving) {
                            this.updatePanelAnim();
                            break;
                        }
                        this.updateFade();
                        break;
                    }
                    case 9: {
                        this.updateSlide();
                        break;
                    }
                    default: {
                        // The drop-in runs here. A pending pause moves to phase 0, where only
                        // MenuScreen animates, and the panel animation waits until continue
                        // returns to phase -1.
                        this.updatePanelAnim();
                        if (this.paused) {
                            this.setPhase(0);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void reset() {
        // loadLists must come first, because initResources reads bitmap 12 through setupPanel.
        this.loadLists();
        this.initResources();
        if (!this.gameStarted) {
            this.sendGameStart();
        }
        SpriteBank.instance.resetSprites();
    }

    @Override
    public void show() {
        // Frees the bitmaps and audio sets and drops the offscreen objects. resetFade and
        // setScene(9) draw into offscreenCanvas, which stays null until reset runs initResources
        // again.
        BitmapLoader.release(this.imageIds, this.backgroundIds);
        AudioSetLoader.instance.release();
        if (this.offscreenBitmap != null) {
            this.offscreenBitmap = null;
            this.offscreenPaint = null;
            this.offscreenCanvas = null;
        }
    }
}
