/*
 * Adapts the AdColony video SDK to JoyAdAdapter. initAd checks permissions and the adcolony config
 * entry, configures the SDK and sets ifShow, which gates showAd. The adapter itself is the
 * listener passed to each ad it shows, and when a video finishes it shows a toast on the shared
 * activity.
 */
package com.garsario.adunion.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.jirbo.adcolony.AdColonyVideoListener;
import com.garsario.adunion.mix.JoyAdCfgElement;

public class JoyAdAdcolony extends JoyAdAdapter implements AdColonyVideoListener
{
	private static final String TAG = "JoyAdAdcolony";
	
	private final JoyAdType mLocalType = JoyAdType.adcolony;
	private JoyAdCfgElement mCfg = null;
	/**
	 * Becomes true only after AdColony.configure returns; showAd does nothing until then.
	 */
	private boolean ifShow = false;

	/**
	 * Returns false only when a required permission is missing. Every other path, failures
	 * included, returns true, and the real outcome is reported through adResult.
	 */
	@Override
	public boolean initAd() 
	{
		try
		{
			// Check for internet and other permissions.
			if(!mPermissions.contains("android.permission.INTERNET")
				|| !mPermissions.contains("android.permission.ACCESS_NETWORK_STATE")
				|| !mPermissions.contains("android.permission.GET_TASKS")
				|| !mPermissions.contains("android.permission.WRITE_EXTERNAL_STORAGE"))
			{
				Log.e(TAG,"AdColony not support! \r\n" +
						"Did you forgot to add permissions for AdColony? \r\n" +
						"Required permissions :\r\n" +
						"android.permission.INTERNET\r\n" +
						"android.permission.ACCESS_NETWORK_STATE\r\n" +
						"android.permission.GET_TASKS\r\n" +
						"android.permission.WRITE_EXTERNAL_STORAGE\r\n");
				adResult(mLocalType, JoyAdRcdType.init, false);
				return false;
			}
			// Get config param.
			if(mConfigs.containsKey(mLocalType))
			{
				mCfg = mConfigs.get(mLocalType);
				// The app id and the zone id must both be non-null and not blank; a value of only
				// spaces trims to empty and fails.
				if(mCfg == null || mCfg.getAppId() == null || mCfg.getAppId().trim().equals("")
					|| mCfg.getZoneId() == null || mCfg.getZoneId().trim().equals(""))
				{
					adResult(mLocalType, JoyAdRcdType.init, false);
					return true;
				}
			}
			else
			{
				Log.e(TAG,"AppId or ZoneId not found in default.properties. Please add.\r\n");
				adResult(mLocalType, JoyAdRcdType.init, false);
				return true;
			}
			// Check for sdk.
			Class<?> mClass = Class.forName("com.jirbo.adcolony.AdColony");
			if(mClass == null)
			{
				Log.e(TAG,"AdColony sdk not found!");
				adResult(mLocalType, JoyAdRcdType.init, false);
			}
			else
			{
				if(mActivity != null)
				{
					AdColony.configure(mActivity, "1.0", mCfg.getAppId(), mCfg.getZoneId());
					ifShow = true;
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
			Log.e(TAG,"AdColony init exception!");
			adResult(mLocalType, JoyAdRcdType.init, false);
		}
		return true;
	}

	@Override
	public void releaseAd() 
	{
		// Do nothing.		
	}
	
	@Override
	public void showAd()
	{
		if(ifShow)
		{
			// A new ad object is made on each call, with this adapter as its listener.
			AdColonyVideoAd ad = new AdColonyVideoAd();
			ad.show(this);
		}
	}

	@Override
	public void resumeAd(Activity act) 
	{
		// Do nothing.		
	}

	@Override
	public JoyAdType getTypeId() 
	{
		return mLocalType;
	}

	@Override
	public void onAdColonyVideoFinished() 
	{
		Toast.makeText(mActivity, "Video Finished", Toast.LENGTH_SHORT).show();		
	}

	@Override
	public void onAdColonyVideoStarted() 
	{
		
	}
}
