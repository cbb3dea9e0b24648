/*
 * Subclasses supply onAdSupport. The constructor only stores the activity and handler, and
 * JoyAdRspHandler reads mHandler within the package to pick the delivery thread.
 */
package com.garsario.adunion.mix;

import android.app.Activity;
import android.os.Handler;

import com.garsario.adunion.ads.JoyAdAdapter.JoyAdType;

/**
 * Receives the init result of each ad network, through JoyAdRspHandler, on its handler's thread.
 */
public abstract class JoyAdObserver {
	final Activity mActivity;
	final Handler mHandler;

	/**
	 * @param handler where the results are delivered; null delivers them on the reporting thread
	 */
	public JoyAdObserver(Activity act, Handler handler) {
		mActivity = act;
		mHandler = handler;
	}

	public abstract void onAdSupport(JoyAdType type, boolean isSupport);
}
