/*
 * Holds the string ids of one ad network as a mutable bean. Each of the seven fields starts null,
 * each setter overwrites its field without any check, and each getter returns the value as stored.
 * A network sets only the fields it uses, so callers must expect null for the rest.
 */
package com.garsario.adunion.mix;

/**
 * One ad network's ids from default.properties.
 */
public class JoyAdCfgElement {
	private String mAppId;
	private String mAppKey;
	private String mAppSignature;
	private String mAdspace;
	private String mAppToken;
	private String mAppSecret;
	private String mZoneId;

	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String appId) {
		mAppId = appId;
	}

	public String getAppKey() {
		return mAppKey;
	}

	public void setAppKey(String appKey) {
		mAppKey = appKey;
	}

	public String getAppSignature() {
		return mAppSignature;
	}

	public void setAppSignature(String appSignature) {
		mAppSignature = appSignature;
	}

	public String getAdspace() {
		return mAdspace;
	}

	public void setAdspace(String adspace) {
		mAdspace = adspace;
	}

	public String getAppToken() {
		return mAppToken;
	}

	public void setAppToken(String appToken) {
		mAppToken = appToken;
	}

	public String getAppSecret() {
		return mAppSecret;
	}

	public void setAppSecret(String appSecret) {
		mAppSecret = appSecret;
	}

	public String getZoneId() {
		return mZoneId;
	}

	public void setZoneId(String zoneId) {
		mZoneId = zoneId;
	}
}
