/*
 * Checks JoyAdSupportContainter.getSupport for both forms of a point's property. A plain network
 * name must return that registered support. A JSON map of network to weight must return only a
 * registered network with positive weight.
 */
package com.garsario.adunion.mix;

import static org.junit.Assert.assertSame;

import com.garsario.adunion.ads.JoyAdAdapter.JoyAdType;
import com.garsario.adunion.ads.JoyAdAdcolony;
import com.garsario.adunion.ads.JoyAdChartboost;
import com.garsario.adunion.ads.JoyAdMobclix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoyAdSupportContainterTest {

	@Test
	public void aPointTakesItsOneNetworkOrItsWeightedSupportedNetworks() {
		JoyAdSupportContainter container = JoyAdSupportContainter.getInstance();
		JoyAdMobclix mobclix = new JoyAdMobclix();
		JoyAdAdcolony adcolony = new JoyAdAdcolony();
		container.addSupport(JoyAdType.mobclix, mobclix);
		container.addSupport(JoyAdType.adcolony, adcolony);
		container.addSupport(JoyAdType.chartboost, new JoyAdChartboost());
		JoyAdProperty.get().setProperty("test_one", "mobclix");
		// chartboost has no weight and tapjoy is not supported: only adcolony can be picked.
		JoyAdProperty.get().setProperty("test_json", "{\"tapjoy\":\"50\",\"chartboost\":\"0\",\"adcolony\":\"20\"}");
		// Twenty rounds make a stray pick of the zero-weight or unregistered network likely to
		// show up.
		for (int i = 0; i < 20; i++) {
			assertSame(mobclix, container.getSupport("test_one"));
			assertSame(adcolony, container.getSupport("test_json"));
		}
	}
}
