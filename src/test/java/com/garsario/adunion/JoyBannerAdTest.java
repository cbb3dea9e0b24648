package com.garsario.adunion;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class JoyBannerAdTest {

	@Test
	public void eachPositionPlacesTheBannerByItsGravity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int[] gravities = { Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.RIGHT,
				Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.CENTER, Gravity.CENTER_VERTICAL | Gravity.RIGHT,
				Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.RIGHT };
		for (JoyBannerAdPosition pos : JoyBannerAdPosition.values()) {
			JoyBannerAd banner = new JoyBannerAd();
			banner.initBannerAd(activity, pos);
			int gravity = -1;
			for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
				if (window instanceof AdView) {
					gravity = ((WindowManager.LayoutParams) window.getLayoutParams()).gravity;
				}
			}
			assertEquals(pos.name(), gravities[pos.ordinal()], gravity);
			banner.destroyBannerAd();
		}
	}
}
