/*
 * regObserver replaces any earlier observer rather than adding one. checkAdSupport reads the
 * observer under the class lock only, then wraps the callback in a Runnable that catches and logs
 * any exception from it.
 */
package com.garsario.adunion.mix;

import android.util.Log;

import com.garsario.adunion.ads.JoyAdAdapter.JoyAdType;

/**
 * Hands each network's init result to the one registered observer, on the observer's handler.
 * Results with no observer registered are dropped. Never throws.
 */
public class JoyAdRspHandler {
	private static final String TAG = "JoyAdRspHandler";
	private static JoyAdObserver mObserver = null;

	public static synchronized void regObserver(JoyAdObserver observer) {
		mObserver = observer;
	}

	public static synchronized void unregObserver() {
		mObserver = null;
	}

	public static void checkAdSupport(final JoyAdType type, final boolean isSupport) {
		final JoyAdObserver observer;
		synchronized (JoyAdRspHandler.class) {
			observer = mObserver;
		}
		if (observer == null) {
			Log.e(TAG, "No observer, result dropped: " + type + " " + isSupport);
			return;
		}
		Runnable deliver = new Runnable() {
			public void run() {
				try {
					observer.onAdSupport(type, isSupport);
				} catch (Exception e) {
					Log.e(TAG, "Observer failed on " + type, e);
				}
			}
		};
		// The callback runs on the calling thread when there is no handler or when post() refuses
		// the message, as it does once the handler's looper is quitting.
		if (observer.mHandler == null || !observer.mHandler.post(deliver)) {
			deliver.run();
		}
	}
}
