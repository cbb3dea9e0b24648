package com.garsario.adunion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

/** Waits of the ad tests: the ad library works on its own threads and posts to the UI thread. */
public class Waits {

	/** Runs the UI thread's due work until the condition holds; fails after twenty seconds. */
	public static void until(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("waited for " + what, condition.getAsBoolean());
	}

	/** How many log lines so far contain the text. */
	public static int logged(String text) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg != null && item.msg.contains(text)) {
				count++;
			}
		}
		return count;
	}
}
