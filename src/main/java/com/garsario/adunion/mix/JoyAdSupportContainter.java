/*
 * A lazily created single registry that maps ad type names to adapters and picks one adapter for
 * each named ad point. getSupport looks for the point's weights first in JoyAdPriorityPref, then
 * in JoyAdProperty, builds a JoyAdRation from them and caches it per point. Any blank, unknown or
 * failing choice falls back to getFirst. resumeAd and releaseAd forward to every registered
 * adapter.
 */
package com.garsario.adunion.mix;

import android.app.Activity;
import android.util.Log;

import com.garsario.adunion.ads.JoyAdAdapter;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class JoyAdSupportContainter {
	private static final String TAG = "JoyAdSupportContainter";
	private HashMap<String, JoyAdAdapter> mSupportAdType = null;
	private HashMap<String, JoyAdRation> mPriorityData = null;
	private static JoyAdSupportContainter mInstance = null;

	/**
	 * 初始化类
	 */
	private JoyAdSupportContainter() {
		mSupportAdType = new HashMap<String, JoyAdAdapter>();
		mSupportAdType.clear();

		mPriorityData = new HashMap<String, JoyAdRation>();
	}

	/**
	 * 获取类的实例
	 * @return 类容器实例
	 */
	public static JoyAdSupportContainter getInstance() {
		if (mInstance == null) {
			mInstance = new JoyAdSupportContainter();
		}
		return mInstance;
	}

	public void addSupport(JoyAdAdapter.JoyAdType type, JoyAdAdapter ad) {
		if (mSupportAdType != null) {
			// Keyed by the type's string form, which is how the weight data names types; a second
			// adapter for the same type replaces the first.
			mSupportAdType.put(type.toString(), ad);
		}
	}
	
	public JoyAdAdapter getSupport(String adPointName) {
		JoyAdAdapter retAd = null;
		try{
			if (adPointName == null || adPointName.trim().equals("")) {
				retAd = getFirst();
			} else {
				// A cached ration is reused, so settings that change after the first call for this
				// point are not seen.
				if (mPriorityData.containsKey(adPointName)) {
					JoyAdRation ration = mPriorityData.get(adPointName);

					String tempAdString = ration.getAd();
					if (tempAdString == null || tempAdString.trim().equals("")) {
						retAd = getFirst();
					} else {
						retAd = getAd(tempAdString);
						if (retAd == null) {
							retAd = getFirst();
						}
					}
				} else {
					String priStr = JoyAdPriorityPref.get(adPointName);
					if (priStr == null || priStr.trim().equals("")) {
						priStr = JoyAdProperty.get(adPointName);
					}

					if (priStr == null || priStr.trim().equals("")) {
						retAd = getFirst();

						JoyAdRation ration = new JoyAdRation();
						// Caches a ration with an empty name for a point that has no data, so
						// later calls take the cached path, where a blank or unknown name falls
						// back to getFirst.
						ration.addAd("", 0);
						mPriorityData.put(adPointName, ration);
					} else {
						JoyAdRation ration = new JoyAdRation();
						// A JSON object maps type names to weights: with only type a registered,
						// an object giving a 70 and b 30 yields a ration that holds a with weight
						// 70.
						if (priStr.startsWith("{")) {
							JSONObject tempJson = new JSONObject(priStr);
							Iterator<String> iter = tempJson.keys();
							while (iter.hasNext()) {
								String _tmpAd = iter.next();
								if(mSupportAdType.containsKey(_tmpAd)){
									int weight = Integer.parseInt(tempJson
											.getString(_tmpAd));
									// Zero or negative weights are logged and left out. A
									// non-numeric weight throws, so the catch returns getFirst and
									// nothing is cached.
									if (weight > 0) {
										ration.addAd(_tmpAd, weight);
									} else {
										Log.e(TAG, "Json data error ! \r\nadtype : " + _tmpAd + " weight : " + weight);
									}
								}
							}
						} else {
							// Any other text is taken as one type name with weight 100.
							ration.addAd(priStr, 100);
						}

						retAd = getAd(ration.getAd());
						if (retAd == null) {
							retAd = getFirst();
						}
						mPriorityData.put(adPointName, ration);
					}
				}
			}
		}catch(Exception e){
			retAd = getFirst();
		}
		return retAd;
	}

	private JoyAdAdapter getFirst() {
		JoyAdAdapter retAd = null;
		// HashMap order is not insertion order, so "first" is whichever key the map yields first,
		// and the result is null when nothing is registered.
		if (mSupportAdType != null && mSupportAdType.size() > 0) {
			Iterator<String> iter = mSupportAdType.keySet().iterator();
			if (iter.hasNext()) {
				retAd = mSupportAdType.get(iter.next());
			}
		}
		return retAd;
	}

	private JoyAdAdapter getAd(String name) {
		JoyAdAdapter retAd = null;
		if (name == null || name.trim().equals("")) {
			retAd = null;
		} else {
			if (mSupportAdType.containsKey(name)) {
				retAd = mSupportAdType.get(name);
			}
		}
		return retAd;
	}

	public void resumeAd(Activity activity) {
		Iterator<String> iter = mSupportAdType.keySet().iterator();
		while (iter.hasNext()) {
			JoyAdAdapter imp = mSupportAdType.get(iter.next());
			if (imp != null) {
				imp.resumeAd(activity);
			}
		}
	}

	public void releaseAd() {
		Iterator<String> iter = mSupportAdType.keySet().iterator();
		while (iter.hasNext()) {
			JoyAdAdapter imp = mSupportAdType.get(iter.next());
			if (imp != null) {
				imp.releaseAd();
			}
		}
	}
}
