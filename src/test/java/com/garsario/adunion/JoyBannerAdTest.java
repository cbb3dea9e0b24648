/*
 * Checks JoyBannerAd's placement and refresh. For each JoyBannerAdPosition, the banner is added to
 * the activity's window with a matching gravity, and a shown banner requests ads again on a timer.
 * Robolectric's window manager shadow lists the added views, and the refresh is seen through
 * "AdMob ad request" log lines. Reflection shortens the interval and reaches the view thread.
 */
package com.garsario.adunion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.garsario.adunion.bannerads.JoyBannerAdAdmob;

import com.google.ads.AdView;

import java.lang.reflect.Field;
import java.time.Duration;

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
		// The gravities follow the enum's declared order, so gravities[pos.ordinal()] is the
		// expected one. For example, ordinal 4 expects Gravity.CENTER.
		int[] gravities = { Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.RIGHT,
				Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.CENTER, Gravity.CENTER_VERTICAL | Gravity.RIGHT,
				Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.RIGHT };
		for (JoyBannerAdPosition pos : JoyBannerAdPosition.values()) {
			JoyBannerAd banner = new JoyBannerAd();
			banner.initBannerAd(activity, pos);
			int gravity = -1;
			// gravity stays -1 when no AdView is found, which fails the assert.
			for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
				if (window instanceof AdView) {
					gravity = ((WindowManager.LayoutParams) window.getLayoutParams()).gravity;
				}
			}
			assertEquals(pos.name(), gravities[pos.ordinal()], gravity);
			banner.destroyBannerAd();
		}
	}

	@Test
	public void theBannerAsksAgainEachIntervalAndAfterACloseTheReviewStartsItAgain() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		JoyBannerAd banner = new JoyBannerAd();
		banner.initBannerAd(activity, JoyBannerAdPosition.POS_RIGHT_BOTTOM);
		// A short interval instead of the 30 s the properties give.
		Field interval = JoyBannerAdAdmob.class.getDeclaredField("mIntervalTime");
		interval.setAccessible(true);
		// The field is looked up on JoyBannerAdAdmob, so banner.mBanner must be of that class for
		// set to work.
		interval.set(banner.mBanner, 200);
		banner.showBannerAd();
		Waits.until("a second request", () -> Waits.logged("AdMob ad request") >= 2);

		Waits.closeButton(Waits.banners(activity).get(0)).performClick();
		Field viewThread = JoyBannerAdAdmob.class.getDeclaredField("mViewThread");
		viewThread.setAccessible(true);
		((Thread) viewThread.get(banner.mBanner)).join(5000);
		int requests = Waits.logged("AdMob ad request");
		// idleFor moves the main looper's clock 31 seconds ahead, past the 30 s interval, so
		// delayed work posted after the close comes due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		Waits.until("a request after the review", () -> Waits.logged("AdMob ad request") > requests);
		banner.destroyBannerAd();
	}
}
