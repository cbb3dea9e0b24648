// Stand-in for the AdColony SDK (an ad service, not available here): a show logs and the video
// starts and finishes at once, reported on the UI thread.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdColonyVideoAd {
	public void show(final AdColonyVideoListener listener) {
		Log.i("AdColony", "AdColony ad shown");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onAdColonyVideoStarted();
				listener.onAdColonyVideoFinished();
			}
		});
	}
}
