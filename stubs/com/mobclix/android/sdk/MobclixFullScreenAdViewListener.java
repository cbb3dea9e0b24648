// Stand-in for the Mobclix SDK (an ad service, not available here): the ad listener.
package com.mobclix.android.sdk;

public interface MobclixFullScreenAdViewListener {
	String keywords();

	String query();

	void onDismissAd(MobclixFullScreenAdView view);

	void onFailedLoad(MobclixFullScreenAdView view, int errorCode);

	void onFinishLoad(MobclixFullScreenAdView view);

	void onPresentAd(MobclixFullScreenAdView view);
}
