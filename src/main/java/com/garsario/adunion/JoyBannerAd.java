/*
 * Wraps a single banner adapter: initBannerAd creates it and passes it the activity and position,
 * while show and destroy forward to it, so initBannerAd must be called first.
 */
package com.garsario.adunion;

import android.app.Activity;

import com.garsario.adunion.bannerads.JoyBannerAdAdapter;
import com.garsario.adunion.bannerads.JoyBannerAdAdmob;

public class JoyBannerAd extends JoyBannerAdInitilizer {
	Activity mActivity;
	JoyBannerAdAdapter mBanner = null;
	public void initBannerAd(Activity activity, JoyBannerAdPosition pos) {
		mActivity = activity;
		mBanner = new JoyBannerAdAdmob();
		mBanner.intiBannerAd(mActivity, pos);
	}
	@Override
	public void showBannerAd() {
		mBanner.showBannerAd();
	}
	@Override
	public void destroyBannerAd() {
		mBanner.releaseBannerAd();
	}
}
