// Stand-in for the AdColony SDK (an ad service, not available here): the video listener.
package com.jirbo.adcolony;

public interface AdColonyVideoListener {
	void onAdColonyVideoFinished();

	void onAdColonyVideoStarted();
}
