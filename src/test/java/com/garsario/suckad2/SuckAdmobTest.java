/*
 * Checks SuckAdmob on a bare Activity. show() must make one AdMob request for unit sample-admob-id
 * and add a bottom-right banner with a close button. clearHandle() must then leave no banner on
 * the activity.
 */
package com.garsario.suckad2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.WindowManager;

import com.garsario.adunion.Waits;
import com.google.ads.AdView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuckAdmobTest {

	@Test
	public void showPutsTheBannerWhereSuckMobSaysAndClearHandleRemovesIt() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SuckAdmob.getInstance(activity).show();
		// The AdView stub's loadAd logs "AdMob ad request, unit " plus the unit id, so this waits
		// until that exact request is made.
		Waits.until("the ad request", () -> Waits.logged("AdMob ad request, unit sample-admob-id") == 1);
		AdView banner = Waits.banners(activity).get(0);
		// suck.mob: mob_pos=8, bottom right, with the close button.
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((WindowManager.LayoutParams) banner.getLayoutParams()).gravity);
		assertTrue(Waits.closeButton(banner) != null);

		SuckAdmob.clearHandle();
		assertTrue(Waits.banners(activity).isEmpty());
	}
}
