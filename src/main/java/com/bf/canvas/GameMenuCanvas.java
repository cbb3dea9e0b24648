/*
 * Runs the game's main menu as a GameScene driven by two state fields. mode selects the exit
 * prompt (0) or a four-button page (1), and when mode is -1, subMode picks the screen, with -1
 * being the animated menu panel. reset loads the bitmap id lists, builds an off-screen buffer and
 * resets the panel animation; show passes the same lists to BitmapLoader.release and drops the
 * buffer. Each frame, update advances the active animation (panel drop and swing, fade, slide or
 * IntroScene slides), draw paints it and its buttons, and handleInput hit-tests SpriteBank buttons
 * whose bounds it sets just before testing. setMode and setSubMode switch screens and run each
 * screen's setup, and the final choices configure boardScene and call startMode3 on the activity.
 */
package com.bf.canvas;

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
import com.bf.config.SpriteBank;
import com.bf.config2.IntroScene;
import com.bf.config2.ResourceTable;
import com.bf.data.ImageTable;
import com.bf.storage.prefs.GameSettings;

import java.util.ArrayList;

public class GameMenuCanvas extends GameScene {
    /**
     * Bitmap ids loaded for every language; loadMenuIds copies them into menuIds before the
     * language row of rowItemIds is appended.
     */
    private int[] menuItemIds = {206, 211, 212, 218, 242, 280, 282, 283, 285, 290, 319, 208, 209, 216, 217, 262, 281, 284, 286, 287, 288, 289, 291, 321};
    /**
     * One row per languageCode; the chosen row becomes backgroundIds, the second list given to
     * BitmapLoader.load and BitmapLoader.release.
     */
    private int[][] backgroundItemIds = {new int[]{210, 259}, new int[]{510, 559}, new int[]{710, 759}};
    /**
     * One row per languageCode, appended to menuIds after menuItemIds, so this array and
     * backgroundItemIds must keep three rows in the same language order.
     */
    private int[][] rowItemIds = {new int[]{208, 209, 216, 217, 262, 281, 284, 286, 287, 288, 289, 291, 245, 322}, new int[]{508, 509, 516, 517, 562, 581, 584, 586, 587, 588, 589, 591, 545, 593}, new int[]{708, 709, 716, 717, 762, 781, 784, 786, 787, 788, 789, 791, 745, 793}};
    public final String name = "GameMenuCanvas";
    /**
     * Screen-sized snapshot surface created in initResources and dropped in show; beginFade and
     * setSubMode(9) draw into it through backCanvas, and drawFadeScreen and drawSlideScreen paint
     * it back over the screen.
     */
    private Bitmap backBuffer;
    private Canvas backCanvas;
    private Paint bufferPaint;
    /**
     * Top-level state: 0 is the exit prompt that update enters when exitRequested is set, 1 is a
     * four-button page, and -1 hands draw, update and handleInput over to subMode.
     */
    private int mode;
    /**
     * Screen inside mode -1: -1 is the animated menu panel, 3, 4 and 7 show IntroScene slides, 5
     * is the title screen, 8 fades or plays the panel exit before offering two choices, and 9
     * slides in the selection screen. A value with no case falls to the panel branch in draw,
     * update and handleInput.
     */
    private int subMode;
    /**
     * Set by the exit button through setPaused and reported by isBusy; while it is set, update
     * moves the panel to mode 0, and the continue button in mode 0 clears it.
     */
    private boolean exitRequested;
    /**
     * 0 or 1, chosen by the two buttons of subMode 8; passed to boardScene and drawMenuLabels, and
     * it gates the next-page button in subMode 9.
     */
    private int gameIndex;
    /**
     * 0, 1 or 2 for the new game, options and load buttons of subMode 9, passed to
     * boardScene.onTouch together with gameIndex.
     */
    private int selectedIndex;
    /**
     * Last position of the first touch point, copied at the start of handleInput and zeroed by
     * resetCursor.
     */
    private int touchX;
    private int touchY;
    private boolean hidden = false;
    private int panelHeight;
    private int panelWidth;
    private int panelY;
    private int panelMargin;
    /**
     * Step of updatePanel: 0 to 2 enter, 3 to 5 exit, -1 idle. updateFade also sets it to -1 when
     * the fade ends, and subMode 8 waits for -1 before its buttons respond.
     */
    private int animState;
    /**
     * 0 while the side images slide in, 1 while they slide back out, -1 when done; subMode 9
     * ignores its buttons while it is 0.
     */
    private int slidePhase;
    /**
     * Added to each frame's alpha drop and grown by fadeAcceleration, so the fade speeds up as it
     * goes.
     */
    private int fadeVelocity;
    private int fadeAcceleration = 5;
    private Path clipPath = new Path();
    private int gap = 5;
    /**
     * Chooses what subMode 8 draws and updates: true plays the panel exit set by startPanelExit,
     * false runs the alpha fade set by beginFade. It is not cleared when the exit ends, so
     * drawPanel keeps drawing the pieces at their final positions.
     */
    private boolean panelLeaving;
    /**
     * Set only inside startGame once its conditions hold, and every caller checks it, so the
     * "gamestart" ad request is made at most once per instance.
     */
    private boolean gameStarted;
    /**
     * Swing speed for wobble, changed by velocityStep each frame and clamped to at least 1 while
     * swinging away from zero.
     */
    private int velocity;
    private int velocityStep = 1;
    /**
     * Swing direction in animState 1: 0 drives wobble negative, 1 drives it positive.
     */
    private int subState;
    /**
     * Angle passed to drawRotated for the panel; it overshoots wobbleRange before the swing
     * reverses and is set back to 0 when the swing ends.
     */
    private int wobble;
    /**
     * Once wobble passes either bound, the swing changes direction with velocity reset to 0.
     */
    private int[] wobbleRange = {-10, 10};
    /**
     * Shared by the drop, button, exit and slide steps; each phase either resets it or, in
     * animState 5 and the slide, uses it as a fixed step.
     */
    private int speed;
    /**
     * Current y of the three menu buttons; drawPanel draws at these values and handleInput's panel
     * branch places the hit areas at the same values.
     */
    private int[] buttonOffsets = new int[3];
    /**
     * Resting y for each button; index 2 holds the largest value, so it is reached last and its
     * arrival ends the entry animation.
     */
    private int[] buttonTargets = {65, 110, 155};
    private int accel = 10;
    /**
     * Horizontal push applied in opposite directions to the buttons during the exit, growing until
     * it passes 200.
     */
    private int buttonSpread;
    /**
     * Opacity of the snapshot in drawFadeScreen, from 255 down to 0.
     */
    private int alpha;
    /**
     * Number of times the swing has crossed back up to zero from below; two ends animState 1.
     */
    private int bounceCount;
    /**
     * Rest y for the panel drop; resetPanel also derives the panel's start y from it.
     */
    private int panelTargetY = -20;
    /**
     * x of the left side image; the right one is drawn at screenWidth minus this value, so the
     * pair stays mirrored about the centre.
     */
    private int slideX;
    /**
     * Same list object is filled by loadMenuIds and handed to BitmapLoader.load in reset and
     * BitmapLoader.release in show.
     */
    private ArrayList menuIds = new ArrayList();
    private int tabIndex;
    private ArrayList backgroundIds = new ArrayList();
    /**
     * True while the popup in subMode 9 is open; the main choices of that screen are ignored and
     * the popup buttons respond only while it holds.
     */
    private boolean confirmPending;
    /**
     * Popup page 0 or 1 in subMode 9; page 0 also drives the animFrame timer.
     */
    private int helpPage;
    /**
     * Working copy of the saved option, 0 or 1, flipped by modeLeftButton and written back only by
     * modeConfirmButton.
     */
    private int option;
    /**
     * Frame 0, 1 or 2 of the popup animation, advanced every 500 ms measured from lastFrameTime.
     */
    private int animFrame;
    private long lastFrameTime;

    /**
     * Frame-stepped animation driven by animState, where -1 means idle and the switch does
     * nothing. States 0 to 2 bring the panel in: drop, swing, then buttons. States 3 to 5 take it
     * out again and are entered through startPanelExit.
     */
    private void updatePanel() {
        switch (animState) {
            case 0:
                // Drop with growing speed. Example with a 200-pixel-high panel: panelY starts at
                // -80 and moves to -70, -50 and -20 as speed goes 10, 20, 30, reaching
                // panelTargetY on the third frame.
                speed += accel;
                panelY += speed;
                if (panelY >= panelTargetY) {
                    panelY = panelTargetY;
                    animState++;
                    speed = 0;
                    subState = 0;
                    // Zeroing speed here also gives the button step in state 2 a standing start;
                    // velocity 5 is the first swing push.
                    velocity = 5;
                }
                break;
            case 1:
                // Traced from wobble 0 and velocity 5, subState 0 moves wobble to -4, -7, -9, -10,
                // -11 and flips; subState 1 then climbs -10, -8, -5, -1, 4, counts one bounce,
                // goes on to 8 and 11 and flips back. The next crossing up through zero counts the
                // second bounce and ends the swing.
                switch (subState) {
                    case 0:
                        if (wobble <= 0) {
                            velocity -= velocityStep;
                            if (velocity <= 0) {
                                // Keeps at least 1 unit of movement, so wobble always passes the
                                // bound and the direction flips.
                                velocity = 1;
                            }
                            wobble -= velocity;
                            if (wobble < wobbleRange[0]) {
                                subState++;
                                velocity = 0;
                            }
                        } else {
                            velocity += velocityStep;
                            wobble -= velocity;
                        }
                        break;
                    case 1:
                        if (wobble <= 0) {
                            velocity += velocityStep;
                            wobble += velocity;
                            if (wobble >= 0) {
                                bounceCount++;
                                if (bounceCount >= 2) {
                                    animState++;
                                    wobble = 0;
                                }
                            }
                        } else {
                            velocity -= velocityStep;
                            if (velocity <= 0) {
                                velocity = 1;
                            }
                            wobble += velocity;
                            if (wobble > wobbleRange[1]) {
                                subState--;
                                velocity = 0;
                            }
                        }
                        break;
                }
                break;
            case 2:
                // Example: every offset starts at -64 and would go -54, -34, -4, 36, 86, 146, 216;
                // clamping stops index 0 at 65 on the fifth frame, index 1 at 110 on the sixth and
                // index 2 at 155 on the seventh, which ends the animation.
                speed += accel;
                buttonOffsets[0] += speed;
                buttonOffsets[1] += speed;
                buttonOffsets[2] += speed;
                if (buttonOffsets[0] >= buttonTargets[0]) {
                    buttonOffsets[0] = buttonTargets[0];
                }
                if (buttonOffsets[1] >= buttonTargets[1]) {
                    buttonOffsets[1] = buttonTargets[1];
                }
                if (buttonOffsets[2] >= buttonTargets[2]) {
                    buttonOffsets[2] = buttonTargets[2];
                    animState = -1;
                    speed = 0;
                }
                break;
            case 3:
                // Entered with whatever speed was left; from idle it is 0, so buttonSpread goes
                // 10, 30, 60, 100, 150, 210 and the step moves on after six frames.
                speed += accel;
                buttonSpread += speed;
                if (buttonSpread > 200) {
                    animState++;
                    speed = 0;
                }
                break;
            case 4:
                speed += accel;
                // The panel rises with growing speed until panelY is below -(panelHeight + 50);
                // speed is then fixed at 10 for the side images.
                panelY -= speed;
                if (panelY < -(panelHeight + 50)) {
                    speed = 10;
                    animState++;
                }
                break;
            case 5:
                // Fixed 10-unit step from the slideX of 0 set by resetPanel; the left image moves
                // left and its mirror right until slideX drops below -(screenWidth / 2 + 100),
                // then the animation goes idle.
                slideX -= speed;
                if (slideX < -(screenWidth / 2 + 100)) {
                    animState = -1;
                }
                break;
        }
    }

    /**
     * Both lists are cleared first so repeated resets do not grow them, and show() releases
     * exactly these lists. languageCode indexes backgroundItemIds and rowItemIds, so it must be 0, 1 or
     * 2.
     */
    private void loadMenuIds() {
        menuIds.clear();
        backgroundIds.clear();
        for (int id : menuItemIds) {
            menuIds.add(new Integer(id));
        }
        for (int id : backgroundItemIds[BFFAActivity.instance.languageCode]) {
            backgroundIds.add(new Integer(id));
        }
        for (int id : rowItemIds[BFFAActivity.instance.languageCode]) {
            menuIds.add(new Integer(id));
        }
        BitmapLoader.load(menuIds, backgroundIds);
    }

    /**
     * Backdrop first, then the overlay, both under the buttons that draw paints afterwards.
     */
    private void drawLayer(Canvas canvas, Paint paint) {
        drawBackdrop(canvas, paint);
        drawOverlay(canvas, paint);
    }

    private void drawBackdrop(Canvas canvas, Paint paint) {
        switch (mode) {
            case 0:
            case 1:
                break;
            default:
                switch (subMode) {
                    case 0:
                        return;
                    case 1:
                        return;
                    case 2:
                        return;
                    case 3:
                        return;
                    case 4:
                        return;
                    case 5:
                        return;
                    case 6:
                        return;
                    case 7:
                        return;
                    case 8:
                        return;
                    case 9:
                        return;
                }
                return;
        }
    }

    /**
     * Picks the screen picture from mode and, under mode -1, from subMode; subMode -1 and any
     * value without a case reach drawPanel.
     */
    private void drawOverlay(Canvas canvas, Paint paint) {
        switch (mode) {
            case 0:
                // Shows the slide that setMode(0) initialised for the exit prompt.
                IntroScene.instance.drawSlide(canvas, paint);
                break;
            case 1:
                break;
            default:
                switch (subMode) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        // IntroScene was initialised for this subMode by setSubMode.
                        IntroScene.instance.drawSlide(canvas, paint);
                        break;
                    case 4:
                        IntroScene.instance.drawSlide(canvas, paint);
                        break;
                    case 5:
                        drawTitleScreen(canvas, paint);
                        break;
                    case 6:
                        break;
                    case 7:
                        IntroScene.instance.drawSlide(canvas, paint);
                        break;
                    case 8:
                        drawFadeScreen(canvas, paint);
                        break;
                    case 9:
                        drawSlideScreen(canvas, paint);
                        break;
                    default:
                        drawPanel(canvas, paint);
                        break;
                }
        }
    }

    /**
     * Title screen for subMode 5, built from fixed bitmaps and language rows of
     * ResourceTable.tableIds. The image at (280, 210) sits where handleInput places this screen's
     * continue hit area.
     */
    private void drawTitleScreen(Canvas canvas, Paint paint) {
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(201), screenWidth / 2, screenHeight / 2, 0);
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(290), screenWidth / 2, 110, 0);
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][19]), screenWidth / 2, 30, 0);
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][18]), 280, 210, 0);
        GameUtil.TextDrawer.drawTextBox(canvas, paint, " ", 60, 50, 210, 130, ResourceTable.goldColor, ResourceTable.initialPosition, 0);
    }

    /**
     * Draws the language background for subMode 8, then either the panel exit or the fading
     * snapshot. setSubMode(9) also runs it into backCanvas, so the slide screen's snapshot is
     * whatever this screen showed at that moment; after a finished fade alpha is 0 and only the
     * background remains.
     */
    private void drawFadeScreen(Canvas canvas, Paint paint) {
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][3]), screenWidth / 2, screenHeight / 2, 0);
        if (panelLeaving) {
            drawPanel(canvas, paint);
        } else {
            // fade out the snapshot of the previous screen
            paint.setAlpha(alpha);
            GameUtil.ImageDrawer.drawImage(canvas, paint, backBuffer, screenWidth / 2, screenHeight / 2, 0);
            // The paint is shared with later draws in the same frame, so full opacity is restored
            // at once.
            paint.setAlpha(255);
        }
    }

    /**
     * Selection screen for subMode 9: background, sound-off marker, the snapshot while sliding in,
     * the mirrored side images, then the popup labels when the popup is open.
     */
    private void drawSlideScreen(Canvas canvas, Paint paint) {
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][11]), screenWidth / 2, screenHeight / 2, 0);
        // Bitmap 280 is drawn while the two ImageTable flags are not both true, which is the state
        // the sound toggle leaves when switched off.
        if (!ImageTable.loaded || !ImageTable.ready) {
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(280), 275, 20, 0);
        }
        // The snapshot is drawn only in phase 0; from phase 1 on, the background drawn first shows
        // instead.
        if (slidePhase == 0) {
            GameUtil.ImageDrawer.drawImage(canvas, paint, backBuffer, screenWidth / 2, screenHeight / 2, 0);
        }
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(211), slideX, screenHeight / 2, 3);
        GameUtil.ImageDrawer.drawImageTransformed(canvas, paint, BitmapLoader.getBitmap(211), screenWidth - slideX, screenHeight / 2, 4, 4);
        if (confirmPending) {
            switch (helpPage) {
                case 0:
                    // Steps animFrame through 0, 1, 2 every 500 ms while helpPage is 0.
                    // lastFrameTime is only updated here and in initResources.
                    if (GameUtil.currentTime() - lastFrameTime >= 500L) {
                        lastFrameTime = GameUtil.currentTime();
                        animFrame++;
                        if (animFrame >= 3) {
                            animFrame = 0;
                        }
                    }
                    break;
                case 1:
                    break;
                case 2:
                    break;
            }
            // drawMenuLabels gets the live option, page, frame and gameIndex, so popup changes
            // show on the next frame.
            IntroScene.instance.drawMenuLabels(canvas, paint, option, helpPage, animFrame, gameIndex);
        }
    }

    /**
     * Menu panel: the side images at slideX, the panel rotated by wobble at panelY, and the
     * buttons at buttonOffsets pushed apart by buttonSpread.
     */
    private void drawPanel(Canvas canvas, Paint paint) {
        GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(211), slideX, screenHeight / 2, 3);
        GameUtil.ImageDrawer.drawImageTransformed(canvas, paint, BitmapLoader.getBitmap(211), screenWidth - slideX, screenHeight / 2, 4, 4);
        GameUtil.ImageDrawer.drawRotated(canvas, paint, BitmapLoader.getBitmap(212), panelWidth / 2, 0, wobble, screenWidth / 2, panelY);
        // With a save, three buttons are drawn; without one, two are drawn and moved 15 pixels
        // toward each other, e.g. at rest y 80 and 140 instead of 65 and 155. handleInput applies
        // the same offset to their hit areas.
        if (GameSettings.hasSave()) {
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][5]), screenWidth / 2 - buttonSpread, buttonOffsets[1], 0);
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][4]), screenWidth / 2 + buttonSpread, buttonOffsets[0], 0);
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][16]), screenWidth / 2 + buttonSpread, buttonOffsets[2], 0);
        } else {
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][4]), screenWidth / 2 + buttonSpread, buttonOffsets[0] + 15, 0);
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][16]), screenWidth / 2 - buttonSpread, buttonOffsets[2] - 15, 0);
        }
        // The corner images appear only on the idle menu, not while subMode 8 reuses this method
        // for the panel exit. They sit at (297, 25), where handleInput's panel branch places the
        // sound toggle.
        if (subMode == -1) {
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(218), 297, 25, 0);
            GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(242), 297, 25, 0);
            if (!ImageTable.loaded || !ImageTable.ready) {
                GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(280), 297, 25, 0);
            }
            GameUtil.ImageDrawer.drawScaled(canvas, paint, BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][8]), 10, 210, 60, 25);
        }
    }

    /**
     * Draws the SpriteBank buttons for the current screen after the picture, so they appear on
     * top; the choice follows the same mode and subMode dispatch as draw and update.
     */
    private void drawButtons(Canvas canvas, Paint paint) {
        switch (mode) {
            case 0:
                SpriteBank.menuButtonA.draw(canvas, paint);
                SpriteBank.continueButton.draw(canvas, paint);
                break;
            case 1:
                SpriteBank.newGameButton.draw(canvas, paint);
                SpriteBank.loadGameButton.draw(canvas, paint);
                SpriteBank.exitButton.draw(canvas, paint);
                SpriteBank.continueButton.draw(canvas, paint);
                break;
            default:
                switch (subMode) {
                    case 0:
                    case 1:
                    case 2:
                    case 6:
                        break;
                    case 3:
                        SpriteBank.menuButtonA.draw(canvas, paint);
                        SpriteBank.continueButton.draw(canvas, paint);
                        break;
                    case 4:
                        SpriteBank.menuButtonA.draw(canvas, paint);
                        SpriteBank.continueButton.draw(canvas, paint);
                        break;
                    case 5:
                        SpriteBank.continueButton.draw(canvas, paint);
                        break;
                    case 7:
                        SpriteBank.menuButtonA.draw(canvas, paint);
                        SpriteBank.continueButton.draw(canvas, paint);
                        break;
                    case 8:
                        SpriteBank.newGameButton.draw(canvas, paint);
                        SpriteBank.loadGameButton.draw(canvas, paint);
                        break;
                    case 9:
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
                    default:
                        SpriteBank.continueButton.draw(canvas, paint);
                        SpriteBank.newGameButton.draw(canvas, paint);
                        SpriteBank.loadGameButton.draw(canvas, paint);
                        SpriteBank.exitButton.draw(canvas, paint);
                        break;
                }
        }
    }

    private void drawExtras(Canvas canvas, Paint paint) {
    }

    /**
     * loadMenuIds must already have run, because resetPanel (reached through resetState) reads
     * bitmap 212. Animation state is reset first, then the buffer is built, then the popup state
     * is reset.
     */
    private void initResources() {
        AudioSetLoader.instance.load(new int[1], 1);
        // resetState goes through setSubMode(-1) and setMode(-1), either of which may call
        // startGame.
        resetState();
        resetCursor();
        // off-screen buffer used to snapshot the current screen for transitions
        backBuffer = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        backCanvas = new Canvas(backBuffer);
        bufferPaint = new Paint();
        animFrame = 0;
        // Starts the 500 ms popup timer from now, so the first frame change is a full interval
        // away.
        lastFrameTime = GameUtil.currentTime();
        helpPage = 0;
        // Reloads the saved option, so a popup change that was never confirmed is dropped.
        option = GameSettings.getOption();
        confirmPending = false;
        helpPage = 0;
        exitRequested = false;
    }

    private void resetState() {
        setTabIndex(0);
        setSubMode(-1);
        setMode(-1);
        resetPanel();
    }

    private void resetCursor() {
        touchY = 0;
        touchX = 0;
    }

    /**
     * Requests the ad only while the activity's isActive flag is false and both mode and subMode
     * are -1; otherwise gameStarted stays false and a later call tries again. In resetState the
     * setSubMode(-1) call comes while mode may still be 0, so on a first reset it is the later
     * setMode(-1) that meets the condition.
     */
    private void startGame() {
        if (!BFFAActivity.instance.isActive && subMode == -1 && mode == -1) {
            AdManager.getInstance(BFFAActivity.instance).showAd("gamestart");
            gameStarted = true;
        }
    }

    /**
     * Renders the current IntroScene slide into the buffer, so the fade starts from what subMode 7
     * was showing, and starts alpha at 255 with fadeVelocity 0. It needs backCanvas, so it must
     * run between reset and show.
     */
    private void beginFade() {
        panelLeaving = false;
        IntroScene.instance.drawSlide(backCanvas, bufferPaint);
        fadeVelocity = 0;
        alpha = 255;
    }

    /**
     * Example: the drop grows 5, 10, 15 and so on, so alpha goes 250, 240, 225, 205, 180, 150,
     * 115, 75, 30 and clamps to 0 on the tenth frame.
     */
    private void updateFade() {
        fadeVelocity += fadeAcceleration;
        alpha -= fadeVelocity;
        if (alpha <= 0) {
            alpha = 0;
            // Reusing animState lets subMode 8's buttons wait on one field for both the fade and
            // the panel exit.
            animState = -1;
        }
    }

    /**
     * Puts the side images 200 pixels left of their rest x with a 15-pixel step.
     */
    private void resetSlide() {
        slidePhase = 0;
        slideX = -200;
        speed = 15;
    }

    /**
     * Example: slideX goes -185, -170 and on to -5, then 10, which clamps to 0 on frame 14; phase
     * 1 steps back to -210 over another 14 frames and ends at -1, where no case matches and the
     * images stay put.
     */
    private void updateSlide() {
        switch (slidePhase) {
            case 0:
                slideX += speed;
                if (slideX >= 0) {
                    slideX = 0;
                    slidePhase++;
                }
                break;
            case 1:
                slideX -= speed;
                if (slideX < -200) {
                    slidePhase = -1;
                }
                break;
        }
    }

    /**
     * Takes the panel size from bitmap 212. Example with a 200-pixel-high panel: panelY starts at
     * -(-20 + 100) = -80, and each button starts at -(100 - 36) = -64.
     */
    private void resetPanel() {
        panelHeight = BitmapLoader.getBitmap(212).getHeight();
        panelMargin = 36;
        panelWidth = BitmapLoader.getBitmap(212).getWidth();
        animState = 0;
        wobble = 0;
        panelY = -(panelTargetY + panelHeight / 2);
        buttonOffsets[0] = -(100 - panelMargin);
        buttonOffsets[1] = -(100 - panelMargin);
        buttonOffsets[2] = -(100 - panelMargin);
        speed = 0;
        bounceCount = 0;
        buttonSpread = 0;
        slideX = 0;
    }

    /**
     * speed is not reset here, so an exit started during another step keeps the current speed.
     */
    private void startPanelExit() {
        animState = 3;
        panelLeaving = true;
    }

    /**
     * The buttons are painted after the screen picture, so they appear on top of it.
     */
    @Override
    public void draw(Canvas canvas, Paint paint) {
        drawLayer(canvas, paint);
        drawButtons(canvas, paint);
        drawExtras(canvas, paint);
    }

    @Override
    public void setPaused(boolean paused) {
        // The paused flag is the same field as exitRequested, so pausing from outside also makes
        // update move the idle panel to the exit prompt.
        exitRequested = paused;
    }

    @Override
    public boolean isBusy() {
        return exitRequested;
    }

    /**
     * Each branch sets a button's bounds right before hit-testing it, and most chains nest the
     * tests in else arms, so one click stops the later buttons from being tested on that call.
     */
    @Override
    public void handleInput() {
        // Only the first touch point is copied; the buttons receive the whole touchPoints list.
        if (touchPoints.get(0) != null) {
            Point touchPoint = touchPoints.get(0);
            touchX = touchPoint.x;
            touchY = touchPoint.y;
        }
        // While mode is 0 or 1, subMode is not consulted here, in draw or in update. Only mode
        // -1 hands control to subMode.
        switch (mode) {
            case 0:
                SpriteBank.menuButtonA.setBounds(55, 205, 90, 60);
                SpriteBank.menuButtonA.handleTouch(touchPoints);
                if (SpriteBank.menuButtonA.isClicked()) {
                    BFFAActivity.instance.finish();
                } else {
                    SpriteBank.continueButton.setBounds(262, 205, 90, 60);
                    SpriteBank.continueButton.handleTouch(touchPoints);
                    if (SpriteBank.continueButton.isClicked()) {
                        // The flag is cleared before the mode changes; otherwise the next update
                        // in the panel branch would see it and switch straight back to mode 0.
                        exitRequested = false;
                        setMode(-1);
                    }
                }
                break;
            // Four buttons are tested in turn; a click on any of the first three only stops the
            // later ones from being tested, and continue returns to mode -1.
            case 1:
                SpriteBank.newGameButton.setBounds(78, 255, 80, 80);
                SpriteBank.newGameButton.handleTouch(touchPoints);
                if (!SpriteBank.newGameButton.isClicked()) {
                    SpriteBank.loadGameButton.setBounds(723, 255, 80, 80);
                    SpriteBank.loadGameButton.handleTouch(touchPoints);
                    if (!SpriteBank.loadGameButton.isClicked()) {
                        SpriteBank.exitButton.setBounds(0, 0, 0, 0);
                        SpriteBank.exitButton.handleTouch(touchPoints);
                        if (!SpriteBank.exitButton.isClicked()) {
                            SpriteBank.continueButton.setBounds(724, 428, 140, 80);
                            SpriteBank.continueButton.handleTouch(touchPoints);
                            if (SpriteBank.continueButton.isClicked()) {
                                setMode(-1);
                            }
                        }
                    }
                }
                break;
            default:
                switch (subMode) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                    case 4:
                        // Same two-button layout as mode 0, at (55, 205) and (262, 205).
                        SpriteBank.menuButtonA.setBounds(55, 205, 90, 60);
                        SpriteBank.menuButtonA.handleTouch(touchPoints);
                        if (SpriteBank.menuButtonA.isClicked()) {
                            BFFAActivity.instance.openGameDetail();
                            // The prompt flag is set to 1 before the write, and the write happens only
                            // when a save already exists.
                            GameSettings.setSecondPromptDone(1);
                            if (GameSettings.hasSave()) {
                                GameSettings.save();
                            }
                            setSubMode(-1);
                        } else {
                            SpriteBank.continueButton.setBounds(262, 205, 90, 60);
                            SpriteBank.continueButton.handleTouch(touchPoints);
                            if (SpriteBank.continueButton.isClicked()) {
                                setSubMode(-1);
                            }
                        }
                        break;
                    case 5:
                        // Bounds match the image that drawTitleScreen places at (280, 210).
                        SpriteBank.continueButton.setBounds(280, 210, 70, 60);
                        SpriteBank.continueButton.handleTouch(touchPoints);
                        if (SpriteBank.continueButton.isClicked()) {
                            setSubMode(-1);
                        }
                        break;
                    case 6:
                        break;
                    case 7:
                        SpriteBank.menuButtonA.setBounds(55, 205, 90, 60);
                        SpriteBank.menuButtonA.handleTouch(touchPoints);
                        if (SpriteBank.menuButtonA.isClicked()) {
                            // Clears settings, progress and records, saves, and rereads option so
                            // the subMode 9 popup starts from the saved value after the wipe.
                            GameSettings.clear();
                            GameSettings.resetProgress();
                            GameSettings.resetRecords();
                            GameSettings.save();
                            option = GameSettings.getOption();
                            setSubMode(8);
                            // Must come after setSubMode(8). That call runs startPanelExit, which sets
                            // panelLeaving to true and animState to 3. beginFade then clears panelLeaving,
                            // so subMode 8 fades the snapshot instead of playing the panel exit.
                            // animState stays 3 until updateFade sets it to -1.
                            beginFade();
                            MusicPlayer.instance.playSound(SoundIds.click);
                        } else {
                            SpriteBank.continueButton.setBounds(262, 205, 90, 60);
                            SpriteBank.continueButton.handleTouch(touchPoints);
                            if (SpriteBank.continueButton.isClicked()) {
                                setSubMode(-1);
                                MusicPlayer.instance.playSound(SoundIds.click);
                            }
                        }
                        break;
                    case 8:
                        // Two choices stacked at y 150 and 205; clicks count only once animState
                        // is -1, after the fade or the panel exit has finished.
                        SpriteBank.newGameButton.setBounds(screenWidth / 2, 150, 160, 50);
                        SpriteBank.newGameButton.handleTouch(touchPoints);
                        // A newGame click during the animation falls through to the loadGame test,
                        // which also requires animState -1, so nothing happens.
                        if (!SpriteBank.newGameButton.isClicked() || animState != -1) {
                            SpriteBank.loadGameButton.setBounds(screenWidth / 2, 205, 160, 50);
                            SpriteBank.loadGameButton.handleTouch(touchPoints);
                            if (SpriteBank.loadGameButton.isClicked() && animState == -1) {
                                // gameIndex is set before setSubMode(9), so the popup and
                                // boardScene on the slide screen see the new value.
                                gameIndex = 1;
                                setSubMode(9);
                                MusicPlayer.instance.playSound(SoundIds.click);
                            }
                        } else {
                            gameIndex = 0;
                            setSubMode(9);
                            MusicPlayer.instance.playSound(SoundIds.click);
                        }
                        break;
                    case 9:
                        // Three stacked choices at y 85, 125 and 170, all 170 wide.
                        SpriteBank.newGameButton.setBounds(screenWidth / 2, 85, 170, 40);
                        SpriteBank.newGameButton.handleTouch(touchPoints);
                        // Each button in this chain acts only when slidePhase is not 0 and no
                        // confirm popup is open; otherwise the touch falls through to the next
                        // button. The new game, options and load buttons give selectedIndex 0, 1
                        // and 2, which are passed to boardScene together with gameIndex.
                        if (!SpriteBank.newGameButton.isClicked() || slidePhase == 0 || confirmPending) {
                            SpriteBank.optionsButton.setBounds(screenWidth / 2, 125, 170, 40);
                            SpriteBank.optionsButton.handleTouch(touchPoints);
                            if (!SpriteBank.optionsButton.isClicked() || slidePhase == 0 || confirmPending) {
                                SpriteBank.loadGameButton.setBounds(screenWidth / 2, 170, 170, 40);
                                SpriteBank.loadGameButton.handleTouch(touchPoints);
                                if (!SpriteBank.loadGameButton.isClicked() || slidePhase == 0 || confirmPending) {
                                    SpriteBank.menuButtonA.setBounds(271, 22, 37, 42);
                                    SpriteBank.menuButtonA.handleTouch(touchPoints);
                                    // The sound toggle at (271, 22) and the popup opener at (304,
                                    // 22) are both tested on the same call.
                                    if (SpriteBank.menuButtonA.isClicked() && slidePhase != 0 && !confirmPending) {
                                        // toggle sound and music together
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
                                    SpriteBank.soundToggleButton.setBounds(304, 22, 33, 42);
                                    SpriteBank.soundToggleButton.handleTouch(touchPoints);
                                    if (SpriteBank.soundToggleButton.isClicked() && slidePhase != 0 && !confirmPending) {
                                        confirmPending = true;
                                    }
                                    // Page buttons sit 95 pixels left and right of the screen
                                    // centre.
                                    SpriteBank.prevPageButton.setBounds(screenWidth / 2 - 95, screenHeight / 2, 50, 40);
                                    SpriteBank.prevPageButton.handleTouch(touchPoints);
                                    // The left and right buttons switch helpPage between 1 and 0
                                    // while the popup is open. Right is accepted only when
                                    // gameIndex is 0.
                                    if (SpriteBank.prevPageButton.isClicked() && helpPage == 1 && confirmPending) {
                                        helpPage = 0;
                                    } else {
                                        SpriteBank.nextPageButton.setBounds(screenWidth / 2 + 95, screenHeight / 2, 50, 40);
                                        SpriteBank.nextPageButton.handleTouch(touchPoints);
                                        if (SpriteBank.nextPageButton.isClicked() && helpPage == 0 && gameIndex == 0 && confirmPending) {
                                            helpPage = 1;
                                        } else {
                                            SpriteBank.modeLeftButton.setBounds(80, 180, 100, 40);
                                            SpriteBank.modeLeftButton.handleTouch(touchPoints);
                                            // Flips option between 0 and 1; the break leaves the
                                            // subMode switch, so modeConfirmButton is not tested
                                            // on the same call. Other option values are left
                                            // unchanged.
                                            if (SpriteBank.modeLeftButton.isClicked() && confirmPending) {
                                                if (option == 0) {
                                                    option = 1;
                                                    break;
                                                }
                                                if (option == 1) {
                                                    option = 0;
                                                    break;
                                                }
                                            }
                                            SpriteBank.modeConfirmButton.setBounds(230, 180, 100, 40);
                                            SpriteBank.modeConfirmButton.handleTouch(touchPoints);
                                            // Closing the popup writes the chosen option to
                                            // GameSettings and saves it.
                                            if (SpriteBank.modeConfirmButton.isClicked() && confirmPending) {
                                                confirmPending = false;
                                                GameSettings.setOption(option);
                                                GameSettings.save();
                                            }
                                        }
                                    }
                                } else {
                                    selectedIndex = 2;
                                    // Level 0 is set before the choice is passed to boardScene,
                                    // then startMode3 hands over.
                                    BFFAActivity.instance.boardScene.setLevel(0);
                                    BFFAActivity.instance.boardScene.onTouch(gameIndex, selectedIndex);
                                    BFFAActivity.instance.startMode3();
                                    MusicPlayer.instance.playSound(SoundIds.click);
                                }
                            } else {
                                selectedIndex = 1;
                                BFFAActivity.instance.boardScene.setLevel(0);
                                BFFAActivity.instance.boardScene.onTouch(gameIndex, selectedIndex);
                                BFFAActivity.instance.startMode3();
                                MusicPlayer.instance.playSound(SoundIds.click);
                            }
                        } else {
                            selectedIndex = 0;
                            BFFAActivity.instance.boardScene.setLevel(0);
                            BFFAActivity.instance.boardScene.onTouch(gameIndex, selectedIndex);
                            BFFAActivity.instance.startMode3();
                            MusicPlayer.instance.playSound(SoundIds.click);
                        }
                        break;
                    default:
                        // The hit areas follow buttonOffsets, so they move with the buttons during
                        // the entry animation and respond before it ends.
                        SpriteBank.continueButton.setBounds(screenWidth / 2, buttonOffsets[1], 120, 40);
                        SpriteBank.continueButton.handleTouch(touchPoints);
                        // Continue counts only when a save exists. It copies the saved type,
                        // difficulty, level and index into boardScene before starting.
                        if (SpriteBank.continueButton.isClicked() && GameSettings.hasSave()) {
                            // Fills the same two onTouch slots that subMode 9 fills with gameIndex
                            // and selectedIndex.
                            BFFAActivity.instance.boardScene.onTouch(GameSettings.getGameType(), GameSettings.getDifficulty());
                            BFFAActivity.instance.boardScene.setLevel(GameSettings.getLevel());
                            BFFAActivity.instance.boardScene.setIndex(GameSettings.getScore());
                            BFFAActivity.instance.startMode3();
                            MusicPlayer.instance.playSound(SoundIds.click);
                        } else {
                            // Matches drawPanel's 15-pixel shift when there is no save.
                            int offset = 0;
                            if (!GameSettings.hasSave()) {
                                offset = 15;
                            }
                            SpriteBank.loadGameButton.setBounds(screenWidth / 2, buttonOffsets[0] + offset, 120, 40);
                            SpriteBank.loadGameButton.handleTouch(touchPoints);
                            if (SpriteBank.loadGameButton.isClicked()) {
                                // With a save, the wipe prompt of subMode 7 comes first; without
                                // one, subMode 8 begins at once with the panel exit.
                                if (GameSettings.hasSave()) {
                                    setSubMode(7);
                                } else {
                                    setSubMode(8);
                                }
                                MusicPlayer.instance.playSound(SoundIds.click);
                            } else {
                                SpriteBank.optionsButton.setBounds(screenWidth / 2, buttonOffsets[2] - offset, 120, 40);
                                SpriteBank.optionsButton.handleTouch(touchPoints);
                                if (SpriteBank.optionsButton.isClicked()) {
                                    // The options button opens the title screen of subMode 5.
                                    setSubMode(5);
                                    MusicPlayer.instance.playSound(SoundIds.click);
                                } else {
                                    SpriteBank.menuButtonA.setBounds(297, 25, 50, 60);
                                    SpriteBank.menuButtonA.handleTouch(touchPoints);
                                    if (SpriteBank.menuButtonA.isClicked()) {
                                        // toggle sound and music together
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
                                    SpriteBank.exitButton.setBounds(40, 220, 70, 35);
                                    SpriteBank.exitButton.handleTouch(touchPoints);
                                    // Only sets the flag. On the next update, update sees
                                    // exitRequested and switches to mode 0, where one button
                                    // finishes the activity and the other resumes.
                                    if (SpriteBank.exitButton.isClicked()) {
                                        setPaused(true);
                                    }
                                }
                            }
                        }
                        break;
                }
        }
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
        switch (tabIndex) {
        }
    }

    @Override
    public void setVisible(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Advances whichever animation the current screen owns; draw reads the same fields, so update
     * must run between draws for anything to move.
     */
    @Override
    public void update() {
        switch (mode) {
            case 0:
                IntroScene.instance.update();
                break;
            case 1:
                break;
            default:
                switch (subMode) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        IntroScene.instance.update();
                        break;
                    case 4:
                        IntroScene.instance.update();
                        break;
                    case 5:
                        break;
                    case 6:
                        break;
                    case 7:
                        IntroScene.instance.update();
                        break;
                    case 8:
                        // panelLeaving, set by setSubMode(8), plays the exit; beginFade clears it
                        // on the path from subMode 7, so the fade runs instead.
                        if (panelLeaving) {
                            updatePanel();
                        } else {
                            updateFade();
                        }
                        break;
                    case 9:
                        updateSlide();
                        break;
                    default:
                        updatePanel();
                        // Checked after updatePanel, so this frame's panel step still happens
                        // before the switch; subMode stays -1, so continuing from mode 0 resumes
                        // the panel.
                        if (exitRequested) {
                            setMode(0);
                            break;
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
        // Must run before initResources, because resetPanel reads the width and height of bitmap
        // 212, which is loaded here.
        loadMenuIds();
        initResources();
        if (!gameStarted) {
            startGame();
        }
        // Sprite state is reset last, after the screens and animations are set.
        SpriteBank.instance.resetSprites();
    }

    /**
     * Gives back the same two id lists that reset loaded and drops the buffer references; reset
     * must run again before anything draws into or from the buffer.
     */
    @Override
    public void show() {
        BitmapLoader.release(menuIds, backgroundIds);
        AudioSetLoader.instance.release();
        if (backBuffer != null) {
            backBuffer = null;
            bufferPaint = null;
            backCanvas = null;
        }
    }

    /**
     * Stores the new screen first, then runs its setup; a value without a case only changes
     * subMode.
     */
    public void setSubMode(int value) {
        subMode = value;
        switch (value) {
            case -1:
                if (!gameStarted) {
                    startGame();
                }
                break;
            case 3:
                IntroScene.instance.init(ResourceTable.tableIds[BFFAActivity.instance.languageCode][22]);
                break;
            case 4:
                IntroScene.instance.init(ResourceTable.tableIds[BFFAActivity.instance.languageCode][22]);
                break;
            case 7:
                IntroScene.instance.init(ResourceTable.tableIds[BFFAActivity.instance.languageCode][12]);
                break;
            case 8:
                // The exit starts from the panel's current position and carries over the current
                // speed.
                startPanelExit();
                break;
            case 9:
                // Takes the snapshot before resetSlide; it needs the backCanvas built in
                // initResources.
                drawFadeScreen(backCanvas, bufferPaint);
                resetSlide();
                break;
        }
    }

    /**
     * Stores the mode, then sets it up: -1 may request the ad, and 0 loads the exit prompt's slide
     * from tableIds[17].
     */
    public void setMode(int value) {
        mode = value;
        switch (value) {
            case -1:
                if (!gameStarted) {
                    startGame();
                    break;
                }
                break;
            case 0:
                IntroScene.instance.init(ResourceTable.tableIds[BFFAActivity.instance.languageCode][17]);
                break;
        }
    }
}
