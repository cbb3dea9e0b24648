/*
 * Polling helpers for the ad tests. until runs the main looper's pending work and sleeps in real
 * time so the ad library's threads can progress. logged counts matching log lines, and banners and
 * closeButton find ad views in the activity's window.
 */
package com.garsario.adunion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Waits of the ad tests: the ad library works on its own threads and posts to the UI thread. */
public class Waits {

	/** Runs the UI thread's due work until the condition holds; fails after twenty seconds. */
	public static void until(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// After the loop the looper is idled once more and the condition checked again. A
		// condition met at the deadline still passes, and one never met fails with the
		// description.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("waited for " + what, condition.getAsBoolean());
	}

	/** How many log lines so far contain the text. */
	public static int logged(String text) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// A log item's msg can be null, hence the check. Each matching line counts once,
			// however often the text appears in it.
			if (item.msg != null && item.msg.contains(text)) {
				count++;
			}
		}
		return count;
	}

	/** The ad banners the activity's window manager holds. */
	public static List<AdView> banners(Activity activity) {
		List<AdView> banners = new ArrayList<AdView>();
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
			if (window instanceof AdView) {
				banners.add((AdView) window);
			}
		}
		return banners;
	}

	/** The banner's close button, or null when it has none. */
	public static ImageButton closeButton(AdView banner) {
		// Only direct children are searched, and the first ImageButton found is returned.
		for (int i = 0; i < banner.getChildCount(); i++) {
			if (banner.getChildAt(i) instanceof ImageButton) {
				return (ImageButton) banner.getChildAt(i);
			}
		}
		return null;
	}
}
