/*
 * Abstract contract for banner ad providers: initialize with an activity and screen position, then
 * show, then release.
 */
package com.garsario.adunion.bannerads;

import android.app.Activity;

import com.garsario.adunion.JoyBannerAdPosition;

public abstract class JoyBannerAdAdapter {
	public abstract void intiBannerAd(Activity act, JoyBannerAdPosition pos);
	public abstract void showBannerAd();
	public abstract void releaseBannerAd();
}
