// Stand-in for the Chartboost SDK (an ad service, not available here): caching an interstitial
// succeeds, reported to the delegate on the caller's looper; a show logs.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ChartBoost {
	private static final String TAG = "ChartBoost";
	private static ChartBoost mShared = null;
	private ChartBoostDelegate mDelegate = null;

	public static synchronized ChartBoost getSharedChartBoost(Activity activity) {
		if (mShared == null) {
			mShared = new ChartBoost();
		}
		return mShared;
	}

	/**
	 * The id is dropped here; the Chartboost SDK needs the app id and signature to reach its
	 * service.
	 */
	public void setAppId(String appId) {
	}

	public void setAppSignature(String appSignature) {
	}

	public void install() {
	}

	public void setDelegate(ChartBoostDelegate delegate) {
		mDelegate = delegate;
	}

	public void cacheInterstitial() {
		final ChartBoostDelegate delegate = mDelegate;
		if (delegate != null && delegate.shouldRequestInterstitial()) {
			Looper looper = Looper.myLooper();
			new Handler(looper != null ? looper : Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					delegate.shouldDisplayInterstitial(null);
				}
			});
		}
	}

	public void showInterstitial() {
		Log.i(TAG, "Chartboost ad shown");
	}

	public void clearCache() {
		Log.i(TAG, "Chartboost cache cleared");
	}
}
