// Stand-in for the PlayHaven SDK (an ad service, not available here): sending logs the ad shown.
package com.playhaven.src.publishersdk.content;

import android.app.Activity;
import android.util.Log;

public class PHPublisherContentRequest {
	private final String mPlacement;

	public PHPublisherContentRequest(Activity activity, String placement) {
		mPlacement = placement;
	}

	public void send() {
		Log.i("PHPublisherContentRequest", "PlayHaven ad shown (" + mPlacement + ")");
	}
}
