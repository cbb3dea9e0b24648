/*
 * Drives BFFAActivity one frame at a time for tests. The constructor resets the static state a
 * fresh process would have, builds and sets up the activity, switches GameUtil.running off so the
 * engine's own loop stops, and then settles past the loading screen. Each frame() runs
 * GameUtil.view on a new thread that reflection records as the loop's thread, and then moves the
 * main looper's clock 40 ms. tap, touch and back inject input between frames. After any scene
 * switch, call settle so that activity.busy is false before more frames run. The static reflection
 * helpers read and write private fields of the game for checks.
 */
package com.bf.game;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.engine.GameCore;
import com.allinone.bftool.image.BitmapLoader;
import com.bf.ads.AdManager;
import com.bf.audio.MusicPlayer;
import com.bf.data.ImageTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Test helper: BFFAActivity started as Android starts it, with the engine's loop held so that the
 * test runs each frame itself (GameUtil.view.run(), as the loop does) and the game's clock moves
 * 40 ms a frame. The test classes that use it instrument com.allinone.bftool, so that
 * GameUtil.currentTime() reads Robolectric's clock.
 */
public class Play {
	/**
	 * Kept so that tests can drive the activity's lifecycle directly, as close() does with pause
	 * and the pause tests do with pause and resume.
	 */
	public final ActivityController<BFFAActivity> controller;
	public final BFFAActivity activity;

	/** Starts the activity and runs it to the sound prompt. */
	public Play() {
		// Audio starts off, as on a fresh launch.
		decodeMedia();
		// Both flags are static, so they are reset here to keep them from carrying over from
		// earlier code in the same process.
		ImageTable.loaded = false;
		ImageTable.ready = false;
		// A fresh process: the ad manager keeps the first activity that asks for it.
		setStatic(AdManager.class, "instance", null);
		// setup() takes the activity through create, start and resume before it is returned, so
		// the game has already begun its first scene switch.
		controller = Robolectric.buildActivity(BFFAActivity.class).setup();
		activity = controller.get();
		// With running off, the loop stops rather than ticking. From here on only frame() advances
		// the game, which keeps every test deterministic.
		GameUtil.running = false;
		settle();
	}

	/** The scene the engine runs. */
	public GameCore scene() {
		// GameCore.current is read on each call, so after a scene switch this returns the new
		// scene rather than one cached at construction.
		return GameCore.current;
	}

	/**
	 * One frame, run on a thread that stands as the loop's own (so that a scene switch's worker
	 * waits for it, as it waits for the loop), then 40 ms on the clock.
	 */
	public void frame() {
		// A one-element array lets the uncaught-exception handler on the frame thread pass the
		// error back. Thread.join does not rethrow it, so without this a failing frame would pass
		// unseen.
		Throwable[] failure = new Throwable[1];
		Thread thread = new Thread(GameUtil.view);
		thread.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
		try {
			// Writing the private Loop.thread field makes the engine treat this thread as its
			// loop. The field is set back to null after the join, so between frames no loop thread
			// is recorded.
			Field loopThread = GameUtil.Loop.class.getDeclaredField("thread");
			loopThread.setAccessible(true);
			loopThread.set(GameUtil.loop, thread);
			thread.start();
			// join blocks until the frame's run() returns. Frames therefore never overlap, and the
			// clock moves only after a frame is complete.
			thread.join();
			loopThread.set(GameUtil.loop, null);
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
		if (failure[0] != null) {
			throw new AssertionError("the frame failed", failure[0]);
		}
		// Idling the paused main looper for 40 ms runs the main-thread messages due in that span.
		// It also moves game time by one frame, since the instrumented GameUtil.currentTime()
		// reads this clock: 25 frames make one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
	}

	/**
	 * Runs n frames, which is n × 40 ms of game time; frames(25) is one second, for example. Zero
	 * or a negative n runs none.
	 */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	/** Waits for the scene switch the game has started on its worker thread, then plays the loading screen out. */
	public void settle() {
		// Real time is used because the scene switch runs on its own worker thread, which the
		// looper clock does not drive. The limit is 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (activity.busy) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the scene switch did not finish");
			}
			sleep(5);
		}
		// The worker starts the loop again at its end; with GameUtil.running off it stops at once.
		GameUtil.loop.stop();
		// Plays frames only while the loading scene (mainGameScene) is current, capped at 200
		// frames, which is 8 s of game time. If the cap is reached the loop just ends without
		// failing.
		for (int i = 0; i < 200 && scene() == activity.mainGameScene; i++) {
			frame();
		}
	}

	/** A finger at design pixel (x, y) for a frame, then lifted for a frame. */
	public void tap(int x, int y) {
		// Down and up each get their own frame, so the game sees the press in one frame and the
		// release in the next.
		touch(MotionEvent.ACTION_DOWN, x, y);
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	public void touch(int action, int x, int y) {
		View view = GameUtil.view;
		// Maps the centre of a design pixel onto view pixels. For instance, with a design width of
		// 800 and a view 1600 px wide, x = 10 gives 10.5 × 1600 / 800 = 21.
		float vx = (x + 0.5f) * view.getWidth() / GameCore.designWidth;
		float vy = (y + 0.5f) * view.getHeight() / GameCore.designHeight;
		// The event goes straight to the game view, not through the activity. Its down time and
		// event time are both 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, vx, vy, 0));
	}

	public void back() {
		// No frame or clock step follows here, unlike tap; the caller runs frames if the game must
		// react.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Pauses the activity, which releases the music; onDestroy (System.exit) is never reached. */
	public void close() {
		controller.pause();
		GameUtil.loop.stop();
	}

	/** Saves the game's picture (the design-size buffer) as target/shots/NAME.png, as the start runner does. */
	public void shot(String name) {
		// The path is relative to the working directory. mkdirs creates target/shots when it is
		// missing, and a shot with the same name overwrites the earlier file.
		File file = new File("target/shots/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// This saves BitmapLoader.buffer, the picture at design size, not the scaled view. For
			// PNG the quality argument is ignored.
			BitmapLoader.buffer.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits (in real time: the ad library runs on its own threads) for a line of the log. */
	public void waitForLog(String tag, String text) {
		long end = System.currentTimeMillis() + 30000;
		// A line matches when its message contains text as a substring. The log is polled every 20
		// ms for up to 30 s of real time.
		while (ShadowLog.getLogsForTag(tag).stream().noneMatch(l -> l.msg.contains(text))) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not logged: " + tag + " " + text);
			}
			sleep(20);
		}
	}

	/**
	 * The host's part: it decodes the app's media, as a device would. Each file lasts ten minutes,
	 * longer than any run: Robolectric doubles the messages a looping player queues at each loop, so
	 * a short track drowns the main looper once the music has looped a while.
	 */
	static void decodeMedia() {
		// Every data source gets the same MediaInfo: a duration of 600000 ms (ten minutes) and a
		// preparation delay of 0.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A null receiver in Field.set writes a static field. Any reflective failure becomes an
	 * AssertionError so that the test fails at this point.
	 */
	private static void setStatic(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static boolean musicPlaying() {
		MediaPlayer main = (MediaPlayer) field(MusicPlayer.instance, "playerMain");
		MediaPlayer alt = (MediaPlayer) field(MusicPlayer.instance, "playerAlt");
		// && binds tighter than ||, so this is true when either player exists and is playing. A
		// player that was never created counts as silent.
		return main != null && main.isPlaying() || alt != null && alt.isPlaying();
	}

	/** A private field of the game, read for a check. */
	public static Object field(Object owner, String name) {
		try {
			// getDeclaredField finds only fields declared on the owner's own class, not inherited
			// ones. The name must therefore belong to that exact class.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
