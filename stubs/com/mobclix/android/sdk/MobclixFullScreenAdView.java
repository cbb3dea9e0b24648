// Stand-in for the Mobclix SDK (an ad service, not available here): a request loads at once,
// reported to the listeners on the caller's looper; a display logs.
package com.mobclix.android.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MobclixFullScreenAdView {
	private static final String TAG = "MobclixFullScreenAdView";
	private final List<MobclixFullScreenAdViewListener> mListeners = new ArrayList<MobclixFullScreenAdViewListener>();

	public MobclixFullScreenAdView(Activity activity) {
	}

	public synchronized void addMobclixAdViewListener(MobclixFullScreenAdViewListener listener) {
		mListeners.add(listener);
	}

	public synchronized void removeMobclixAdViewListener(MobclixFullScreenAdViewListener listener) {
		mListeners.remove(listener);
		Log.i(TAG, "Mobclix listener removed");
	}

	/**
	 * Always reports onFinishLoad and never onFailedLoad, unlike the Mobclix SDK, whose network
	 * requests can fail.
	 */
	public void requestAd() {
		Looper looper = Looper.myLooper();
		new Handler(looper != null ? looper : Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				List<MobclixFullScreenAdViewListener> listeners;
				synchronized (MobclixFullScreenAdView.this) {
					listeners = new ArrayList<MobclixFullScreenAdViewListener>(mListeners);
				}
				for (MobclixFullScreenAdViewListener listener : listeners) {
					listener.onFinishLoad(MobclixFullScreenAdView.this);
				}
			}
		});
	}

	public void displayRequestedAd() {
		Log.i(TAG, "Mobclix ad shown");
	}
}
