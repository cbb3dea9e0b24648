// Stand-in for the Chartboost SDK (an ad service, not available here): the delegate's defaults.
package com.chartboost.sdk;

import android.view.View;

public class ChartBoostDelegate {
	public void didClickInterstitial(View interstitialView) {
	}

	public void didClickMoreApps(View moreAppsView) {
	}

	public void didCloseInterstitial(View interstitialView) {
	}

	public void didCloseMoreApps(View moreAppsView) {
	}

	public void didDismissInterstitial(View interstitialView) {
	}

	public void didDismissMoreApps(View moreAppsView) {
	}

	public void didFailToLoadInterstitial() {
	}

	public void didFailToLoadMoreApps() {
	}

	public boolean shouldDisplayInterstitial(View interstitialView) {
		return true;
	}

	public boolean shouldDisplayLoadingViewForMoreApps() {
		return true;
	}

	public boolean shouldDisplayMoreApps(View moreAppsView) {
		return true;
	}

	public boolean shouldRequestInterstitial() {
		return true;
	}

	public boolean shouldRequestMoreApps() {
		return true;
	}
}
