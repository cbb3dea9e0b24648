/*
 * GetInstance keeps one instance and swaps in the latest activity. ShowAds and ShowBannerAd build
 * their ad object on the first call, using the activity current then, and reuse it afterwards.
 * DestroyBanner drops the banner, so the next ShowBannerAd builds a new one.
 */
package com.garsario.entry;

import android.app.Activity;

import com.garsario.adunion.JoyAd;
import com.garsario.adunion.JoyBannerAd;
import com.garsario.adunion.JoyBannerAdPosition;

/**
 * The sample screen's ads: one JoyAd for the ad points, started at the first ShowAds, and one
 * banner, set up at the first ShowBannerAd and kept until DestroyBanner.
 */
public class AdunionSample {
	private static AdunionSample mInstance = null;
	private Activity mActivity;
	private JoyAd mJoyAd = null;
	private JoyBannerAd mBannerAd = null;

	private AdunionSample(Activity activity) {
		mActivity = activity;
	}

	/**
	 * One instance for the process; the banner goes on the latest activity passed.
	 */
	public static AdunionSample GetInstance(Activity activity) {
		if (mInstance == null) {
			mInstance = new AdunionSample(activity);
		}
		mInstance.mActivity = activity;
		return mInstance;
	}

	/**
	 * Before the networks have finished their init, the point waits and is shown after it.
	 */
	public void ShowAds(String adPoint) {
		if (mJoyAd == null) {
			mJoyAd = new JoyAd();
			mJoyAd.initAd(mActivity);
		}
		mJoyAd.showAd(adPoint);
	}

	public void ShowBannerAd(JoyBannerAdPosition pos) {
		if (mBannerAd == null) {
			mBannerAd = new JoyBannerAd();
			// pos is used only when the banner is built; later calls ignore it until
			// DestroyBanner.
			mBannerAd.initBannerAd(mActivity, pos);
		}
		mBannerAd.showBannerAd();
	}

	public void DestroyBanner() {
		if (mBannerAd != null) {
			mBannerAd.destroyBannerAd();
			mBannerAd = null;
		}
	}
}
