/*
 * Adapts the shared ad adapter to Tapjoy. initAd checks permissions and requires a non-blank app
 * id and app key in the tapjoy config entry. It then opens the Tapjoy connection for mActivity and
 * reports success through adResult. The ifShow flag is set only on that success and gates showAd,
 * which calls showOffers on the shared Tapjoy connect instance. The TapjoyNotifier point
 * callbacks, releaseAd and resumeAd do nothing.
 */
package com.garsario.adunion.ads;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import com.garsario.adunion.mix.JoyAdCfgElement;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;

/**
 * Tapjoy adapter
 * Activity：INTERNET，ACCESS_NETWORK_STATE，READ_PHONE_STATE，WRITE_EXTERNAL_STORAGE
 */
public class JoyAdTapjoy extends JoyAdAdapter implements TapjoyNotifier{
	
	private static final String TAG = "JoyAdTapjoy";
	private final JoyAdType mLocalType = JoyAdType.tapjoy;
	private JoyAdCfgElement mCfg = null;
	private boolean ifShow = false;

	/**
	 * Returns false only when a permission is missing. All other outcomes return true, with the
	 * real result passed to adResult.
	 */
	@Override
	public boolean initAd() {
		
		try {

			// 检查权限
			if (!mPermissions.contains(Manifest.permission.INTERNET)
					|| !mPermissions.contains(Manifest.permission.ACCESS_NETWORK_STATE)
					|| !mPermissions.contains(Manifest.permission.READ_PHONE_STATE)
					|| !mPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Log.e(TAG,"TapJoy not support! " +
						"\r\nDid you forgot to add permissions for TapJoy? " +
						"\r\nRequired permissions :" +
						"\r\n" + Manifest.permission.INTERNET +
						"\r\n" + Manifest.permission.ACCESS_NETWORK_STATE + 
						"\r\n" + Manifest.permission.READ_PHONE_STATE + 
						"\r\n" + Manifest.permission.WRITE_EXTERNAL_STORAGE + "\r\n");
				
				adResult(mLocalType, JoyAdRcdType.init, false);

				return false;
			}

			// 读取appid，appkey
			if (mConfigs.containsKey(mLocalType)) {
				
				mCfg = mConfigs.get(mLocalType);
				
				// Either id or key that is null or blank fails init without a log line. A missing
				// SDK class makes Class.forName throw, which ends in the catch block's failure
				// report.
				if ( mCfg != null 
						&& mCfg.getAppId() != null && !mCfg.getAppId().trim().equals("")
						&& mCfg.getAppKey() != null && !mCfg.getAppKey().trim().equals("")) {
				
					// Check sdk
					if (Class.forName("com.tapjoy.TapjoyConnect") == null) {
						Log.e(TAG, "TapJoy SDK not found!");
						
						adResult(mLocalType, JoyAdRcdType.init, false);
					}

					else if (mActivity != null) {
						
						// Success is reported right after this call returns; nothing here waits on
						// a Tapjoy callback.
						TapjoyConnect.requestTapjoyConnect(mActivity,  mCfg.getAppId(),
								mCfg.getAppKey());					
						
						ifShow = true;
						
						adResult(mLocalType, JoyAdRcdType.init, true);
						
					}

					else {
						Log.e(TAG, "mActivity is null!");
						
						adResult(mLocalType, JoyAdRcdType.init, false);
					}
				} else {
					adResult(mLocalType, JoyAdRcdType.init, false);
				}

			} else {
				Log.e(TAG,"AppId and KeyId not found in default.properties. Please add.\r\n" );
				
				adResult(mLocalType, JoyAdRcdType.init, false);
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			
			Log.e(TAG, "TapJoy init exception!");
			
			adResult(mLocalType, JoyAdRcdType.init, false);
		}

		return true;
	}

	@Override
	public void releaseAd() {

	}

	@Override
	public void showAd() {

		if(ifShow)
		{
			// ifShow guarantees that requestTapjoyConnect was called before this instance is
			// fetched.
			TapjoyConnect.getTapjoyConnectInstance().showOffers();
		}
	}

	@Override
	public void resumeAd(Activity act) {

	}

	@Override
	public JoyAdType getTypeId() {
		return mLocalType;
	}

	@Override
	public void getUpdatePoints(String currencyName, int currencyAmount) {
		
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		
	}

}
