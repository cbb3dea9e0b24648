/*
 * Asks AdManager for the gamestart ad on a fresh activity. It then checks through the log that the
 * ad was shown and that each listed network logged a successful init exactly once.
 */
package com.bf.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.garsario.adunion.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	@Test
	public void theGamesAdPointReachesJoyAdAndEveryInitResultIsRecorded() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdManager.getInstance(activity).showAd("gamestart");
		// Waits.until polls until the shown line is logged once, so the init checks below run only
		// after the ad was shown.
		Waits.until("the gamestart ad", () -> Waits.logged("Chartboost ad shown") == 1);
		for (String network : new String[] { "airpush", "chartboost", "mobclix", "millennialmedia", "flurryagent",
				"playhaven", "adcolony" }) {
			// Each line has the form package;network;init;true, and each must appear exactly once,
			// not repeated.
			assertEquals(network, 1, Waits.logged("com.bf.game;" + network + ";init;true"));
		}
	}
}
