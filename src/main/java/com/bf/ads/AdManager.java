/*
 * Keeps one shared ad wrapper: the first getInstance call builds it with the given activity and
 * initializes the ad object, and showAd then forwards an ad point name to it.
 */
package com.bf.ads;

import android.app.Activity;

import com.garsario.adunion.JoyAd;
import com.garsario.adunion.JoyBannerAd;

public class AdManager {

	private static AdManager instance = null;
	private JoyAd joyAd = null;
	private Activity activity = null;
	private boolean adLoaded = false;
	private JoyBannerAd bannerAd=null;

	private AdManager(Activity activity) {
		this.activity = activity;
		joyAd = new JoyAd();
		joyAd.initAd(this.activity);
		bannerAd=new JoyBannerAd();
	}

	/**
	 * Not synchronized; later calls ignore their activity argument and return the first instance.
	 */
	public static AdManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new AdManager(activity);
		}

		return instance;
	}
	public void showAd(String adPoint)
	{
		if (instance != null) {
			if(joyAd != null){
				joyAd.showAd(adPoint);
			}
		}
		
	}
}
