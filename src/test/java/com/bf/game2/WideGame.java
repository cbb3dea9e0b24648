/*
 * Helpers the wide-display tests share: they start the game through Play, step its frames, tap
 * design pixels, and read the rendered buffer and the board's private fields. Checks compare
 * BitmapLoader.buffer with opaque pixels of images from BitmapLoader, so drawn(page(k), x, y)
 * tells whether an image shows where expected. until is the usual wait: it steps frames until a
 * condition holds, first waiting out a scene switch that is still running. The board helpers read
 * and write GameBoardScreen's cells by reflection to lay out a known board of 7 rows and 8
 * columns.
 */
package com.bf.game2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.SoundPool;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.engine.GameCore;
import com.allinone.bftool.image.BitmapLoader;
import com.bf.audio.MusicPlayer;
import com.bf.cache.PageFlipSprite;
import com.bf.config.GameConfig;
import com.bf.game.BFFAActivity;
import com.bf.game.GameScene;
import com.bf.game.Play;
import com.bf.storage.prefs.GameSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

/**
 * The wide display's part of the tests' game runner. com.bf.game.Play starts BFFAActivity and runs
 * its frames, each 40 ms on Robolectric's clock (the test classes instrument com.allinone.bftool,
 * so that the engine's clock is that one); these add the wide scenes' places and the board's state.
 */
class WideGame {
	/**
	 * The current run. start replaces it, and every other helper acts on the Play held here, so
	 * they need a start first.
	 */
	static Play play;

	/** A new process's game, run to its sound prompt. */
	static BFFAActivity start() {
		// Audio is static too: a new process starts with it released.
		MusicPlayer.instance.release();
		play = new Play();
		return play.activity;
	}

	static void frame() {
		play.frame();
	}

	static void frames(int n) {
		play.frames(n);
	}

	/** Runs frames until the condition holds; a scene switch's work on its own thread is waited for. */
	static void until(String what, BooleanSupplier condition) {
		// Two limits apply, 5000 frames and 60 seconds of wall time; whichever runs out first
		// fails the assert with the given description.
		long end = System.currentTimeMillis() + 60000;
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("not reached: " + what, i < 5000 && System.currentTimeMillis() < end);
			// A frame is stepped only after a pending switch has ended, because waitIdle blocks
			// until busy clears.
			if (BFFAActivity.instance.busy) {
				waitIdle();
			}
			frame();
		}
	}

	/** Waits for the scene switch running on its own thread, then stops the loop it starts at its end. */
	static void waitIdle() {
		long end = System.currentTimeMillis() + 20000;
		while (BFFAActivity.instance.busy) {
			assertTrue("the scene switch did not end", System.currentTimeMillis() < end);
			sleep(2);
		}
		GameUtil.loop.stop();
	}

	/** Waits in real time (the ad library runs on its own threads) until n ads have been shown. */
	static void waitAds(long n) {
		long end = System.currentTimeMillis() + 30000;
		while (adsShown() < n) {
			assertTrue("ads shown: " + adsShown() + " of " + n, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt is rethrown unchecked, so callers need no throws clause and the test
			// fails.
			throw new IllegalStateException(e);
		}
	}

	/** Runs frames until scene is the one the loop runs. */
	static void untilScene(GameScene scene) {
		until(scene.getClass().getSimpleName(), () -> GameCore.current == scene);
	}

	/** Saves the game's picture as target/shots/NAME.png. */
	static void shot(String name) {
		play.shot(name);
	}

	/** A tap at design pixel (x, y): a frame with the finger down, then one after it is lifted. */
	static void tap(int x, int y) {
		play.tap(x, y);
	}

	/** The colour of the design pixel (x, y) of the last frame, without alpha. */
	static int pixel(int x, int y) {
		// Masking with 0xffffff drops the alpha byte, so buffer colours compare with image colours
		// whatever their alpha. For example, 0xff123456 becomes 0x123456.
		return BitmapLoader.buffer.getPixel(x, y) & 0xffffff;
	}

	/** The colour at the centre of image id. */
	static int colourOf(int id) {
		Bitmap b = BitmapLoader.getBitmap(id);
		// Integer halves are used, so a 5 by 3 image is sampled at (2, 1).
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff;
	}

	/**
	 * Whether the last frame shows image id centred at (cx, cy): those of five of its points where
	 * the image is opaque are checked.
	 */
	static boolean drawn(int id, int cx, int cy) {
		Bitmap b = BitmapLoader.getBitmap(id);
		int w = b.getWidth();
		int h = b.getHeight();
		// The sample points are the centre and the four quarter points. For a 100 by 60 image they
		// are (50, 30), (25, 15), (75, 15), (25, 45) and (75, 45).
		int[][] points = { { w / 2, h / 2 }, { w / 4, h / 4 }, { 3 * w / 4, h / 4 }, { w / 4, 3 * h / 4 }, { 3 * w / 4, 3 * h / 4 } };
		boolean seen = false;
		for (int[] p : points) {
			int colour = b.getPixel(p[0], p[1]);
			// Only fully opaque sample pixels are compared, because a translucent one would blend
			// with what lies beneath it on screen.
			if (colour >>> 24 == 255) {
				seen = true;
				// The image's top left is taken as (cx - w/2, cy - h/2) on screen, and a single
				// mismatch fails at once.
				if (pixel(cx - w / 2 + p[0], cy - h / 2 + p[1]) != (colour & 0xffffff)) {
					return false;
				}
			}
		}
		// If none of the five points is opaque, nothing was compared, so the result is false
		// rather than a vacuous true.
		return seen;
	}

	/** Image k of the current language's row of GameConfig.pageFrameGroups. */
	static int page(int k) {
		// languageCode is read on every call, so the same k gives the image for the language in
		// use.
		return GameConfig.pageFrameGroups[BFFAActivity.instance.languageCode][k];
	}

	/** Runs the loading screen to its end and the sound prompt until its buttons have slid in. */
	static void toPrompt(BFFAActivity a) {
		untilScene(a.menuScene);
		until("the prompt's buttons", () -> drawn(page(1), 142, 415) && drawn(page(2), 653, 415));
	}

	/** On to the main menu with sound on (the prompt's left button) or off, until its buttons show. */
	static void toMenu(BFFAActivity a, boolean sound) {
		toPrompt(a);
		// x 142 is the prompt's left button and 653 its right.
		tap(sound ? 142 : 653, 415);
		untilScene(a.gameMenuScene);
		// With a save, the menu's first and last items sit further apart (y 125 and 317) than
		// without one (155 and 287), so the wait picks its positions by hasSave.
		until("the menu's buttons", () -> GameSettings.hasSave() ? drawn(page(4), 400, 125) && drawn(page(16), 400, 317)
				: drawn(page(4), 400, 155) && drawn(page(16), 400, 287));
	}

	/** Whether one of the music tracks (the menus' or the board's) plays. */
	static boolean musicPlaying() {
		return Play.musicPlaying();
	}

	/** Whether the effect SoundIds id (res/raw/au<id>) was played since the last forgetSounds. */
	static boolean played(int id) {
		// Reads MusicPlayer's private soundpool and asks Robolectric's SoundPool shadow whether
		// the raw resource named "au" plus id was played. For example, id 3 looks up raw/au3.
		SoundPool pool = (SoundPool) field(MusicPlayer.instance, "soundpool");
		BFFAActivity a = BFFAActivity.instance;
		return shadowOf(pool).wasResourcePlayed(a.getResources().getIdentifier("au" + id, "raw", a.getPackageName()));
	}

	static void forgetSounds() {
		// Clears the shadow's record, so a later played call sees only sounds after this point.
		shadowOf((SoundPool) field(MusicPlayer.instance, "soundpool")).clearPlayed();
	}

	/** How many ads the ad library has shown (each network's stand-in logs its show). */
	static long adsShown() {
		// Counts log lines from any tag whose message ends with " ad shown".
		return ShadowLog.getLogs().stream().filter(l -> l.msg.endsWith(" ad shown")).count();
	}

	/** A private field of the game, read for a check. */
	static Object field(Object owner, String name) {
		return Play.field(owner, name);
	}

	/** A private field of the game, set to lay out a case. */
	static void setField(Object owner, String name, Object value) {
		try {
			// getDeclaredField looks only at the owner's own class. A field declared in a
			// superclass throws NoSuchFieldException, which is rethrown as IllegalStateException.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** From the menu, starts a board the way the menu's difficulty buttons do and waits for its reveal. */
	static GameBoardScreen toBoard(BFFAActivity a, int type, int difficulty) {
		// Level 0 is set before the touch so the board starts at its first level. startMode3 then
		// switches to the board scene.
		a.boardScene.setLevel(0);
		a.boardScene.onTouch(type, difficulty);
		a.startMode3();
		untilScene(a.boardScene);
		until("the reveal", () -> a.boardScene.getScore() == -1);
		return (GameBoardScreen) a.boardScene;
	}

	static GameBoardScreen board() {
		return (GameBoardScreen) BFFAActivity.instance.boardScene;
	}

	/** The board's cells: [row][col] of {x, y, kind (-1 empty, -2 blocked), 4 slide offsets, marked, special}. */
	static int[][][] cells() {
		return (int[][][]) field(board(), "cells");
	}

	static PageFlipSprite tile(int row, int col) {
		// tileSprites holds 8 sprites per row, row by row, so (2, 3) is index 19.
		return (PageFlipSprite) ((ArrayList<?>) field(board(), "tileSprites")).get(row * 8 + col);
	}

	/** Cell centres on the screen. */
	static int x(int col) {
		// Column 0 is at x 60 and each column adds 65, so column 7 is at 515. Rows start at y 52
		// and step by 51, so row 6 is at 358.
		return 60 + 65 * col;
	}

	static int y(int row) {
		return 52 + 51 * row;
	}

	/** Nothing moves, nothing is marked or clearing, no power or swap is pending: the board takes taps. */
	static boolean settled() {
		try {
			// isBoardIdle is private, so it is invoked by reflection. All three conditions must
			// hold.
			Method idle = GameBoardScreen.class.getDeclaredMethod("isBoardIdle");
			idle.setAccessible(true);
			return (Boolean) idle.invoke(board()) && (Boolean) field(board(), "clearFinished")
					&& (Integer) field(board(), "swapState") == 0;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A board of five kinds with no run of three and no move that makes one; the bottom row's ends are blocked. */
	static int[][] pattern() {
		int[][] kinds = new int[7][8];
		for (int row = 0; row < 7; row++) {
			for (int col = 0; col < 8; col++) {
				// Each row shifts by one and each column by two. For example, row 0 reads 0 2 4 1
				// 3 0 2 4 and row 1 reads 1 3 0 2 4 1 3 0.
				kinds[row][col] = (row + 2 * col) % 5;
			}
		}
		// -2 marks the two cells at each end of row 6 as blocked, per the cells' encoding.
		kinds[6][0] = kinds[6][1] = kinds[6][6] = kinds[6][7] = -2;
		return kinds;
	}

	/** The pattern with one move at the bottom right: (4,7) down or left makes a row or column of 0. */
	static int[][] playable() {
		int[][] kinds = pattern();
		// Row 5 now has 0 at columns 5 and 6, so moving the 0 at (4, 7) down to (5, 7) makes three
		// in a row.
		kinds[5][5] = kinds[5][6] = kinds[4][7] = 0;
		return kinds;
	}

	/** Lays kinds onto the settled board (special tiles stay where they are), nothing moving or marked. */
	static void lay(int[][] kinds) {
		int[][][] cells = cells();
		for (int row = 0; row < 7; row++) {
			for (int col = 0; col < 8; col++) {
				// Index 2 is the kind. Indexes 3 to 7, the four slide offsets and the marked flag,
				// are zeroed, while index 8, the special, is left alone.
				cells[row][col][2] = kinds[row][col];
				for (int i = 3; i <= 7; i++) {
					cells[row][col][i] = 0;
				}
			}
		}
	}

	static int[][] kinds() {
		int[][] kinds = new int[7][8];
		for (int row = 0; row < 7; row++) {
			for (int col = 0; col < 8; col++) {
				// The result is a new array of values, so the caller can change it without
				// touching the board.
				kinds[row][col] = cells()[row][col][2];
			}
		}
		return kinds;
	}
}
