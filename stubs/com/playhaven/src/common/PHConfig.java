// Stand-in for the PlayHaven SDK (an ad service, not available here): the credentials.
package com.playhaven.src.common;

public class PHConfig {
	public static String token;
	public static String secret;
}
