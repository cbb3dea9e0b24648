// Stand-in for the Flurry SDK (an ad service, not available here): sessions are logged; getting
// an ad logs it as shown.
package com.flurry.android;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Activity activity, String apiKey) {
		Log.i(TAG, "Flurry session started");
	}

	public static void initializeAds(Activity activity) {
	}

	public static void onEndSession(Activity activity) {
		Log.i(TAG, "Flurry session ended");
	}

	/**
	 * Shows nothing in the container, unlike Flurry's getAd, which fetches an ad.
	 */
	public static void getAd(Activity activity, String adSpace, ViewGroup container, FlurryAdSize size, long timeout) {
		Log.i(TAG, "Flurry ad shown");
	}
}
