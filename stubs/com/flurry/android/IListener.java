// Stand-in for the Flurry SDK (an ad service, not available here): the ad listener.
package com.flurry.android;

import java.util.Map;

public interface IListener {
	boolean shouldDisplayAd(String adSpace, FlurryAdType type);

	void onAdClosed(String adSpace);

	void onApplicationExit(String adSpace);

	void onRenderFailed(String adSpace);

	void onReward(String adSpace, Map<String, String> rewards);
}
