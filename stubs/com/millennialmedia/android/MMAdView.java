// Stand-in for the Millennial Media SDK (an ad service, not available here): fetching does
// nothing; a display logs.
package com.millennialmedia.android;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.util.Map;

public class MMAdView extends View {
	public MMAdView(Activity activity, String apid, String adType, boolean testMode, Map<String, String> metaValues) {
		super(activity);
	}

	/**
	 * Empty here, whereas Millennial Media's fetch requests an ad over the network.
	 */
	public void fetch() {
	}

	public void display() {
		Log.i("MMAdView", "Millennial Media ad shown");
	}

	public interface MMAdListener {
		void MMAdCachingCompleted(MMAdView adview, boolean success);

		void MMAdClickedToOverlay(MMAdView adview);

		void MMAdFailed(MMAdView adview);

		void MMAdOverlayLaunched(MMAdView adview);

		void MMAdRequestIsCaching(MMAdView adview);

		void MMAdReturned(MMAdView adview);
	}
}
