/*
 * addAd builds parallel lists and a running total; getAd draws a number below the total and
 * subtracts weights until it goes negative.
 */
package com.garsario.adunion.mix;

import java.util.ArrayList;
import java.util.Random;

/**
 * The networks of one ad point with their weights; each getAd() picks one at random by weight.
 */
class JoyAdRation {
	private final ArrayList<String> mAds = new ArrayList<String>();
	private final ArrayList<Integer> mWeights = new ArrayList<Integer>();
	private int mTotal = 0;
	private final Random mRandom = new Random();

	void addAd(String adName, int weight) {
		if (weight > 0) {
			mAds.add(adName);
			mWeights.add(weight);
			mTotal += weight;
		}
	}

	/**
	 * @return a name with probability weight / sum of weights; "" when there is none
	 */
	String getAd() {
		if (mTotal <= 0) {
			return "";
		}
		// Example with A weight 3 and B weight 1: pick is 0 to 3. The values 0, 1 and 2 go
		// negative after A's 3, so A is chosen three times in four. The value 3 reaches -1 only
		// after B.
		int pick = mRandom.nextInt(mTotal);
		for (int i = 0; i < mAds.size(); i++) {
			pick -= mWeights.get(i);
			if (pick < 0) {
				return mAds.get(i);
			}
		}
		return "";
	}
}
