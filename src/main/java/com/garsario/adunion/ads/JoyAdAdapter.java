/*
 * Base for the ad-network adapters. Static setup loads the app's requested permissions, a priority
 * preference and per-network config values, and each subclass reads that shared state in initAd.
 * loadCfg must run before any subclass initAd, because it sets mActivity, fills mPermissions and
 * mConfigs, and stores the package name that recordAd needs. Every init or show outcome goes
 * through adResult, which passes init results to JoyAdRspHandler.checkAdSupport and then appends a
 * record through JoyAdRecord. All of this state is static, so every adapter instance shares one
 * activity, one permission list and one config map.
 */
package com.garsario.adunion.ads;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.garsario.adunion.mix.JoyAdCfgElement;
import com.garsario.adunion.mix.JoyAdPriorityPref;
import com.garsario.adunion.mix.JoyAdProperty;
import com.garsario.adunion.mix.JoyAdRecord;
import com.garsario.adunion.mix.JoyAdRspHandler;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class JoyAdAdapter 
{
	private static final String TAG = "JoyAdAdapter";
	
	/**
	 * The toString of each constant is the prefix of its property keys and the second field of
	 * each record, so renaming a constant changes both.
	 */
	public enum JoyAdType
	{
		none,
		airpush,
		chartboost,
		mobclix,
		millennialmedia,
		flurryagent,
		playhaven,
		adcolony,
		tapjoy,
		maxtype
	}
	
	/**
	 * Tells which phase an outcome belongs to; adResult routes on it, and its name becomes the
	 * third record field.
	 */
	protected enum JoyAdRcdType
	{
		init,
		show
	}
	
	public abstract JoyAdType getTypeId();
	public abstract boolean initAd();
	public abstract void releaseAd();
	public abstract void resumeAd(Activity activity);
	public abstract void showAd();
	
	/**
	 * Set only by loadPermissionActivitys; while it is null, recordAd drops every record.
	 */
	private static String mPackageName = null;
	/**
	 * Filled by loadCfgFromPro for six networks only; airpush and mobclix get no entry here.
	 */
	protected static HashMap<JoyAdType,JoyAdCfgElement> mConfigs = 
			new HashMap<JoyAdType,JoyAdCfgElement>();
	/**
	 * Appended to on each loadCfg call and never cleared; adapters only test membership with
	 * contains.
	 */
	protected static ArrayList<String> mPermissions = new ArrayList<String>();
	protected static Activity mActivity = null;
	
	/**
	 * loadPermissionActivitys and loadCfgFromPro catch their own exceptions, but anything thrown
	 * by the priority load skips the property load and lands in the outer catch.
	 */
	public static void loadCfg(Activity hAct)
	{
		// Stored before the helpers run, because loadPermissionActivitys reads mActivity for the
		// package name.
		mActivity = hAct;
		try
		{
			loadPermissionActivitys(hAct);
	    	if(loadPriorityCfg(mActivity))
	    		Log.e(TAG,"Load priority data.");
	    	else
	    		Log.e(TAG,"Load priority data failed.");
	    	// Load config from default.properties.
	    	if(loadCfgFromPro(mActivity))
	    		Log.e(TAG, "Load config param from local file.");
	    	else
	    		Log.e(TAG, "Failed to load config param .");
		} 
		catch(Exception ex)
		{
			Log.e(TAG,"Load config failed!");
		}
	}
	
	/**
	 * Builds one element per network from keys made of the type name plus a suffix, for example
	 * chartboost plus _appid gives chartboost_appid. Entries are put whatever the lookups return,
	 * so adapters validate the fields themselves. An exception stops the filling partway, keeps
	 * the earlier entries and returns false.
	 */
	private static boolean loadCfgFromPro(Activity hAct)
	{
		boolean result = true;
    	JoyAdCfgElement element = new JoyAdCfgElement();
		try
    	{
			JoyAdCfgElement tmp;
			// Chartboost
			tmp = new JoyAdCfgElement();
			tmp.setAppId(JoyAdProperty.get(JoyAdType.chartboost + "_appid"));
			tmp.setAppKey(JoyAdProperty.get(JoyAdType.chartboost + "_appkey"));
			tmp.setAppSignature(JoyAdProperty.get(JoyAdType.chartboost + "_appsignatures"));
			mConfigs.put(JoyAdType.chartboost, tmp);
			// Millennialmedia
			tmp = new JoyAdCfgElement();
			tmp.setAppId(JoyAdProperty.get(JoyAdType.millennialmedia + "_appid"));
			tmp.setAppKey(JoyAdProperty.get(JoyAdType.millennialmedia + "_appkey"));
			tmp.setAppSignature(JoyAdProperty.get(JoyAdType.millennialmedia + "_appsignatures"));
			mConfigs.put(JoyAdType.millennialmedia, tmp);
			// FlurryAgent
			tmp = new JoyAdCfgElement();
			tmp.setAppId(JoyAdProperty.get(JoyAdType.flurryagent + "_appid"));
			tmp.setAdspace(JoyAdProperty.get(JoyAdType.flurryagent + "_adspace"));
			mConfigs.put(JoyAdType.flurryagent, tmp);
			// PlayHaven
			tmp = new JoyAdCfgElement();
			tmp.setAppToken(JoyAdProperty.get(JoyAdType.playhaven + "_token"));
			tmp.setAppSecret(JoyAdProperty.get(JoyAdType.playhaven + "_secret"));
			mConfigs.put(JoyAdType.playhaven, tmp);
			// AdColony
			tmp = new JoyAdCfgElement();
			tmp.setAppId(JoyAdProperty.get(JoyAdType.adcolony + "_appid"));
			tmp.setZoneId(JoyAdProperty.get(JoyAdType.adcolony + "_zoneid"));
			mConfigs.put(JoyAdType.adcolony, tmp);
			// Tapjoy
			tmp = new JoyAdCfgElement();
			tmp.setAppId(JoyAdProperty.get(JoyAdType.tapjoy + "_appid"));
			tmp.setAppKey(JoyAdProperty.get(JoyAdType.tapjoy + "_appkey"));
			mConfigs.put(JoyAdType.tapjoy, tmp);
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    		result = false;
    	}
		return result;
	}
	
	/**
	 * mPackageName is set before the loop, so it survives even when the loop throws. An app that
	 * requests no permissions has null requestedPermissions, and the catch handles that.
	 */
	private static void loadPermissionActivitys(Activity activity) 
	{
// get all the permission needed by your app
      try 
      {
    	  PackageManager pm = activity.getPackageManager();
    	  if (pm != null) 
    	  {
    		  Log.i(TAG, "Current App permissions:");
    		  PackageInfo pi = pm.getPackageInfo(activity.getPackageName(),PackageManager.GET_PERMISSIONS);
    		  mPackageName = mActivity.getPackageName();
    		  for (String pem : pi.requestedPermissions) 
    		  {
	    			  mPermissions.add(pem);
    				  Log.i(TAG, pem);
    		  }
    	  }
    	}
    	catch (Exception e) 
    	{
    		e.printStackTrace();
    		Log.e(TAG, "loadPermissionActivitys exception!");
    	}
    }
	
	/**
	 * Builds a record such as pkg;chartboost;init;true and hands it to JoyAdRecord.
	 */
	private static void recordAd(JoyAdType adType,JoyAdRcdType rcdType,boolean result)
	{
		if(mPackageName != null)
		{
			String recordStr = mPackageName + ";" + adType.toString() + ";" + rcdType.toString() 
					+ ";" + result;
			JoyAdRecord.GetInstance().JoyAppendAdRecord(recordStr);
		}
		else
		{
			Log.e(TAG,"recordAd failed, package name null!");
		}
	}
	
	/**
	 * Init outcomes also feed JoyAdRspHandler.checkAdSupport; show outcomes are only logged; both
	 * kinds are recorded.
	 */
	protected static void adResult(JoyAdType adType,JoyAdRcdType rcdType,boolean result)
	{
		if(rcdType == JoyAdRcdType.init)
			JoyAdRspHandler.checkAdSupport(adType, result);
		else
			Log.v(TAG,adType.toString() + " show result : " + result);
		recordAd(adType, rcdType, result);
	}
	
	private static boolean loadPriorityCfg(Activity hAct)
	{
		return JoyAdPriorityPref.loadAdPriority(hAct);
	}
	
	/**
	 * Clears only the config map; permissions, activity and package name stay, so a later loadCfg
	 * refills the map and appends the permissions again.
	 */
	public static void releaseCfg()
	{
		mConfigs.clear();
	}
}
