/*
 * Sets up a chain of ad adapters one after another on a background looper thread, then shows ads
 * by placement name. initAd starts the thread, registers an observer with JoyAdRspHandler and, if
 * a network is connected, posts loading of the config and the first adapter. Each onAdSupport
 * callback records the result and calls adInitStateSwitch for the next adapter until mAdType is
 * maxtype, which marks init complete. A showAd call made before that only stores its placement,
 * which is shown once init completes. destroyAd releases the adapters and config, removes the
 * observer and stops the looper.
 */
package com.garsario.adunion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garsario.adunion.ads.JoyAdAdapter;
import com.garsario.adunion.ads.JoyAdAdapter.JoyAdType;
import com.garsario.adunion.ads.JoyAdAdcolony;
import com.garsario.adunion.ads.JoyAdAirpush;
import com.garsario.adunion.ads.JoyAdChartboost;
import com.garsario.adunion.ads.JoyAdFlurryAgent;
import com.garsario.adunion.ads.JoyAdMmedia;
import com.garsario.adunion.ads.JoyAdMobclix;
import com.garsario.adunion.ads.JoyAdPlayhaven;
import com.garsario.adunion.mix.JoyAdObserver;
import com.garsario.adunion.mix.JoyAdRspHandler;
import com.garsario.adunion.mix.JoyAdSupportContainter;

public class JoyAd extends JoyAdInitilizer {

	@Override
	public void initAd(Activity activity) {
		try {
			mActivity = activity;
			// mHandler is assigned on a separate looper thread; wait until it is there, so the post
			// below is not skipped.
			if (mHandler == null) {
				new LooperThread().start();
				// Interruptions during sleep are swallowed; the loop ends only once LooperThread
				// has set mHandler.
				try {
					while (mHandler == null) Thread.sleep(10);
				} catch (Exception e) { }
			}
			
			JoyAdObserver observer =  new JoyAdInitObserver(mActivity, mHandler);
			JoyAdRspHandler.regObserver(observer);

			// With no connection the observer stays registered but no adapter is started here, so
			// showAd calls are only queued.
			if (IsNetworkAvaliable()) {
				if (mHandler != null) mHandler.post(new Runnable() {
					public void run() {
						JoyAdAdapter.loadCfg(mActivity);
						adInitStateSwitch();
					}
				});
			} else {
				Log.e(TAG, "Network not avaliable!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	@Override
    public void showAd(String adPoint) {
    	
    	try {
			// A placement ending in gamedetail skips the adapters and opens a market details URI
			// for this app's package with request code 1, even before init completes.
			if (adPoint.trim().endsWith("gamedetail") && mActivity != null) {
				Uri uri = Uri.parse("market://details?id="+mActivity.getPackageName());
		    	Intent it = new Intent(Intent.ACTION_VIEW, uri);
		    	mActivity.startActivityForResult(it, 1);
			} else if (mIsInitCompleted) {
				mAd = JoyAdSupportContainter.getInstance().getSupport(adPoint);
				if (mAd != null) {
					Log.i(TAG, "Show " + mAd.toString());
					mAd.showAd();
				}
			} else {
				// Only the latest pending placement is kept; an earlier queued one is overwritten.
				mCurrentAdPoint = adPoint;
				mHasShowTask = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	@Override
	public void resumeAd(Activity activity) {
		try {
			if (mIsInitCompleted) {
				JoyAdSupportContainter.getInstance().resumeAd(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void destroyAd() {
		try {
			if (mIsInitCompleted) {
				JoyAdSupportContainter.getInstance().releaseAd();
			}
			JoyAdAdapter.releaseCfg();
			JoyAdRspHandler.unregObserver();
			// The looper thread ends here; a later initAd starts a new one.
			if (mHandler != null) mHandler.getLooper().quit();
			mHandler = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	Activity mActivity;
    JoyAdInitObserver mInitObserver = null;
    JoyAdAdapter mAd = null;
	/**
	 * It is volatile so that the busy-wait in initAd sees the value written by LooperThread.
	 */
	volatile Handler mHandler = null;
    private static final String TAG = "JoyAd";
    
    private class JoyAdInitObserver extends JoyAdObserver {
		public JoyAdInitObserver(Activity act, Handler handler) {
			super(act, handler);
		}
		
		@Override
		public void onAdSupport(JoyAdType type, boolean isSupport) {
			if (isSupport) {
				// mAd is the adapter created by the latest adInitStateSwitch, and the container
				// stores it under the reported type.
				JoyAdSupportContainter.getInstance().addSupport(type, mAd);
				Log.e(TAG, "init ad ok, type :" + type );
			} else {
				Log.e(TAG, "init ad failed, type :" + type );
			}
			// Each callback advances the chain by one step; reaching maxtype ends it and replays
			// any queued showAd.
			if (JoyAdType.maxtype != mAdType) {
				adInitStateSwitch();
			} else {
				mIsInitCompleted = true;
				if (mHasShowTask) {
					showAd(mCurrentAdPoint);
				}
			}
		}
	}
    
	JoyAdType mAdType = JoyAdType.none;
	boolean mIsInitCompleted = false;
	boolean mHasShowTask = false;
	String mCurrentAdPoint = null;
	
	/**
	 * Maps the type just tried to the next adapter to create. When none follows, or an adapter
	 * throws, the type becomes maxtype and checkAdSupport reports it as unsupported.
	 */
	private void adInitStateSwitch() {
		try {
			switch (mAdType) {
			case none:
				mAd = new JoyAdAirpush();
				break;
			case airpush:
				mAd = new JoyAdChartboost();
				break;
			case chartboost:
				mAd = new JoyAdMobclix();
				break;
			case mobclix:
				mAd = new JoyAdMmedia();
				break;
			case millennialmedia:
				mAd = new JoyAdFlurryAgent();
				break;
			case flurryagent:
				mAd = new JoyAdPlayhaven();
				break;
			case playhaven:
				mAd = new JoyAdAdcolony();
				break;
			case adcolony:
				mAd = null;
				mIsInitCompleted = false;
				break;
			case maxtype:
			default:
				mAd = null;
				mIsInitCompleted = false;
				break;
			}
		
			if (mAd != null) {
				// mAdType becomes the adapter's own type id, which the next switch call uses to
				// pick what follows.
				mAdType = mAd.getTypeId();
				mAd.initAd();
			} else {
				mAdType = JoyAdType.maxtype;
				JoyAdRspHandler.checkAdSupport(mAdType, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mAdType = JoyAdType.maxtype;
			JoyAdRspHandler.checkAdSupport(mAdType, false);
		}
	}
	
	private boolean IsNetworkAvaliable() {
		boolean retResult = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);  
			if (connectivity != null) {  
				NetworkInfo info = connectivity.getActiveNetworkInfo();  
				if (info != null) {
					if (info.isConnected()) {
						// Requires both isConnected and state CONNECTED; any exception, such as a
						// missing permission, leaves the result false.
						if (info.getState() == NetworkInfo.State.CONNECTED) {
							retResult = true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, 
					"Get network state exception! \r\n" +
					"Did you forgot to add \r\n" +
					"android.permission.ACCESS_NETWORK_STATE in AndroidManifest.xml？\r\n");
		}
		return retResult;
	}
	
	class LooperThread extends Thread {

	    @Override
	    public void run() {

	    	Looper.prepare();

	    	// new Handler() binds to this thread's looper, so posted Runnables run on this thread
	    	// and not on the caller's.
	    	mHandler = new Handler();

	        Looper.loop();
	    }
	}
}
