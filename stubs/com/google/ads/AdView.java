// Stand-in for the AdMob SDK (an ad service, not available here): a banner of the ad size showing
// a plain placeholder; loading an ad logs the request and reports the ad received on the UI
// thread.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {
	private static final String TAG = "AdView";
	private final String mAdUnitId;
	private AdListener mListener = null;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		mAdUnitId = adUnitId;
		float density = activity.getResources().getDisplayMetrics().density;
		TextView placeholder = new TextView(activity);
		placeholder.setText("AdMob banner");
		placeholder.setTextColor(Color.WHITE);
		placeholder.setBackgroundColor(0xff2e7d32);
		placeholder.setGravity(Gravity.CENTER);
		addView(placeholder, new RelativeLayout.LayoutParams(Math.round(size.width * density),
				Math.round(size.height * density)));
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	/**
	 * Sends no request and never calls onFailedToReceiveAd, unlike the AdMob SDK, whose loads go
	 * over the network and can fail.
	 */
	public void loadAd(AdRequest request) {
		Log.i(TAG, "AdMob ad request, unit " + mAdUnitId);
		final AdListener listener = mListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onReceiveAd(AdView.this);
				}
			});
		}
	}

	public void destroy() {
		Log.i(TAG, "AdMob banner destroyed");
	}
}
