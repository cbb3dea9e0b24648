// Stand-in for the Tapjoy SDK (an ad service, not available here): the points notifier.
package com.tapjoy;

public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
