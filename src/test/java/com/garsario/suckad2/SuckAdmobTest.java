package com.garsario.suckad2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.garsario.adunion.Waits;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SuckAdmobTest {

	private static List<AdView> banners(Activity activity) {
		List<AdView> banners = new ArrayList<AdView>();
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
			if (window instanceof AdView) {
				banners.add((AdView) window);
			}
		}
		return banners;
	}

	@Test
	public void showPutsTheBannerWhereSuckMobSaysAndClearHandleRemovesIt() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SuckAdmob.getInstance(activity).show();
		Waits.until("the ad request", () -> Waits.logged("AdMob ad request, unit sample-admob-id") == 1);
		AdView banner = banners(activity).get(0);
		// suck.mob: mob_pos=8, bottom right, with the close button.
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((WindowManager.LayoutParams) banner.getLayoutParams()).gravity);
		boolean hasClose = false;
		for (int i = 0; i < banner.getChildCount(); i++) {
			hasClose |= banner.getChildAt(i) instanceof ImageButton;
		}
		assertTrue(hasClose);

		SuckAdmob.clearHandle();
		assertTrue(banners(activity).isEmpty());
	}
}
