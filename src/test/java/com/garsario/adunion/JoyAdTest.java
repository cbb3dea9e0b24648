/*
 * Tests JoyAd directly. initAd runs an init chain over the ad networks in a fixed order, logging
 * each step under the JoyAd tag, and the tests read that log back to check the order and each
 * result. A show asked for before init finishes is held until the chain reaches it, except
 * "gamedetail", which opens the store page at once. Resume and destroy are checked through each
 * network's log line.
 */
package com.garsario.adunion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garsario.adunion.mix.JoyAdProperty;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JoyAdTest {
	/**
	 * Each test gets its own activity, because JUnit creates a new instance for each test method.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private JoyAd initialised() throws InterruptedException {
		final JoyAd joyAd = new JoyAd();
		joyAd.initAd(activity);
		Waits.until("the init chain", () -> joyAd.mIsInitCompleted);
		return joyAd;
	}

	/** The init reports in order, as "type ok" or "type failed". */
	private static List<String> chain() {
		List<String> chain = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JoyAd")) {
			if (item.msg.startsWith("init ad ")) {
				// The network's name is the text after the first ':'. A message containing " ok,"
				// counts as ok, and any other "init ad " line counts as failed.
				chain.add(item.msg.substring(item.msg.indexOf(':') + 1) + (item.msg.contains(" ok,") ? " ok" : " failed"));
			}
		}
		return chain;
	}

	@Test
	public void initRunsTheChainShowsTheQueuedPointThenResumesAndReleasesEveryNetwork() throws Exception {
		JoyAd joyAd = new JoyAd();
		joyAd.initAd(activity);
		joyAd.showAd("gamestart");
		Waits.until("the queued gamestart ad", () -> Waits.logged("Chartboost ad shown") == 1);
		// The last step is reported as failed in the normal run too, so the expected list ends
		// with it.
		assertEquals(List.of("airpush ok", "chartboost ok", "mobclix ok", "millennialmedia ok", "flurryagent ok",
				"playhaven ok", "adcolony ok", "maxtype failed"), chain());

		joyAd.resumeAd(activity);
		assertEquals(1, Waits.logged("PlayHaven session registered"));
		joyAd.destroyAd();
		assertEquals(1, Waits.logged("Chartboost cache cleared"));
		assertEquals(1, Waits.logged("Mobclix listener removed"));
		assertEquals(1, Waits.logged("Flurry session ended"));
		assertEquals(1, Waits.logged("PlayHaven session unregistered"));
	}

	@Test
	public void aFailingNetworkIsReportedAndTheChainGoesOnToItsEnd() throws Exception {
		// Millennial Media's id must be a number.
		JoyAdProperty.get().setProperty("millennialmedia_appid", "not-a-number");
		try {
			initialised();
		} finally {
			// The finally sets a numeric id again even if init throws, so the property holds a
			// number afterwards.
			JoyAdProperty.get().setProperty("millennialmedia_appid", "12345");
		}
		assertEquals(List.of("airpush ok", "chartboost ok", "mobclix ok", "millennialmedia failed", "flurryagent ok",
				"playhaven ok", "adcolony ok", "maxtype failed"), chain());
		// The failure is also logged in a semicolon-separated form: package, network, step and
		// false.
		assertEquals(1, Waits.logged("com.bf.game;millennialmedia;init;false"));
	}

	@Test
	public void gamedetailOpensTheStorePageAtOnce() throws Exception {
		JoyAd joyAd = new JoyAd();
		joyAd.initAd(activity);
		joyAd.showAd("gamedetail");
		// getNextStartedActivity is read without any wait, so the store page was opened by the
		// showAd call itself.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=com.bf.game", started.getDataString());
		// The init started here has ended before the test returns.
		Waits.until("the init chain", () -> joyAd.mIsInitCompleted);
	}
}
