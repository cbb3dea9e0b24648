package com.garsario.adunion;

import android.app.Activity;

/**
 * Banner lifecycle: initialise with an activity and position, then show, then release.
 */
public abstract class JoyBannerAdInitilizer {
	/**
	 * 初始化广告对象
	 * 
	 * @param activity 需要进行广告初始化的Activity对象
	 * @param pos 广告的位置
	 */
	public abstract void initBannerAd(Activity activity, JoyBannerAdPosition pos);
	
	/**
	 * 显示广告对象
	 */
	public abstract void showBannerAd();
	/**
	 * 释放广告对象
	 */
	public abstract void destroyBannerAd();
}
