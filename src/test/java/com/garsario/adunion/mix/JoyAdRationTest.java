/*
 * Checks JoyAdRation's weighted pick: weight 0 is never chosen, and with no positive weight getAd
 * gives "".
 */
package com.garsario.adunion.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JoyAdRationTest {

	@Test
	public void picksByWeightAndGivesNothingWithoutWeights() {
		JoyAdRation ration = new JoyAdRation();
		ration.addAd("airpush", 30);
		ration.addAd("tapjoy", 0);
		ration.addAd("adcolony", 70);
		int airpush = 0;
		for (int i = 0; i < 10000; i++) {
			String ad = ration.getAd();
			assertTrue(ad, ad.equals("airpush") || ad.equals("adcolony"));
			airpush += ad.equals("airpush") ? 1 : 0;
		}
		// With weights 30 and 70, the expected count is 3000, and the standard deviation is about
		// 46. The window of 2700 to 3300 is about ±6.5 of those, so a correct picker almost never
		// fails.
		assertTrue("airpush picked " + airpush + " times of 10000", airpush > 2700 && airpush < 3300);

		JoyAdRation single = new JoyAdRation();
		single.addAd("mobclix", 100);
		assertEquals("mobclix", single.getAd());

		JoyAdRation none = new JoyAdRation();
		none.addAd("", 0);
		assertEquals("", none.getAd());
		assertEquals("", new JoyAdRation().getAd());
	}
}
