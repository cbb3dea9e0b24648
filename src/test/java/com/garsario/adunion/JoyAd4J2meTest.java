/*
 * Checks that the singleton JoyAd4J2me.GetInstance() passes set-activity, show, resume and destroy
 * on to the ad networks. Each step is seen through the log line a network writes when it acts.
 */
package com.garsario.adunion;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoyAd4J2meTest {

	@Test
	public void setShowResumeDestroyReachTheNetworks() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		JoyAd4J2me.GetInstance().SetAdActivity(activity);
		JoyAd4J2me.GetInstance().ShowAd("gamestart");
		// The show is waited for with Waits.until because it is queued until the ad library's
		// init, running on its own threads, reaches it.
		Waits.until("the queued gamestart ad", () -> Waits.logged("Chartboost ad shown") == 1);
		JoyAd4J2me.GetInstance().ResumeAd();
		assertEquals(1, Waits.logged("PlayHaven session registered"));
		JoyAd4J2me.GetInstance().DestroyAd();
		assertEquals(1, Waits.logged("PlayHaven session unregistered"));
	}
}
