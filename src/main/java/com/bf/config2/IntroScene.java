/*
 * Runs several independent canvas animations, each split into an init method that reads bitmap
 * sizes and resets counters, an update method that moves one step per call through numbered phases
 * with accelerating velocities, and a draw method that renders from the resulting fields. The
 * groups are initPanels, updateSlide and drawLogo; initBars, updateBars and drawBars; initStripes,
 * updateStripes and drawStripes; initIcon, updateIcon and drawIcon; init, update and drawSlide;
 * and initScroll with drawScroll, which advances its own scroll. Bitmaps come from BitmapLoader by
 * id, and the language-specific ones are looked up in ResourceTable by
 * BFFAActivity.instance.languageCode. Each init has to run before its update and draw, because
 * sizes and counters otherwise stay at their defaults.
 */
package com.bf.config2;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.image.BitmapLoader;
import com.bf.game.BFFAActivity;
import com.bf.data.ImageTable;
import com.bf.storage.prefs.GameSettings;

public class IntroScene {
	private int barWidth;
	private int slideOffset;
	public static IntroScene instance;

	private int introPhase;
	private int logoHeight;
	/**
	 * Left, top, right and bottom of the scroll window, in the order Canvas.clipRect takes them;
	 * filled by initScroll.
	 */
	private int[] clipBounds;
	private int logoWidth;
	private int introVelocity;
	static {
		instance = new IntroScene();
	}
	private int bannerHeight;
	private int logoY;
	private int screenWidth;
	/**
	 * One alpha per text row drawn by drawLogo, matching the three ids in each
	 * ResourceTable.rowIds row; velocities holds each row's fade speed at the same index.
	 */
	private int[] alphas;
	private int[] velocities;
	/**
	 * The y at which updateSlide phase 1 stops lifting the logo.
	 */
	private int logoTopY = 38;
	private int barAccel = 2;
	private int stripeCount = 20;
	private int barCounter;
	private int panelHeight;
	private int introAccel;
	private int barHeight;
	private int stripePhase;
	private int bannerWidth;
	private long pulseStartTime;
	/**
	 * Milliseconds, measured with GameUtil.currentTime against barStartTime, that updateBars waits
	 * before each fade cycle.
	 */
	private int stripeDelay = 1000;
	private long barStartTime;
	private int barTarget;
	private int panelWidth;
	private int stripeStep = 4;
	private int pageY;
	private int animStep;
	private int scrollSpeed;
	private int[] stripeYs;
	private int[] stripeVelocities;
	private int stripeTarget = 40;
	private int stripeHoldTarget = 30;
	private int fadeTimer;
	private int barLength;
	private int barOffset;
	private int barPhase;
	private int scrollY;
	private int sideX;
	private int stripeVelocity;
	private int iconPhase;
	/**
	 * Turning points of the banner bounce in update: pageY must pass 50, then drop below -50, then
	 * pass 0, where it is held.
	 */
	private int[] offsets = {50, -50, 0};
	private int stripeSpan;

	private int shakeOffset;
	private int shakePhase;
	private boolean shakeEnabled;
	private int shakeCount;

	private void resetShake() {
		shakeOffset = 0;
		shakePhase = 0;
		shakeEnabled = true;
		shakeCount = 5;
	}

	/**
	 * Draws over the current canvas content. option adds an image only when it is 1. page picks
	 * the lower image: frame of bitmap 319 for 0, language slot 13 for 1, nothing for other
	 * values. gameType 0 adds bitmap 282 right of centre on page 0, and left of centre through
	 * drawImageTransformed on any other page.
	 */
	public void drawMenuLabels(Canvas canvas, Paint paint, int option, int page, int frame, int gameType) {
		GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][15]), screenWidth / 2, screenHeight / 2 - 20, 0);
		GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][14]), 230, 185, 0);
		GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(283), 230, 185, 0);
		switch (option) {
		case 1:
			GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(285), 65, 180, 0);
		}

		if (gameType == 0) {
			if (page == 0) {
				GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(282), screenWidth / 2 + 95, screenHeight / 2, 0);
			} else {
				GameUtil.ImageDrawer.drawImageTransformed(canvas, paint, BitmapLoader.getBitmap(282), screenWidth / 2 - 95, screenHeight / 2, 0, 2);
			}
		}

		switch (page) {
		case 0:
			GameUtil.ImageDrawer.drawFrame(canvas, paint, BitmapLoader.getBitmap(319), screenWidth / 2, screenHeight / 2, frame, 3, 0);
			break;
		case 1:
			GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][13]), screenWidth / 2, screenHeight / 2 - 13, 0);
			break;
		}
	}

	private int fadeAlpha;
	private int screenHeight;

	/**
	 * Screen size is read once here, so a later change in ScreenInfo.width or height is not picked up.
	 * stripeVelocities matches stripeYs in length so both can share one index.
	 */
	public IntroScene() {
		instance = this;
		clipBounds = new int[4];
		alphas = new int[3];
		velocities = new int[3];
		stripeYs = new int[10];
		stripeVelocities = new int[this.stripeYs.length];
		screenWidth = com.allinone.bftool.display.ScreenInfo.width;
		screenHeight = com.allinone.bftool.display.ScreenInfo.height;
	}

	public void drawLogo(Canvas canvas, Paint paint) {
		// Bitmap 257 is scaled to its natural size plus slideOffset and centred 44 px left of
		// screen centre at logoY, so it shrinks from 200 px oversize to natural size during
		// updateSlide phase 0.
		GameUtil.ImageDrawer.drawScaled(canvas, paint, BitmapLoader.getBitmap(257), screenWidth / 2 - 44 - (logoWidth + slideOffset) / 2, logoY - (logoHeight + slideOffset) / 2, (logoWidth + slideOffset), (logoHeight + slideOffset));
		// Rows are spaced 48 px apart from y 80, each drawn with its own alpha.
		for (int row = 0; row < 3; ++row) {
			paint.setAlpha(alphas[row]);
			GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(ResourceTable.rowIds[BFFAActivity.instance.languageCode][row]), screenWidth / 2 - 44, 80 + row * 48, 0);
			// Restored to 255 so that later draws with the same Paint are not faded.
			paint.setAlpha(255);
		}

		drawPulse(canvas, paint, 200, 65, GameSettings.getFirstPromptDone());


		GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(218), 30, 132, 0);
		GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(218), 30, 171, 0);



		// Bitmaps 242 and 240 use the same points as the two 218 images, so they are drawn on top
		// of them.
		GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(242), 30, 132, 0);
		GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(240), 30, 171, 0);

		// Bitmap 280 is layered over the upper slot while ImageTable is not loaded or not ready.
		if(!ImageTable.loaded || !ImageTable.ready)
			GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(280), 30, 132, 0);

	}
	
	private int iconSpin;
	private int dropOffset;
	private int dropPhase;
	private int dropTarget;
	private int bannerVelocity;
	private int bannerSpeed;
	private int fadeSteps;

	/**
	 * Cuts bitmap 256 into stripeCount vertical slices, each barWidth/stripeCount px wide and
	 * clipped to y 0..100 with its own alpha, so the fade sweeps across the image. In barPhase 0
	 * slice i has alpha barOffset+255+10i, capped at 255. At barOffset -100, slice 0 gets 155 and
	 * slice 19 gets 255 (345 capped), so the image fades out from the left. In barPhase 1 the
	 * alpha is 255-(barOffset+10i), which is 0 or less for every slice at barOffset 255 and rises
	 * as barOffset falls, so the image fades back in from the left.
	 */
	public void drawBars(Canvas canvas, Paint paint) {
		for (int i = 0; i < stripeCount; ++i) {
			int alpha = 0;
			switch (barPhase) {
			case 0:
				if (barOffset + 255 + i * 10 < 255) {
					alpha = barOffset + 255 + i * 10;
				} else {
					alpha = 255;
				}
				break;
			case 1:
				if (255 - (barOffset + i * 10) < 255) {
					alpha = 255 - (barOffset + i * 10);
				} else {
					alpha = 255;
				}
				break;
			}
			// Negative sums are clamped to 0 to keep the value in Paint's 0..255 alpha range.
			if (alpha < 0) {
				alpha = 0;
			}
			paint.setAlpha(alpha);
			// save and restore limit each slice's clip, so it does not narrow the clip of the next
			// slice.
			canvas.save();
			canvas.clipRect(screenWidth / 2 - 44 - barWidth / 2 + barWidth * i / stripeCount, 0, screenWidth / 2 - 44 - barWidth / 2 + barWidth * i / stripeCount + barWidth / stripeCount, 100);
			GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(256), screenWidth / 2 - 44, 41, 0);
			canvas.restore();
			paint.setAlpha(255);
		}
		// A second pulse, driven by the second prompt flag, appears only from level 3 up.
		if (GameSettings.getLevel() >= 3) {
			drawPulse(canvas, paint, 200, 65, GameSettings.getSecondPromptDone());
		}
		// The two language images are scaled to barLength by barHeight and centred at y 105 and
		// 162, so they widen from 0 as updateBars grows barLength.
		GameUtil.ImageDrawer.drawScaled(canvas, paint, BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][7]), screenWidth / 2 - 44 - barLength / 2, 105 - barHeight / 2, barLength, barHeight);
		GameUtil.ImageDrawer.drawScaled(canvas, paint, BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][8]), screenWidth / 2 - 44 - barLength / 2, 162 - barHeight / 2, barLength, barHeight);
	}

	private int barVelocity;
	private int barLengthVelocity;

	/**
	 * Has to run before updateSlide and drawLogo. It reads the logo bitmap size and restarts the
	 * slide with the logo 200 px oversize at screen mid-height and every row transparent.
	 */
	public void initPanels() {
		logoWidth = BitmapLoader.getBitmap(257).getWidth();
		logoHeight = BitmapLoader.getBitmap(257).getHeight();
		introAccel = 5;
		introVelocity = 0;
		for (int i = 0; i < alphas.length; ++i) {
			alphas[i] = 0;
			velocities[i] = 0;
		}
		slideOffset = 200;
		logoY = screenHeight / 2;
		introPhase = 0;
		fadeTimer = 0;
	}

	private int iconStep = 1;
	private int iconAngle;
	private int iconWidth;
	private int stripeOffset;

	/**
	 * Restarts the bar animation with length 0 and height 36, starts the fade delay now, and takes
	 * barWidth from bitmap 256 so drawBars can slice it.
	 */
	public void initBars() {
		barTarget = 102;
		barHeight = 36;
		barVelocity = 0;
		barLengthVelocity = 0;
		barPhase = 0;
		barCounter = 0;
		barOffset = 0;
		barWidth = BitmapLoader.getBitmap(256).getWidth();
		barLength = 0;
		barStartTime = GameUtil.currentTime();
	}

	/**
	 * One call is one frame. The fade advances only after stripeDelay ms have passed since
	 * barStartTime. Both phases add barAccel to the velocity on each call, so after n calls
	 * barOffset has moved n(n+1) below its starting value.
	 */
	public void updateBars() {
		if (GameUtil.currentTime() - barStartTime >= stripeDelay) {
			switch (barPhase) {
			case 0:
				barVelocity += barAccel;
				barOffset -= barVelocity;
				// The last slice needs barOffset at -445 to reach alpha 0, so the limit -455 fades
				// out every slice. Twenty calls reach -420, and the 21st reaches -462, the first
				// value past the limit.
				if (barOffset < -255 - stripeCount * 10) {
					barVelocity = 0;
					++barPhase;
					// Starting phase 1 at 255 puts every slice at alpha 0 or below, which matches
					// where phase 0 ended.
					barOffset = 255;
				}
				break;
			case 1:
				barVelocity += barAccel;
				barOffset -= barVelocity;
				// From 255, 21 calls reach -207. At -200 slice 19 already has alpha 265, capped to
				// 255, so every slice is fully shown.
				if (barOffset <= -stripeCount * 10) {
					barVelocity = 0;
					barPhase = 0;
					barOffset = 0;
					// Restarting the timer makes each new fade cycle wait stripeDelay again.
					barStartTime = GameUtil.currentTime();
				}
				break;
			}
		}

		// The bars grow with their own velocity, so the fade above starts from 0 after stripeDelay.
		// The clamp below keeps barLength at barTarget.
		barLengthVelocity += barAccel;
		barLength += barLengthVelocity;
		// With barTarget 102 the length goes 2, 6, 12, ... 90, 110, and the tenth call clamps it
		// to 102.
		if (barLength >= barTarget) {
			barLength = barTarget;
		}
	}

	/**
	 * Phase 0 reduces slideOffset from 200 by 5, 10, 15 and so on. After 8 calls it is 20, and the
	 * ninth call reaches -25, which is clamped to 0. Phase 1 then lifts the logo from mid-height
	 * to logoTopY with the same acceleration. Phase 2 fades in the rows, never advances, and holds
	 * every alpha at 255 once reached.
	 */
	public void updateSlide() {
		int i = 0;
		switch (introPhase) {
		case 0:
			introVelocity += introAccel;
			slideOffset -= introVelocity;
			if (slideOffset <= 0) {
				slideOffset = 0;
				introVelocity = 0;
				++introPhase;
			}
			break;
		case 1:
			introVelocity += introAccel;
			logoY -= introVelocity;
			if (logoY <= logoTopY) {
				logoY = logoTopY;
				++introPhase;
				introVelocity = 0;
			}
			break;
		case 2:
			// Row i starts only once row i-1 is past 150. Row i-1 is updated earlier in the same
			// loop, so row 1 starts on the eighth call, when row 0 goes from 140 to 180.
			for (i = 0; i < alphas.length; ++i) {
				if (i == 0) {
					velocities[i] += introAccel;
					alphas[i] += velocities[i];
				} else if (alphas[i - 1] > 150) {
					velocities[i] += introAccel;
					alphas[i] += velocities[i];
				}
				if (alphas[i] >= 255)
					alphas[i] = 255;
			}
			break;
		}
	}

	/**
	 * Centres the scroll window on the width of bitmap 231, from y 50 to 420, and places the panel
	 * half its height below the bottom edge so that it enters from below.
	 */
	public void initScroll(int mode) {
		panelWidth = BitmapLoader.getBitmap(231).getWidth();
		panelHeight = BitmapLoader.getBitmap(231).getHeight();
		clipBounds[0] = (screenWidth - panelWidth) / 2;
		clipBounds[1] = 50;
		clipBounds[2] = (screenWidth + panelWidth) / 2;
		clipBounds[3] = 420;
		viewMode = mode;
		scrollY = clipBounds[3] + panelHeight / 2;
		scrollSpeed = 1;
	}

	private int viewMode;

	/**
	 * Phase 0 drops the ten stripes toward stripeTarget, each speeding up by 6 per call. Stripe i
	 * starts only once stripe i-1's velocity reaches 16, which for stripe 0 happens on its third
	 * call (6, 12, 18). Phase 1 grows stripeOffset by 4, 8, 12 and 16 to 40, passing
	 * stripeHoldTarget on the fourth call. Phase 2 brings it back by 16, 12, 8 and 4 to 0. Phase 3
	 * matches no case, so the animation stops there.
	 */
	public void updateStripes() {
		switch (stripePhase) {
		case 0:
			for (int i = 0; i < stripeYs.length; ++i) {
				switch (i) {
				case 0:
					stripeVelocities[i] += stripeStep + 2;
					stripeYs[i] += stripeVelocities[i];
					break;
				default:
					if (stripeVelocities[i - 1] >= stripeStep * 4) {
						stripeVelocities[i] += stripeStep + 2;
						stripeYs[i] += stripeVelocities[i];
					}
					break;
				}
				if (stripeYs[i] >= stripeTarget) {
					stripeYs[i] = stripeTarget;
				}
				// The test sits inside the loop, but it only becomes true once the last stripe has
				// been updated, so the phase advances once.
				if (stripeYs[stripeYs.length - 1] >= stripeTarget) {
					++stripePhase;
				}
			}
			break;
		case 1:
			stripeVelocity += stripeStep;
			stripeOffset += stripeVelocity;
			if (stripeOffset >= stripeHoldTarget) {
				++stripePhase;
			}
			break;
		case 2:
			stripeOffset -= stripeVelocity;
			// The velocity never drops below stripeStep, so phase 2 always moves at least 4 px per
			// call and reaches 0.
			if (stripeVelocity > stripeStep) {
				stripeVelocity -= stripeStep;
			}
			if (stripeOffset <= 0) {
				stripeOffset = 0;
				++stripePhase;
			}
			break;
		}
	}

	/**
	 * Draws only when promptDone is 0. Every 5000 ms of currentTime a shake starts: 5 cycles of +7, -7,
	 * 0, one step per call. shakePhase 3 matches no case, so the image rests at 0 until the next
	 * reset. drawLogo and drawBars share these shake fields.
	 */
	public void drawPulse(Canvas canvas, Paint paint, int baseX, int baseY, int promptDone) {
		if (promptDone == 0) {
			// The rotation uses shakeOffset as set by the previous call, so the step taken below
			// only shows on the next draw.
			GameUtil.ImageDrawer.drawRotated(canvas, paint, BitmapLoader.getBitmap(321), BitmapLoader.getBitmap(321).getWidth() / 2, BitmapLoader.getBitmap(321).getHeight() / 2, shakeOffset, baseX, baseY);

			// pulseStartTime starts at 0, so the first draw resets the shake as soon as
			// currentTime is at least 5000.
			if (GameUtil.currentTime() - pulseStartTime >= 5000L) {
				pulseStartTime = GameUtil.currentTime();
				resetShake();
			}

			if (shakeEnabled) {
				switch (shakePhase) {
				case 0:
					shakeOffset = 7;
					++shakePhase;
					return;
				case 1:
					shakeOffset = -7;
					++shakePhase;
					return;
				case 2:
					shakeOffset = 0;
					--shakeCount;
					if (shakeCount <= 0) {
						++shakePhase;
						shakeOffset = 0;
					} else {
						shakePhase = 0;
					}
					return;
				}
			}
		}
	}

	/**
	 * Modes 0 and 2 move the panel up one pixel per draw, so the scroll speed follows the draw
	 * rate. Once the panel's centre is half its height above the window top, it wraps back below
	 * the bottom. With a 100 px panel, for example, scrollY runs from 470 down to 0, which is 470
	 * draws per loop. Mode 1 draws a text box the size of the window instead.
	 */
	public void drawScroll(Canvas canvas, Paint paint) {
		GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(201), screenWidth / 2, screenHeight / 2, 0);
		GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(228), screenWidth / 2, screenHeight / 2, 0);
		switch (viewMode) {
		case 0:
		case 2:
			canvas.save();
			canvas.clipRect(clipBounds[0], clipBounds[1], clipBounds[2], clipBounds[3]);
			GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(231), screenWidth / 2, scrollY, 0);
			canvas.restore();
			scrollY -= scrollSpeed;
			if (scrollY <= clipBounds[1] - panelHeight / 2) {
				scrollY = clipBounds[3] + panelHeight / 2;
			}
			break;
		case 1:
			GameUtil.TextDrawer.drawTextBox(canvas, paint, " ", clipBounds[0], clipBounds[1], clipBounds[2] - clipBounds[0], clipBounds[3] - clipBounds[1], ResourceTable.goldColor, ResourceTable.initialPosition, 0);
			break;
		}

		// Both tables have three entries, so a viewMode outside 0..2 throws
		// ArrayIndexOutOfBoundsException.
		GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(ResourceTable.paddingIds[viewMode]), screenWidth / 2, 42, 0);
		GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(ResourceTable.labelIds[viewMode]), 652, 398, 0);
	}

	public void initStripes() {
		// drawStripes divides stripeSpan into bands, so it has to be set here before drawing.
		stripeSpan = BitmapLoader.getBitmap(258).getHeight() + 4;
		stripePhase = 0;
		stripeVelocity = 0;
		stripeOffset = 0;
		for (int i = 0; i < stripeYs.length; ++i) {
			stripeYs[i] = 0;
			stripeVelocities[i] = 0;
		}
	}

	/**
	 * Bitmap 107 is drawn iconGrow px high and iconWidth*iconGrow/iconHeight wide, which keeps its
	 * proportions: a 120x60 bitmap at iconGrow 30 is drawn 60x30. initIcon has to run first,
	 * because an iconHeight of 0 would divide by zero. The two frames of bitmap 19 sit at sideX
	 * and at its mirror screenWidth - sideX, so they meet in the middle.
	 */
	public void drawIcon(Canvas canvas, Paint paint) {
		GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(1), screenWidth / 2, screenHeight / 2, 0);
		GameUtil.ImageDrawer.drawRotatedScaled(canvas, paint, BitmapLoader.getBitmap(107), iconWidth / 2, iconHeight / 2, iconAngle, screenWidth / 2, 170, iconWidth * iconGrow / iconHeight, iconGrow);
		GameUtil.ImageDrawer.drawFrame(canvas, paint, BitmapLoader.getBitmap(19), sideX, 390, 0, 2, 4);
		GameUtil.ImageDrawer.drawFrame(canvas, paint, BitmapLoader.getBitmap(19), screenWidth - sideX, 390, 1, 2, 3);
	}

	public void drawEmpty(Canvas canvas, Paint paint) {
	}

	/**
	 * Cuts bitmap 258 into ten horizontal bands. Band i is stripeSpan/10 px tall and lies i tenths
	 * down the span, measured from stripeYs[i] - stripeSpan/2, so each band travels with its own
	 * stripe and the picture assembles as the stripes land. With stripeSpan 40, for example, band
	 * 3 covers stripeYs[3] - 8 to stripeYs[3] - 4.
	 */
	public void drawStripes(Canvas canvas, Paint paint) {
		for (int i = 0; i < stripeYs.length; ++i) {
			canvas.save();
			canvas.clipRect(0, stripeYs[i] - stripeSpan / 2 + stripeSpan * i / stripeYs.length, screenWidth, stripeYs[i] - stripeSpan / 2 + stripeSpan * i / stripeYs.length + stripeSpan / stripeYs.length);
			GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(258), screenWidth / 2 - 44, stripeYs[i], 0);
			canvas.restore();
		}

		// Slots 10 and 8 grow by stripeOffset pixels in both directions while staying centred at y
		// 105 and 162, which gives the swell and shrink of stripe phases 1 and 2.
		GameUtil.ImageDrawer.drawScaled(canvas, paint, BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][10]), screenWidth / 2 - 44 - (BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][10]).getWidth() + stripeOffset) / 2,
				105 - (BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][10]).getHeight() + stripeOffset) / 2,
				BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][10]).getWidth() + stripeOffset,
				BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][10]).getHeight() + stripeOffset);

		GameUtil.ImageDrawer.drawScaled(canvas, paint, BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][8]), screenWidth / 2 - 44 - (BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][8]).getWidth() + stripeOffset) / 2,
				162 - (BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][8]).getHeight() + stripeOffset) / 2,
				BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][8]).getWidth() + stripeOffset,
				BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][8]).getHeight() + stripeOffset);
	}

	private int iconGrow;
	private int iconHeight;

	public void initIcon() {
		iconWidth = BitmapLoader.getBitmap(107).getWidth();
		iconHeight = BitmapLoader.getBitmap(107).getHeight();
		iconSpin = 0;
		iconPhase = 0;
		iconAngle = 0;
		iconGrow = 0;
		// sideX -50 starts the left frame 50 px past the left edge and, mirrored, the right frame
		// 50 px past the right edge.
		sideX = -50;
		iconStep = 1;
	}

	public void updateIcon() {
		switch (iconPhase) {
		case 0:
			iconSpin += iconStep;
			// iconGrow adds 1, 2, 3 and so on until it reaches the bitmap height. iconAngle is
			// zeroed on completion, so the icon settles with that argument at 0.
			iconAngle += iconSpin + 20;
			iconGrow += iconSpin;
			if (iconGrow >= iconHeight) {
				iconGrow = iconHeight;
				iconSpin = 0;
				iconAngle = 0;
				++iconPhase;
				iconStep = 10;
			}
			break;
		case 1:
			// Because iconStep is now 10 and iconSpin was zeroed, sideX moves through -40, -20,
			// 10, 50, 100 and so on until it is clamped at screen centre.
			iconSpin += iconStep;
			sideX += iconSpin;
			if (sideX >= screenWidth / 2) {
				sideX = screenWidth / 2;
				++iconPhase;
			}
			break;
		}
	}

	/**
	 * Prepares update and drawSlide for banner bitmap bgId. bannerWidth is its width plus a margin
	 * per language: 6, 2 or 19 for codes 0, 1 and 2, while any other code keeps the 6 from the
	 * first assignment. The banner starts one bitmap-206 height above rest, and the side images
	 * start 260 px out.
	 */
	public void init(int bgId) {
		targetPage = bgId;
		bannerHeight = BitmapLoader.getBitmap(206).getHeight();
		bannerWidth = BitmapLoader.getBitmap(targetPage).getWidth()+6;
		switch (BFFAActivity.instance.languageCode) {
		case 0:
			bannerWidth = BitmapLoader.getBitmap(targetPage).getWidth()+6;
			break;
		case 1:
			bannerWidth = BitmapLoader.getBitmap(targetPage).getWidth()+2;
			break;
		case 2:
			bannerWidth = BitmapLoader.getBitmap(targetPage).getWidth()+19;
			break;
		}
		bannerSpeed = 6;
		bannerVelocity = 0;
		pageY = -bannerHeight;
		dropPhase = 0;
		dropTarget = 0;
		dropOffset = -260;
		fadeSteps = 20;
		fadeAlpha = 255;
		animStep = 0;
	}

	private int targetPage;

	/**
	 * Phase 0 bounces pageY through offsets, phase 1 fades the banner in through fadeAlpha, and
	 * phase 2 slides the side images in. Phase 3 matches no case, so after it update does nothing.
	 */
	public void update() {
		switch (dropPhase) {
		case 0:
			switch (animStep) {
			case 0:
				bannerVelocity += bannerSpeed;
				pageY += bannerVelocity;
				// pageY is added to the screen centre in drawSlide, so positive values lie lower
				// on the screen.
				if (pageY > offsets[0]) {
					++animStep;
				}
				break;
			case 1:
				bannerVelocity -= bannerSpeed;
				pageY -= bannerVelocity;
				if (pageY < offsets[1]) {
					++animStep;
				}
				break;
			case 2:
				bannerVelocity += bannerSpeed;
				pageY += bannerVelocity;
				if (pageY > offsets[2]) {
					++animStep;
					++dropPhase;
					bannerVelocity = 0;
					pageY = offsets[2];
					bannerSpeed = 2;
				}
				break;
			}
			break;
		case 1:
			bannerVelocity += bannerSpeed;
			fadeAlpha -= bannerVelocity;
			// After n calls fadeAlpha is 255 - n(n+1). The 21st call gives -207, clamped to -200,
			// at which drawSlide's last slice gets 255 - (-200 + 190) = 265, capped to 255.
			if (fadeAlpha < -fadeSteps * 10) {
				fadeAlpha = -fadeSteps * 10;
				++dropPhase;
				bannerVelocity = 0;
				bannerSpeed = 6;
			}
			break;
		case 2:
			bannerVelocity += bannerSpeed;
			// dropOffset goes -254, -242, -224 and so on, and the ninth call reaches 10, which is
			// clamped to 0.
			dropOffset += bannerVelocity;
			if (dropOffset >= 0) {
				dropOffset = 0;
				++dropPhase;
			}
			break;
		}
	}

	public void drawSlide(Canvas canvas, Paint paint) {
		GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(201), screenWidth / 2, screenHeight / 2, 0);
		GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(206), screenWidth / 2, screenHeight / 2 + pageY - 3, 0);
		// Slice i of the banner gets alpha 255 - (fadeAlpha + 10i), kept within 0..255. At
		// fadeAlpha 255 every slice is 0; slice 0 shows first, and slice 19 only once fadeAlpha is
		// below 65.
		for (int i = 0; i < fadeSteps; ++i) {
			int alpha = 0;
			if (255 - (fadeAlpha + i * 10) < 255) {
				alpha = 255 - (fadeAlpha + i * 10);
			} else {
				alpha = 255;
			}
			if (alpha < 0) {
				alpha = 0;
			}
			paint.setAlpha(alpha);
			canvas.save();
			// Each slice is clipped to a band 300 px tall, centred on the screen vertically.
			canvas.clipRect(screenWidth / 2 - bannerWidth / 2 + bannerWidth * i / fadeSteps, screenHeight / 2 - 150, screenWidth / 2 - bannerWidth / 2 + bannerWidth * i / fadeSteps + bannerWidth / fadeSteps, screenHeight / 2 + 150);
			GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(targetPage), screenWidth / 2, screenHeight / 2 - 23, 0);
			canvas.restore();
			paint.setAlpha(255);
		}

		// At dropOffset -260 these images sit at x -205 and 522, and at 0 they sit at 55 and 262,
		// so they come in from opposite sides.
		GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][1]), dropOffset + 55, 205, 0);
		GameUtil.ImageDrawer.drawImage(canvas, paint, BitmapLoader.getBitmap(ResourceTable.tableIds[BFFAActivity.instance.languageCode][2]), 262 - dropOffset, 205, 0);
	}

	public void release() {
	}

}
