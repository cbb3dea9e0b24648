/*
 * Adapts the Chartboost SDK. initAd checks permissions and the chartboost config entry, configures
 * the shared ChartBoost instance, installs a delegate and starts caching an interstitial. Unlike
 * the other adapters, its init result comes later: success when the SDK asks to display an
 * interstitial, failure when loading fails or a three-second timer ends, whichever comes first,
 * guarded by mIsIniting. The delegate is an inner class, so its callbacks can read and clear that
 * flag and call adResult. resumeAd, releaseAd and showAd act only once mChartBoost exists.
 */
package com.garsario.adunion.ads;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.chartboost.sdk.ChartBoost;
import com.chartboost.sdk.ChartBoostDelegate;
import com.garsario.adunion.mix.JoyAdCfgElement;

public class JoyAdChartboost extends JoyAdAdapter
{
	private static final String TAG = "JoyAdChartboost";

	private final JoyAdType mLocalType = JoyAdType.chartboost;
	/**
	 * Set during initAd; while it is null, the three lifecycle methods skip their work.
	 */
	private ChartBoost mChartBoost = null;
	private JoyAdChartboostDelegate mDelegate = null;
	private boolean mIsIniting = false;
	private JoyAdCfgElement mCfg = null;
	
	@Override
	public JoyAdType getTypeId() 
	{
		return mLocalType;
	}

	/**
	 * Returns false only when a permission is missing; the real result may arrive later through
	 * callbacks, so the return value says nothing about success.
	 */
	@Override
	public boolean initAd() 
	{
		try
		{
			// mIsIniting marks the init result as pending. The timer, the load-failure callback,
			// the display callback and an init exception each clear it before reporting, so only
			// the first of them reports.
			mIsIniting = true;
			// Check for internet and other permissions.
			if(!mPermissions.contains("android.permission.INTERNET")
				|| !mPermissions.contains("android.permission.WRITE_EXTERNAL_STORAGE"))
			{
				Log.e(TAG,"Chartboost not support! \r\n" +
						"Did you forgot to add permissions for Chartboost? \r\n" +
						"Required permissions :\r\n" +
						"android.permission.INTERNET\r\n" +
						"android.permission.WRITE_EXTERNAL_STORAGE\r\n");
				adResult(mLocalType, JoyAdRcdType.init, false);
				return false;
			}
			// Get config param.
			if(mConfigs.containsKey(mLocalType))
			{
				mCfg = mConfigs.get(mLocalType);
				// Only the app id and the signature are checked; the app key that loadCfgFromPro
				// stores is not used here.
				if(mCfg == null || mCfg.getAppId() == null || mCfg.getAppId().trim().equals("")
					|| mCfg.getAppSignature() == null || mCfg.getAppSignature().trim().equals("")) 
				{
					Log.e(TAG,"App id or app key empty!\r\n" +
							  "Did you forgot to config appid ?\r\n");	
					adResult(mLocalType, JoyAdRcdType.init, false);
					return true;
				}	
			}
			else
			{
				Log.e(TAG,"No app config param!\r\n");
				adResult(mLocalType, JoyAdRcdType.init, false);
				return true;
			}
			// Check for sdk.
			Class<?> mClass = Class.forName("com.chartboost.sdk.ChartBoost");
			if(mClass == null)
			{
				Log.e(TAG,"Chartboost sdk not found!");
				adResult(mLocalType, JoyAdRcdType.init, false);
			}
			else
			{
				if(mActivity != null)
				{
					// resumeAd later calls the same factory with the resumed activity.
					mChartBoost = ChartBoost.getSharedChartBoost(mActivity);
					if(mChartBoost != null)
					{
						mChartBoost.setAppId(mCfg.getAppId());
						mChartBoost.setAppSignature(mCfg.getAppSignature());
						mChartBoost.install();
						// Setting the delegate before cacheInterstitial lets the load outcome of
						// this first request reach the init callbacks below.
						mDelegate = new JoyAdChartboostDelegate();
						mChartBoost.setDelegate(mDelegate);
						mChartBoost.cacheInterstitial();
						// Report init failure if no interstitial callback arrives within 3 seconds.
						new CountDownTimer(3000, 1000) 
						{	
							@Override
							public void onTick(long millisUntilFinished) 
							{
								// Loading wait.							
							}	
							@Override
							public void onFinish() 
							{
								// Reached with the flag still set only if no callback cleared it
								// within 3000 ms. For example, a load that succeeds after 4 s has
								// already been reported as failed, and its later display is not
								// reported as init.
								if(mIsIniting)
								{
									mIsIniting = false;
									adResult(mLocalType, JoyAdRcdType.init, false);
								}
							}
						}.start();
					}
					else
					{
						Log.e(TAG,"Create chartboost instance failed!");
						adResult(mLocalType, JoyAdRcdType.init, false);
					}
				}
				else
				{
					Log.e(TAG,"Activity null !");
					adResult(mLocalType, JoyAdRcdType.init, false);
				}
			}
		}
		catch(Exception ex)
		{
			Log.e(TAG,"JoyAdChartboost init exception!");
			ex.printStackTrace();
			// Guarded so that a result already reported by a callback is not reported again.
			if(mIsIniting)
			{
				mIsIniting = false;
				adResult(mLocalType, JoyAdRcdType.init, false);
			}
		}
		return true;
	}

	@Override
	public void resumeAd(Activity act) 
	{
		// The returned instance is not stored, so mChartBoost keeps the one created in initAd.
		if(mChartBoost != null)
			ChartBoost.getSharedChartBoost(act);
	}

	@Override
	public void releaseAd()
	{
		// Only the cache is cleared; mChartBoost and the delegate stay set, so showAd still calls
		// into the SDK after release.
		if(mChartBoost != null)
			mChartBoost.clearCache();
	}

	@Override
	public void showAd()
	{
		if(mChartBoost != null)
			mChartBoost.showInterstitial();
	}
	
	/**
	 * Most overrides only call super; only the load-failure and display callbacks for
	 * interstitials take part in reporting init.
	 */
	private class JoyAdChartboostDelegate extends ChartBoostDelegate
	{
		@Override
		public void didClickInterstitial(View interstitialView) 
		{
			super.didClickInterstitial(interstitialView);
		}
		@Override
		public void didClickMoreApps(View moreAppsView) 
		{
			super.didClickMoreApps(moreAppsView);
		}
		@Override
		public void didCloseInterstitial(View interstitialView) 
		{
			super.didCloseInterstitial(interstitialView);
		}
		@Override
		public void didCloseMoreApps(View moreAppsView) 
		{
			super.didCloseMoreApps(moreAppsView);
		}
		@Override
		public void didDismissInterstitial(View interstitialView) 
		{
			super.didDismissInterstitial(interstitialView);
		}
		@Override
		public void didDismissMoreApps(View moreAppsView) 
		{
			super.didDismissMoreApps(moreAppsView);
		}
		@Override
		public void didFailToLoadInterstitial() 
		{
			super.didFailToLoadInterstitial();
			// A load failure while init is pending ends it as failed; after that, only the toast
			// is shown.
			if(mIsIniting)
			{
				mIsIniting = false;
				adResult(mLocalType, JoyAdRcdType.init, false);
			}
			Toast.makeText(mActivity, "Interstitial Load Failed", Toast.LENGTH_SHORT).show();			
		}
		@Override
		public void didFailToLoadMoreApps() 
		{
			super.didFailToLoadMoreApps();
		}
		@Override
		public boolean shouldDisplayInterstitial(View interstitialView) 
		{
			super.shouldDisplayInterstitial(interstitialView);
			// The first display request while init is pending counts as init success; later
			// displays, such as those from showAd, are not reported.
			if(mIsIniting)
			{
				mIsIniting = false;
				adResult(mLocalType, JoyAdRcdType.init, true);
			}
			// The base class's answer above is discarded, so display is always allowed.
			return true;
		}
		@Override
		public boolean shouldDisplayLoadingViewForMoreApps() 
		{
			return super.shouldDisplayLoadingViewForMoreApps();
		}
		@Override
		public boolean shouldDisplayMoreApps(View moreAppsView) 
		{
			return super.shouldDisplayMoreApps(moreAppsView);
		}
		@Override
		public boolean shouldRequestInterstitial() 
		{
			super.shouldRequestInterstitial();
			// As with display, the base answer is ignored and interstitial requests are always
			// allowed.
			return true;
		}
		@Override
		public boolean shouldRequestMoreApps() 
		{
			return super.shouldRequestMoreApps();
		}
	}
}
