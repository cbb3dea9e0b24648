// Stand-in for the Flurry SDK (an ad service, not available here): ad types.
package com.flurry.android;

public enum FlurryAdType {
}
