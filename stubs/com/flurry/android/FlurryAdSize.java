// Stand-in for the Flurry SDK (an ad service, not available here): ad sizes.
package com.flurry.android;

public enum FlurryAdSize {
	FULLSCREEN
}
