// Stand-in for the AdMob SDK (an ad service, not available here): the ad listener.
package com.google.ads;

public interface AdListener {
	void onReceiveAd(Ad ad);

	void onPresentScreen(Ad ad);

	void onLeaveApplication(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onDismissScreen(Ad ad);
}
