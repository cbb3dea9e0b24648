package com.garsario.adunion;

import android.app.Activity;

/**
 * Interstitial lifecycle: initialise with an activity, show at ad points, resume, destroy.
 */
public abstract class JoyAdInitilizer {
	/**
	 * Initialises the ad networks for the activity.
	 */
	public abstract void initAd(Activity activity);

	/**
	 * Shows the ad chosen for the ad point.
	 */
	public abstract void showAd(String adPoint);

	/**
	 * Passes the resumed activity on to the networks.
	 */
	public abstract void resumeAd(Activity activity);

	/**
	 * Releases the networks.
	 */
	public abstract void destroyAd();
}
