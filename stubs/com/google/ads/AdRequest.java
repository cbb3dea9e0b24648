// Stand-in for the AdMob SDK (an ad service, not available here): an ad request.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
	}
}
