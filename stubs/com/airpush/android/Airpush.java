// Stand-in for the Airpush SDK (an ad service, not available here): a show logs.
package com.airpush.android;

import android.app.Activity;
import android.util.Log;

public class Airpush {
	public Airpush(Activity activity) {
	}

	public void startAppWall() {
		Log.i("Airpush", "Airpush ad shown");
	}
}
