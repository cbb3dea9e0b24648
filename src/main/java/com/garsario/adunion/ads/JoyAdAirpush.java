/*
 * Adapts the Airpush SDK. After checking permissions, initAd reads the app id and API key from the
 * manifest meta-data instead of the shared config map, then creates an Airpush instance on the
 * shared activity. showAd opens the app wall through that instance; resume and release do nothing.
 */
package com.garsario.adunion.ads;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.airpush.android.Airpush;
import com.garsario.adunion.mix.JoyAdCfgElement;

public class JoyAdAirpush extends JoyAdAdapter
{
	private static final String TAG = "JoyAdAirpush";
	
	private final JoyAdType mLocalType = JoyAdType.airpush;
	private JoyAdCfgElement mCfg = null;
	/**
	 * Assigned only when init succeeds; showAd uses it directly, so showAd must follow a
	 * successful initAd.
	 */
	private Airpush mAirpush;

	/**
	 * Returns false only when a permission is missing; other outcomes return true and are reported
	 * through adResult.
	 */
	@Override
	public boolean initAd() 
	{
		try
		{
			// Check for internet and other permissions.
			if(!mPermissions.contains("android.permission.INTERNET")
				|| !mPermissions.contains("android.permission.ACCESS_NETWORK_STATE")
				|| !mPermissions.contains("android.permission.READ_PHONE_STATE"))
			{
				Log.e(TAG,"Airpush not support! \r\n" +
						"Did you forgot to add permissions for Airpush? \r\n" +
						"Required permissions :\r\n" +
						"android.permission.INTERNET\r\n" +
						"android.permission.ACCESS_NETWORK_STATE\r\n" +
						"android.permission.READ_PHONE_STATE\r\n");
				adResult(mLocalType, JoyAdRcdType.init, false);
				return false;
			}
			// For Airpush, config in AndroidManifest.xml
			ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
		    Bundle bundle = ai.metaData;
		    // A null bundle or a missing key makes get return null, so toString throws and the
		    // catch reports failure; the check below handles only values that are present but
		    // blank.
		    String _appId = bundle.get ("com.airpush.android.APPID").toString();
		    String _appKey = bundle.get ("com.airpush.android.APIKEY").toString();
			// Check config param.
		    if(_appId == null || _appId.trim().equals("") 
		    		|| _appKey == null || _appKey.trim().equals(""))
			{
				Log.e(TAG,"AppId or ApiKey not found in Manifest. Please add.\r\n");
				adResult(mLocalType, JoyAdRcdType.init, false);
				return true;
			}
			// Check for sdk
			Class<?> mClass = Class.forName("com.airpush.android.Airpush");
			if(mClass == null)
			{
				Log.e(TAG,"Airpush sdk not found!");
				adResult(mLocalType, JoyAdRcdType.init, false);
			}
			else
			{
				if(mActivity != null)
				{
					mAirpush = new Airpush(mActivity);
					adResult(mLocalType, JoyAdRcdType.init, true);
				}
				else
				{
					Log.e(TAG,"Activity null!");
					adResult(mLocalType, JoyAdRcdType.init, false);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Log.e(TAG,"Airpush init exception!");
			adResult(mLocalType, JoyAdRcdType.init, false);
		}
		return true;
	}

	@Override
	public void resumeAd(Activity act) 
	{
		// Do nothing
	}

	@Override
	public void releaseAd() 
	{
		// Do nothing
	}

	@Override
	public void showAd() 
	{
		mAirpush.startAppWall();
	}

	@Override
	public JoyAdType getTypeId() 
	{
		return mLocalType;
	}

}
