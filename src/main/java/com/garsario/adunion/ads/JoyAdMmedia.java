/*
 * Adapts the shared ad adapter to Millennial Media. initAd validates the permissions and the
 * millennialmedia config entry, builds an MMAdView for mActivity with the trimmed app id, starts a
 * fetch and reports success through adResult. showAd later displays whatever that view fetched,
 * and does nothing if init never built it. The MMAdListener callbacks for caching and failure
 * report through JoyAdRspHandler.checkAdSupport while mInitilizing is set.
 */
package com.garsario.adunion.ads;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import com.garsario.adunion.mix.JoyAdCfgElement;
import com.garsario.adunion.mix.JoyAdRspHandler;
import com.millennialmedia.android.MMAdView;

/**
 * Millennial adapter
 * Activity：INTERNET，WRITE_EXTERNAL_STORAGE，ACCESS_NETWORK_STATE，READ_PHONE_STATE
 */
public class JoyAdMmedia extends JoyAdAdapter implements MMAdView.MMAdListener {

	private static final String TAG = "JoyAdMmedia";

	private MMAdView mMmAdView = null;

	private final JoyAdType mLocalType = JoyAdType.millennialmedia;
	
	private boolean mInitilizing = false;
	
	private JoyAdCfgElement mCfg = null;

	@Override
	public JoyAdType getTypeId() {
		return mLocalType;
	}

	/**
	 * Returns false only when a permission is missing. Other paths return true and report the real
	 * outcome through adResult or JoyAdRspHandler.
	 */
	@Override
	public boolean initAd() {

		try {
			
			mInitilizing = true;

			// 检查权限
			if (!mPermissions.contains(Manifest.permission.INTERNET)
					|| !mPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					|| !mPermissions.contains(Manifest.permission.READ_PHONE_STATE)
					|| !mPermissions.contains(Manifest.permission.ACCESS_NETWORK_STATE)) {
				Log.e(TAG,"Millennialmedia not support! \r\nDid you forgot to add permissions for Millennialmedia? " +
						"\r\nRequired permissions :" +
						"\r\n" + Manifest.permission.INTERNET +
						"\r\n" + Manifest.permission.WRITE_EXTERNAL_STORAGE + 
						"\r\n" + Manifest.permission.READ_PHONE_STATE +
						"\r\n" + Manifest.permission.ACCESS_NETWORK_STATE + "\r\n");

				adResult(mLocalType, JoyAdRcdType.init, false);

				return false;
			}

			// 读取appid
			if (mConfigs.containsKey(mLocalType)) {
				
				// A null, empty or whitespace-only app id fails init just below. A missing SDK
				// class makes Class.forName throw, so that case reaches the catch block and its
				// failure report.
				mCfg = mConfigs.get(mLocalType);
				
				if ( mCfg != null && mCfg.getAppId() != null && !mCfg.getAppId().trim().equals("")) {
				
					// Check sdk
					if (Class.forName("com.millennialmedia.android.MMAdView") == null) {
						Log.e(TAG, "MMAdView sdk not found!");
						
						JoyAdRspHandler.checkAdSupport(mLocalType, false);
					}

					else if (mActivity != null) {

						mMmAdView = new MMAdView(mActivity, mCfg.getAppId().trim(),
								"MMFullScreenAdTransition", true, null);
						// The view id is the app id parsed as an int. Non-numeric or untrimmed
						// ids, such as "12a" or " 123", throw NumberFormatException and end in the
						// catch block's failure report.
						mMmAdView.setId(Integer.parseInt(mCfg.getAppId()));

						// 检查是否获取成功
						if (mMmAdView != null) {
							mMmAdView.fetch();
							
							// Success is reported as soon as the fetch starts, before any caching
							// callback arrives.
							adResult(mLocalType, JoyAdRcdType.init, true);
						} else {
							Log.e(TAG, "Activity null!");

							adResult(mLocalType, JoyAdRcdType.init, false);
						}
					} else {
						Log.e(TAG, "App id or app key empty!" +
								"\r\nDid you forgot to config appid ?\r\n");
						
						adResult(mLocalType, JoyAdRcdType.init, false);
					}
				} else {
					Log.e(TAG, "No app config param!\r\n");

					adResult(mLocalType, JoyAdRcdType.init, false);
				}

			} else {
				Log.e(TAG, "JoyAdMmedia init exception!");
				
				adResult(mLocalType, JoyAdRcdType.init, false);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			
			adResult(mLocalType, JoyAdRcdType.init, false);
		}

		return true;
	}

	@Override
	public void resumeAd(Activity act) {

	}

	@Override
	public void releaseAd() {
	}

	@Override
	public void showAd() {
		if (mMmAdView != null) {
			mMmAdView.display();
		}
	}

	@Override
	public void MMAdCachingCompleted(MMAdView arg0, boolean arg1) {
		
		// Once initAd has run, this flag stays true, so every caching completion reports support,
		// not just the first one.
		if ( mInitilizing )
		{
			JoyAdRspHandler.checkAdSupport(mLocalType, true);
		}
	}

	@Override
	public void MMAdClickedToOverlay(MMAdView arg0) {

	}

	@Override
	public void MMAdFailed(MMAdView arg0) {

		if ( mInitilizing )
		{
			JoyAdRspHandler.checkAdSupport(mLocalType, false);
		}
	}

	@Override
	public void MMAdOverlayLaunched(MMAdView arg0) {
	}

	@Override
	public void MMAdRequestIsCaching(MMAdView arg0) {

	}

	@Override
	public void MMAdReturned(MMAdView arg0) {

	}

}
