// Stand-in for the Tapjoy SDK (an ad service, not available here): connecting keeps one
// instance; showing the offers logs.
package com.tapjoy;

import android.app.Activity;
import android.util.Log;

public class TapjoyConnect {
	private static TapjoyConnect mInstance = null;

	public static synchronized void requestTapjoyConnect(Activity activity, String appId, String appKey) {
		if (mInstance == null) {
			mInstance = new TapjoyConnect();
		}
	}

	public static synchronized TapjoyConnect getTapjoyConnectInstance() {
		return mInstance;
	}

	public void showOffers() {
		Log.i("TapjoyConnect", "Tapjoy ad shown");
	}
}
