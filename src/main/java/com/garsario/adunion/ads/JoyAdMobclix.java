/*
 * Adapts the shared ad adapter to Mobclix full-screen ads. initAd reads the application id from
 * manifest meta-data rather than from mConfigs, creates a MobclixFullScreenAdView, registers this
 * object as its listener and requests an ad. Success is not reported during init; onFinishLoad or
 * onFailedLoad reports it later, whichever fires first while mIsIniting is set. showAd displays
 * the requested ad and releaseAd detaches the listener, and both log when the view was never
 * created.
 */
package com.garsario.adunion.ads;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.garsario.adunion.mix.JoyAdCfgElement;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;

/**
 * Mobclix adapter 
 * Meta-data：com.mobclix.APPLICATION_ID
 * Activity：INTERNET，WRITE_EXTERNAL_STORAGE，ACCESS_NETWORK_STATE，READ_PHONE_STATE
 */
public class JoyAdMobclix extends JoyAdAdapter implements MobclixFullScreenAdViewListener {
	private static final String TAG = "JoyAdMobclix";
	
	private MobclixFullScreenAdView mMobclix = null;
	private final JoyAdType mLocalType = JoyAdType.mobclix;
	private JoyAdCfgElement mCfg = null;
	/**
	 * True from the start of initAd until the first load callback clears it.
	 */
	private boolean mIsIniting = false;
	
	@Override
	public JoyAdType getTypeId() {
		return mLocalType;
	}
	
	/**
	 * Returns false only for missing permissions. Otherwise it returns true, with the outcome
	 * reported here on failure or later by the load callbacks.
	 */
	@Override
	public boolean initAd() {
		
		try
		{
			mIsIniting = true;
			
			// 检查权限
			if (!mPermissions.contains(Manifest.permission.INTERNET)
					|| !mPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					|| !mPermissions.contains(Manifest.permission.READ_PHONE_STATE)
					|| !mPermissions.contains(Manifest.permission.ACCESS_NETWORK_STATE))
			{
				Log.e(TAG,"Mobclix not support! \r\nDid you forgot to add permissions for Mobclix? " +
						"\r\nRequired permissions :" +
						"\r\n" + Manifest.permission.INTERNET +
						"\r\n" + Manifest.permission.READ_PHONE_STATE + "\r\n");
				
				adResult(mLocalType, JoyAdRcdType.init, false);
				
				return false;
			}
			
			ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
			// If the meta-data bundle or the key is absent, the lookup or toString throws, and the
			// catch block reports init failure. A missing SDK class likewise makes Class.forName
			// throw and ends in that same catch block.
			String _appId = ai.metaData.get("com.mobclix.APPLICATION_ID").toString();
			
			// 检查id参数
			if ( _appId != null && !_appId.trim().equals("") )
			{
				// 检查sdk是否存在
				if ( Class.forName("com.mobclix.android.sdk.MobclixFullScreenAdView") == null )
				{
					Log.e(TAG, "mobclix sdk not found!");
					
					adResult(mLocalType, JoyAdRcdType.init, false);
				}
				else if (mActivity != null ) {
					
					mMobclix = new MobclixFullScreenAdView(mActivity);
					mMobclix.addMobclixAdViewListener(this);
					
					// 判断是否获取成功
					if ( mMobclix != null )
					{					
						// No success is reported here; the result arrives through onFinishLoad or
						// onFailedLoad.
						mMobclix.requestAd();
					} else {
						adResult(mLocalType, JoyAdRcdType.init, false);
					}
				} else {
					Log.e(TAG, "Activity null!");
					
					adResult(mLocalType, JoyAdRcdType.init, false);
				}
			}
			else
			{
				Log.e(TAG, "ApplicationId not found in Manifest. Please add.\r\n");
				
				adResult(mLocalType, JoyAdRcdType.init, false);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG,"JoyAdMobclix init exception!");
			
			adResult(mLocalType, JoyAdRcdType.init, false);
		}
		
		return true;
	}

	@Override
	public void resumeAd(Activity act) {
	}
	
	@Override
	public void releaseAd() {
		
		if ( mMobclix != null )
			mMobclix.removeMobclixAdViewListener(this);
		else
			Log.e(TAG, "mMobclix == NULL");
	}
	
	@Override
	public void showAd() {
		
		if (mMobclix != null) {
			mMobclix.displayRequestedAd();
		} else {
			Log.e(TAG, "mMobclix == NULL");
		}
	}

	@Override
	public String keywords() {
		return null;
	}

	@Override
	public void onDismissAd(MobclixFullScreenAdView arg0) {
	}

	@Override
	public void onFailedLoad(MobclixFullScreenAdView arg0, int arg1) {
		
		// Clearing the flag before reporting means only the first load outcome after init is
		// reported, and later loads report nothing.
		if ( mIsIniting )
		{
			mIsIniting = false;
			
			adResult(mLocalType, JoyAdRcdType.init, false);
		}
	}

	@Override
	public void onFinishLoad(MobclixFullScreenAdView arg0) {
		
		if ( mIsIniting )
		{
			mIsIniting = false;
			
			adResult(mLocalType, JoyAdRcdType.init, true);
		}
	}

	@Override
	public void onPresentAd(MobclixFullScreenAdView arg0) {
	}

	@Override
	public String query() {
		return null;
	}
}
