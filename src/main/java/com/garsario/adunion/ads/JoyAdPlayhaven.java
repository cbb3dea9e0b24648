/*
 * Adapts the shared ad adapter to PlayHaven. initAd checks permissions, requires both a token and
 * a secret in the playhaven config entry, and copies them into the static PHConfig fields. The
 * ifShow flag is set only on that success and gates showAd, which sends a content request for the
 * "pause_game" placement. resumeAd registers the PlayHaven session for an activity, and releaseAd
 * unregisters it.
 */
package com.garsario.adunion.ads;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import com.garsario.adunion.mix.JoyAdCfgElement;
import com.playhaven.src.common.PHConfig;
import com.playhaven.src.common.PHSession;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;

/**
 * Playhaven adapter
 * Activity: INTERNET，ACCESS_NETWORK_STATE，READ_PHONE_STATE，WRITE_EXTERNAL_STORAGE
 */
public class JoyAdPlayhaven extends JoyAdAdapter {

	private static final String TAG = "JoyAdPlayhaven";
	
	private static PHSession mSession = null;

	private final JoyAdType mLocalType = JoyAdType.playhaven;

	private JoyAdCfgElement mCfg = null;
	
	private boolean ifShow = false;

	/**
	 * Returns false only for missing permissions. Other failures return true after reporting
	 * through adResult.
	 */
	@Override
	public boolean initAd() {
		
		try {

			// 检查权限
			if (!mPermissions.contains(Manifest.permission.INTERNET)
					|| !mPermissions.contains(Manifest.permission.ACCESS_NETWORK_STATE)
					|| !mPermissions.contains(Manifest.permission.READ_PHONE_STATE)
					|| !mPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Log.e(TAG,"PlayHaven not support! " +
						"\r\nDid you forgot to add permissions for PlayHaven? " +
						"\r\nRequired permissions :" +
						"\r\n" + Manifest.permission.INTERNET +
						"\r\n" + Manifest.permission.ACCESS_NETWORK_STATE + 
						"\r\n" + Manifest.permission.READ_PHONE_STATE + 
						"\r\n" + Manifest.permission.WRITE_EXTERNAL_STORAGE + "\r\n");
				
				adResult(mLocalType, JoyAdRcdType.init, false);

				return false;
			}

			// 读取token，secret
			if (mConfigs.containsKey(mLocalType)) {
				
				mCfg = mConfigs.get(mLocalType);
				
				// Both values must be non-blank, and a missing one fails init without a log line.
				// A missing SDK class makes Class.forName throw, which ends in the catch block's
				// failure report.
				if ( mCfg != null 
						&& mCfg.getAppToken() != null && !mCfg.getAppToken().trim().equals("")
						&& mCfg.getAppSecret() != null && !mCfg.getAppSecret().trim().equals("")) {
				
					// Check sdk
					if (Class.forName("com.playhaven.src.publishersdk.content.PHPublisherContentRequest") == null) {
						Log.e(TAG, "PlayHaven sdk not found!");
						
						adResult(mLocalType, JoyAdRcdType.init, false);
					}

					else if (mActivity != null) {
						
						// These are static fields, so they apply to the whole process, and the
						// last adapter instance to initialize sets them.
						PHConfig.token = mCfg.getAppToken();
						PHConfig.secret = mCfg.getAppSecret();
						
						ifShow = true;
						
						adResult(mLocalType, JoyAdRcdType.init, true);
					}

					else {
						Log.e(TAG, "Activity null!");

						adResult(mLocalType, JoyAdRcdType.init, false);
					}
				} else {
					adResult(mLocalType, JoyAdRcdType.init, false);
				}

			} else {
				Log.e(TAG,"AppId or ApiKey not found in default.properties. Please add.\r\n");
				
				adResult(mLocalType, JoyAdRcdType.init, false);
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			
			Log.e(TAG, "PlayHaven init exception!");

			adResult(mLocalType, JoyAdRcdType.init, false);
		}

		return true;
	}

	@Override
	public void releaseAd() {
		
		if (mActivity != null) {
			// This unregisters mActivity, while resumeAd registers whatever activity it is given.
			// The two match only when callers pass mActivity to resumeAd.
			PHSession.unregister(mActivity);
		}
	}

	@Override
	public void showAd() {
		
		if(ifShow)
		{
			PHPublisherContentRequest request = new PHPublisherContentRequest(mActivity,"pause_game" );
	        request.send();
		}
	}

	@Override
	public void resumeAd(Activity act) {
		PHSession.register(act);
	}

	@Override
	public JoyAdType getTypeId() {
		return mLocalType;
	}

}
