// Stand-in for the PlayHaven SDK (an ad service, not available here): sessions are logged.
package com.playhaven.src.common;

import android.app.Activity;
import android.util.Log;

public class PHSession {
	public static void register(Activity activity) {
		Log.i("PHSession", "PlayHaven session registered");
	}

	public static void unregister(Activity activity) {
		Log.i("PHSession", "PlayHaven session unregistered");
	}
}
