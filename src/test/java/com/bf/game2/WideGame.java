package com.bf.game2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.engine.GameCore;
import com.allinone.bftool.image.BitmapLoader;
import com.bf.ads.AdManager;
import com.bf.audio.MusicPlayer;
import com.bf.cache.PageFlipSprite;
import com.bf.config.GameConfig;
import com.bf.data.ImageTable;
import com.bf.game.BFFAActivity;
import com.bf.game.GameScene;
import com.bf.storage.prefs.GameSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs the game on the wide display for the tests: the activity is started, then the loop is
 * switched off and the tests run its frames themselves (GameUtil.view.run(), one frame of the
 * current scene) and touch the view in design pixels.
 */
class WideGame {
	final ActivityController<BFFAActivity> controller;
	final BFFAActivity activity;

	WideGame() {
		// A device can decode the app's media; Robolectric is told so.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Audio, its switch and the ads are static: a new process starts with audio off and no ads.
		MusicPlayer.instance.release();
		ImageTable.loaded = false;
		ImageTable.ready = false;
		try {
			Field ads = AdManager.class.getDeclaredField("instance");
			ads.setAccessible(true);
			ads.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		controller = launch();
		activity = controller.get();
	}

	/**
	 * Starts a new activity of the app, as the system does. Its loop stays off (running is false
	 * once onCreate has set it), so the tests run the frames.
	 */
	static ActivityController<BFFAActivity> launch() {
		ActivityController<BFFAActivity> c = Robolectric.buildActivity(BFFAActivity.class).create();
		GameUtil.running = false;
		GameUtil.loop.stop();
		return c.start().postCreate(null).resume().visible();
	}

	static void frame() {
		GameUtil.view.run();
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	/** Runs frames (with the wall clock moving, as the animations go by time) until the condition holds. */
	static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			waitIdle();
			frame();
			try {
				Thread.sleep(4);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits for the scene switch running on its own thread. */
	static void waitIdle() {
		while (BFFAActivity.instance.busy) {
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs frames until scene is the one the loop runs. */
	static void untilScene(GameScene scene) {
		until(scene.getClass().getSimpleName(), () -> GameCore.current == scene);
	}

	private static void touch(int action, int x, int y) {
		float sx = GameUtil.view.getWidth() > 0 ? (float) GameUtil.view.getWidth() / GameCore.designWidth : 1;
		float sy = GameUtil.view.getHeight() > 0 ? (float) GameUtil.view.getHeight() / GameCore.designHeight : 1;
		long t = SystemClock.uptimeMillis();
		GameUtil.view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x * sx, y * sy, 0));
	}

	/**
	 * A tap at design pixel (x, y): a frame with the finger down, then a frame after it is lifted.
	 * A button clicks in that second frame and may start a scene switch, whose worker waits for the
	 * loop's frame in progress before it releases the scene's images; so that frame is run by the
	 * loop, and the switch's work is waited for.
	 */
	static void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frame();
		GameCore scene = GameCore.current;
		touch(MotionEvent.ACTION_UP, x, y);
		GameUtil.running = true;
		GameUtil.loop.start();
		while (scene.touchPoints.get(0) != null) {
			Thread.yield();
		}
		// The loop ends after this frame; a switch's worker stops it the game's way meanwhile.
		GameUtil.running = false;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("GameLoop")) {
				try {
					thread.join();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		waitIdle();
	}

	/** The colour of the design pixel (x, y) of the last frame, without alpha. */
	static int pixel(int x, int y) {
		return BitmapLoader.buffer.getPixel(x, y) & 0xffffff;
	}

	/** The colour at the centre of image id. */
	static int colourOf(int id) {
		Bitmap b = BitmapLoader.getBitmap(id);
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
		int[][] points = { { w / 2, h / 2 }, { w / 4, h / 4 }, { 3 * w / 4, h / 4 }, { w / 4, 3 * h / 4 }, { 3 * w / 4, 3 * h / 4 } };
		boolean seen = false;
		for (int[] p : points) {
			int colour = b.getPixel(p[0], p[1]);
			if (colour >>> 24 == 255) {
				seen = true;
				if (pixel(cx - w / 2 + p[0], cy - h / 2 + p[1]) != (colour & 0xffffff)) {
					return false;
				}
			}
		}
		return seen;
	}

	/** Image k of the current language's row of GameConfig.pageFrameGroups. */
	static int page(int k) {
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
		tap(sound ? 142 : 653, 415);
		untilScene(a.shopScene);
		until("the menu's buttons", () -> GameSettings.hasSave() ? drawn(page(4), 400, 125) && drawn(page(16), 400, 317)
				: drawn(page(4), 400, 155) && drawn(page(16), 400, 287));
	}

	/** Whether one of the music tracks (the menus' or the board's) plays. */
	static boolean musicPlaying() {
		for (String track : new String[] { "playerMain", "playerAlt" }) {
			MediaPlayer player = (MediaPlayer) field(MusicPlayer.instance, track);
			if (player != null && player.isPlaying()) {
				return true;
			}
		}
		return false;
	}

	/** Whether the effect SoundIds id (res/raw/au<id>) was played since the last forgetSounds. */
	static boolean played(int id) {
		SoundPool pool = (SoundPool) field(MusicPlayer.instance, "soundpool");
		BFFAActivity a = BFFAActivity.instance;
		return shadowOf(pool).wasResourcePlayed(a.getResources().getIdentifier("au" + id, "raw", a.getPackageName()));
	}

	static void forgetSounds() {
		shadowOf((SoundPool) field(MusicPlayer.instance, "soundpool")).clearPlayed();
	}

	/** How many ads the ad library has shown (each network's stand-in logs its show). */
	static long adsShown() {
		return ShadowLog.getLogs().stream().filter(l -> l.msg.endsWith(" ad shown")).count();
	}

	/** A private field of the game, read for a check. */
	static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A private field of the game, set to lay out a case. */
	static void setField(Object owner, String name, Object value) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** From the menu, starts a board the way the menu's difficulty buttons do and waits for its reveal. */
	static GameBoardScreen toBoard(BFFAActivity a, int type, int difficulty) {
		a.optionsScene.setLevel(0);
		a.optionsScene.onTouch(type, difficulty);
		a.startMode3();
		untilScene(a.optionsScene);
		until("the reveal", () -> a.optionsScene.getScore() == -1);
		return (GameBoardScreen) a.optionsScene;
	}

	static GameBoardScreen board() {
		return (GameBoardScreen) BFFAActivity.instance.optionsScene;
	}

	/** The board's cells: [row][col] of {x, y, kind (-1 empty, -2 blocked), 4 slide offsets, marked, special}. */
	static int[][][] cells() {
		return (int[][][]) field(board(), "cells");
	}

	static PageFlipSprite tile(int row, int col) {
		return (PageFlipSprite) ((ArrayList<?>) field(board(), "tileSprites")).get(row * 8 + col);
	}

	/** Cell centres on the screen. */
	static int x(int col) {
		return 60 + 65 * col;
	}

	static int y(int row) {
		return 52 + 51 * row;
	}

	/** Nothing moves, nothing is marked or clearing, no power or swap is pending: the board takes taps. */
	static boolean settled() {
		try {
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
				kinds[row][col] = (row + 2 * col) % 5;
			}
		}
		kinds[6][0] = kinds[6][1] = kinds[6][6] = kinds[6][7] = -2;
		return kinds;
	}

	/** The pattern with one move at the bottom right: (4,7) down or left makes a row or column of 0. */
	static int[][] playable() {
		int[][] kinds = pattern();
		kinds[5][5] = kinds[5][6] = kinds[4][7] = 0;
		return kinds;
	}

	/** Lays kinds onto the settled board (special tiles stay where they are), nothing moving or marked. */
	static void lay(int[][] kinds) {
		int[][][] cells = cells();
		for (int row = 0; row < 7; row++) {
			for (int col = 0; col < 8; col++) {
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
				kinds[row][col] = cells()[row][col][2];
			}
		}
		return kinds;
	}
}
