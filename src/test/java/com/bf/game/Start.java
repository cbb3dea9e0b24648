/*
 * A manual runner for the game. It builds whichever activity the system properties name, with
 * native graphics, plays a semicolon-separated list of steps on it, and prints each step as it
 * finishes. Unlike Play it does not hold the engine's loop. idle lets real time pass so the game's
 * and the ad library's own threads run while the main looper drains, so step timings are
 * wall-clock. A screenshot draws the decor view and then every extra WindowManager window into one
 * bitmap.
 */
package com.bf.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The start command: runs one activity in Robolectric as the Android host and plays steps on it.
 * Left out of the default test run; the README runs it with -Dtest=Start and these settings:
 * activity (class name), qualifiers (Robolectric display qualifiers, empty for the default
 * 320 px display), extras ("key=value,key=value"), steps ("wait:MS;tap:X,Y;back;shot:NAME",
 * screenshots go to target/shots/NAME.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		// Sends the Android log to standard output, so the game's and the ad library's lines
		// appear in the console between the step lines.
		ShadowLog.stream = System.out;
		Play.decodeMedia();
		// An empty value leaves the display the runner starts with; any other value replaces the
		// qualifiers before the activity is built.
		String qualifiers = System.getProperty("qualifiers", "");
		if (!qualifiers.isEmpty()) {
			RuntimeEnvironment.setQualifiers(qualifiers);
		}
		// A name that cannot be found throws ClassNotFoundException. asSubclass throws
		// ClassCastException when the class is not an Activity.
		Class<? extends Activity> type = Class.forName(System.getProperty("activity", "com.bf.game.BFFAActivity"))
				.asSubclass(Activity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// Each entry is split at its first '=', so "a=b=c" gives key "a" and value "b=c". Entries
		// without '=' are skipped, including the single empty string an empty property yields.
		// Every extra is a String.
		for (String extra : System.getProperty("extras", "").split(",")) {
			if (extra.contains("=")) {
				intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
			}
		}
		// After setup the runner gives 100 ms for start-up work before the first step.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle(100);
		for (String step : System.getProperty("steps", "shot:start").split(";")) {
			// The limit of 2 keeps later colons inside the argument. A step without a colon gets
			// an empty argument.
			String[] parts = step.trim().split(":", 2);
			String arg = parts.length > 1 ? parts[1].trim() : "";
			// An empty step between two semicolons trims to "" and fails in default. A trailing
			// semicolon does not, because split drops trailing empty strings.
			switch (parts[0].trim()) {
			case "wait":
				idle(Long.parseLong(arg));
				break;
			case "tap":
				String[] xy = arg.split(",");
				// Coordinates are view pixels, not design pixels. An argument without a comma
				// fails with an index error on xy[1].
				tap(activity, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				break;
			case "back":
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				idle(50);
				break;
			case "shot":
				shot(activity, arg);
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + step);
			}
			// isFinishing shows whether a step, such as back, has begun closing the activity.
			System.out.println("step done: " + step + (activity.isFinishing() ? " (activity finishing)" : ""));
		}
	}

	/** Lets real time pass for other threads while the main looper runs what is due. */
	static void idle(long ms) throws InterruptedException {
		// The do-while runs at least once, so wait:0 still gives one 10 ms slice. Each slice moves
		// the looper 10 ms and sleeps 10 ms of real time, so wait:100 is about ten slices. The
		// final idle() runs what is due now without moving the clock.
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger on the window at view pixels (x, y): down, then up. */
	static void tap(Activity activity, float x, float y) throws InterruptedException {
		// Both events share the same down time, as Android requires for one gesture. The up
		// event's time is read again after the 150 ms pause.
		long time = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(150);
		activity.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle(150);
	}

	static void shot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Math.max(1, …) keeps createBitmap from getting a zero size, which it rejects, when the
		// decor view has not been laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		// Windows added through the WindowManager (the ad banners) go over it, placed by their gravity.
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
			// The root is skipped because it has already been drawn, and hidden windows are left
			// out of the picture.
			if (window != root && window.getVisibility() == View.VISIBLE) {
				WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
				Rect place = new Rect();
				// Gravity.apply places the window inside the bitmap from its gravity, size and x/y
				// offsets. For example, a 320×50 banner with BOTTOM|CENTER_HORIZONTAL on 800×480
				// lands at left 240, top 430.
				Gravity.apply(params.gravity, window.getWidth(), window.getHeight(),
						new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), params.x, params.y, place);
				// save and restore confine each translate to one window, so the offsets do not add
				// up across windows.
				canvas.save();
				canvas.translate(place.left, place.top);
				window.draw(canvas);
				canvas.restore();
			}
		}
		File file = new File("target/shots/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
