/*
 * Connects the shared ad adapter to the Flurry SDK. initAd checks the inherited permission set and
 * the Flurry entry in mConfigs, starts a Flurry session and its ad subsystem on mActivity, and
 * reports the outcome through adResult. The ifShow flag is set only after that start succeeds, and
 * it gates both showAd and releaseAd, so each does nothing unless initAd got that far. showAd
 * reads the adspace from the config that initAd stored, so initAd must run first.
 */
package com.garsario.adunion.ads;

import android.Manifest;
import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAgent;
import com.flurry.android.IListener;
import com.garsario.adunion.mix.JoyAdCfgElement;

import java.util.Map;

/**
 * FlurryAgent adapter
 * Activity：INTERNET，WRITE_EXTERNAL_STORAGE，ACCESS_NETWORK_STATE，READ_PHONE_STATE
 */
public class JoyAdFlurryAgent extends JoyAdAdapter implements IListener{

	private static final String TAG = "JoyAdFlurryAgent";
	private FlurryAgent mFlurryAgent;
	private final JoyAdType mLocalType = JoyAdType.flurryagent;
	private JoyAdCfgElement mCfg = null;
	private boolean mIsIniting = false;
	private boolean ifShow = false;

	/**
	 * Returns false only when a required permission is missing. Every other outcome, success or
	 * failure, returns true, and callers learn the real result from the adResult call made on each
	 * path.
	 */
	@Override
	public boolean initAd() {
		try {
			
			mIsIniting = true;
			
			// 检查权限
			if (!mPermissions.contains(Manifest.permission.INTERNET)
					|| !mPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					|| !mPermissions.contains(Manifest.permission.READ_PHONE_STATE)
					|| !mPermissions.contains(Manifest.permission.ACCESS_NETWORK_STATE))
			{
				Log.e(TAG,"FlurryAgent not support! \r\nDid you forgot to add permissions for FlurryAgent? " +
						"\r\nRequired permissions :" +
						"\r\n" + Manifest.permission.INTERNET +
						"\r\n" + Manifest.permission.READ_PHONE_STATE + "\r\n");
				
				adResult(mLocalType, JoyAdRcdType.init, false);
				
				return false;
			}

			// 读取对应id
			if (mConfigs.containsKey(mLocalType)) {
				mCfg = mConfigs.get(mLocalType);
				
				// An app id that is null, empty or only whitespace fails init without a log line.
				// If the SDK class is absent, Class.forName throws ClassNotFoundException, and the
				// catch block turns that into an init failure report.
				if ( mCfg != null && mCfg.getAppId() != null && !mCfg.getAppId().trim().equals(""))
				{
					// Check sdk
					if (Class.forName("com.flurry.android.FlurryAgent") == null) {
						Log.e(TAG, "FlurryAgent sdk not found!");

						adResult(mLocalType, JoyAdRcdType.init, false);
					}
					// 初始化apk
					else if (mActivity != null) {
						
						// The session must be open before initializeAds, and it stays open until
						// releaseAd calls onEndSession.
						FlurryAgent.onStartSession(mActivity, mCfg.getAppId());
						FlurryAgent.initializeAds(mActivity);
						
						ifShow = true;
						adResult(mLocalType, JoyAdRcdType.init, true);
						
					} else {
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
			Log.e(TAG, "JoyAdFlurryAgentinit exception!");

			adResult(mLocalType, JoyAdRcdType.init, false);
		}

		return true;
	}

	@Override
	public void releaseAd() {
		
		if(ifShow)
		{
			FlurryAgent.onEndSession(mActivity);
		}
	}

	@Override
	public void showAd() {
		
		if(ifShow)
		{
			// Each call adds another full-screen RelativeLayout over the activity's content to
			// receive the Flurry ad, so repeated calls stack new layers instead of reusing one.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
	        RelativeLayout bannerLayout = new RelativeLayout(mActivity);
	        bannerLayout.setLayoutParams(params);
	        mActivity.addContentView(bannerLayout, params);

	        FlurryAgent.getAd(mActivity,mCfg.getAdspace(), bannerLayout, FlurryAdSize.FULLSCREEN, 1000);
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
	public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
		return false;
	}

	@Override
	public void onAdClosed(String adSpace) {
		
	}

	@Override
	public void onApplicationExit(String adSpace) {
		
	}

	@Override
	public void onRenderFailed(String adSpace) {
		
	}

	@Override
	public void onReward(String adSpace, Map<String, String> rewards) {
		
	}

}
