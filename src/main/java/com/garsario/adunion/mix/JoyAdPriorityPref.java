/*
 * Fetches per-device ad settings from a server, keeps them in two SharedPreferences files and
 * serves lookups from them. loadAdPriority must run first, because it records the Context that
 * every other method needs. It sends locale, device and package details, then stores the reply's
 * "initdata" object in one file and "showdata" in the other. get and getInitData read single
 * values back from those files.
 */
package com.garsario.adunion.mix;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class JoyAdPriorityPref {
	private static final String PRIORITY_URL = "http://interface.example//test/xdl.php";
	private static final String PREFE_FILE = "JoyAdUnion.cfg";
	private static final String INIT_PREFE_FILE = "JoyAdUnionInit.cfg";

	/**
	 * Epoch milliseconds of the last write; saveData clears it and writes it again in each file it
	 * fills.
	 */
	private static final String LASTE_UPDATE_TIME = "last_update";
	private static final long INVALID_TIME = 0;
	private static final String TAG = "JoyAdPriorityProperty";
	private static Context mContext = null;

	/**
	 * 加载配置信息
	 * @param context 上下问容器
	 * @return 是否已有更新记录
	 */
	public static boolean loadAdPriority(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFE_FILE,
				Context.MODE_PRIVATE);
		// -1 when no time is stored yet, which selects the first-run branch.
		long lastUpdate = prefs.getLong(LASTE_UPDATE_TIME, -1);
		long currentTime = System.currentTimeMillis();
		mContext = context;

		boolean retResult = false;
		if (lastUpdate > INVALID_TIME) {
			// With INVALID_TIME at zero, this fetches whenever the clock is not behind the stored
			// time.
			if (currentTime - lastUpdate >= INVALID_TIME) {
				loadFromSrv();
				Log.e(TAG, "LoadAdPriority data from srv!");
			}
			retResult = true;
		} else {
			// First run records the current time before fetching and returns false.
			prefs.edit().putLong(LASTE_UPDATE_TIME, currentTime).commit();
			retResult = false;
			loadFromSrv();
		}
		return retResult;
	}

	/**
	 * 从服务器上加载配置信息
	 */
	private static void loadFromSrv() {
		List<NameValuePair> infoList = genLocalInfo();
		String priorStr = JoyAdHttp.get(PRIORITY_URL, infoList);
		// A null or blank reply leaves both files as they were.
		if (priorStr == null || priorStr.trim().equals("")) {
			Log.e(TAG, "Get str from server failed !");
		} else {
			if (mContext == null) {
				Log.e(TAG, "Please LoadAdPriority first!");
			} else {
				try {
					JSONObject json = new JSONObject(priorStr);
					// Both keys must be JSON objects. If "initdata" is missing nothing is saved;
					// if only "showdata" is missing, the init file has already been replaced.
					saveData(json.getJSONObject("initdata"), INIT_PREFE_FILE);
					saveData(json.getJSONObject("showdata"), PREFE_FILE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 保持返回的JSON字符串
	 * @param json 服务并返回的JSON字符串
	 * @param perfFile JSON字符串配置文件
	 */
	private static void saveData(JSONObject json, String perfFile) {
		try {
			SharedPreferences prefs = mContext.getSharedPreferences(perfFile,
					Context.MODE_PRIVATE);
			if (prefs != null) {
				long currentTime = System.currentTimeMillis();
				// Clearing first drops keys that are absent from the new reply. Each put is
				// committed on its own, so an exception partway keeps only the keys written so
				// far.
				prefs.edit().clear().commit();
				prefs.edit().putLong(LASTE_UPDATE_TIME, currentTime).commit();

				Iterator<String> iter = json.keys();
				while (iter.hasNext()) {
					String _tmpAd = iter.next();
					String _tmpPriorityString = json.getString(_tmpAd);
					// Blank values are skipped, so reading one back yields getData's empty
					// default.
					if (_tmpPriorityString != null
							&& !_tmpPriorityString.trim().equals("")) {
						prefs.edit().putString(_tmpAd, _tmpPriorityString)
								.commit();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 生成本地的基本信息数据
	 */
	private static List<NameValuePair> genLocalInfo() {
		List<NameValuePair> retPair = new ArrayList<NameValuePair>();
		try {
			retPair.add(new BasicNameValuePair("country", Locale.getDefault()
					.getCountry()));
			retPair.add(new BasicNameValuePair("language", Locale.getDefault()
					.getLanguage()));
			// Without a Context only country and language are sent; if a lookup throws, the pairs
			// added so far are still returned.
			if (mContext != null) {
				TelephonyManager telMgr = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				retPair.add(new BasicNameValuePair("imei", telMgr
						.getDeviceId()));
				retPair.add(new BasicNameValuePair("imsi", telMgr
						.getSubscriberId()));
				retPair
						.add(new BasicNameValuePair("packname", mContext
								.getPackageName()));
			} else {
				Log.e(TAG, "Context null.");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return retPair;
	}

	/**
	 * 根据传入的KEY，返回相应的VALUE
	 * @param key 优先训关键字
	 * @return 优先级对应的字符串
	 */
	public static String get(String key) {
		return getData(key, PREFE_FILE);
	}

	public static String getInitData(String key) {
		return getData(key, INIT_PREFE_FILE);
	}

	/**
	 * Returns null before loadAdPriority has run, and an empty string for a key that is not
	 * stored.
	 */
	public static String getData(String key, String file) {
		String retStr = null;
		if (mContext == null) {
			Log.e(TAG, "Please LoadAdPriority first!");
		} else {
			SharedPreferences prefs = mContext.getSharedPreferences(file,
					Context.MODE_PRIVATE);
			if (prefs != null) {
				retStr = prefs.getString(key, "");
			}
		}
		return retStr;
	}
}
