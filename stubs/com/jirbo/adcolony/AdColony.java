// Stand-in for the AdColony SDK (an ad service, not available here): accepts the configuration.
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

public class AdColony {
	public static void configure(Activity activity, String appVersion, String appId, String zoneId) {
		Log.i("AdColony", "configured app " + appId + ", zone " + zoneId);
	}
}
