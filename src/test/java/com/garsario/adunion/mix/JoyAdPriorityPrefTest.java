/*
 * Tests JoyAdPriorityPref.loadAdPriority against a local PriorityServer that it reaches through
 * the JVM's HTTP proxy properties. When the server answers, the showdata and initdata values must
 * become readable, and the point's value must select the registered network. When nothing listens,
 * the load must log one failure and leave values empty. noProxy clears the properties after every
 * test, so no later test inherits them.
 */
package com.garsario.adunion.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.garsario.adunion.Waits;
import com.garsario.adunion.ads.JoyAdAdapter.JoyAdType;
import com.garsario.adunion.ads.JoyAdPlayhaven;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import priority.PriorityServer;

@RunWith(RobolectricTestRunner.class)
public class JoyAdPriorityPrefTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Points the JVM's HTTP at a server on this machine, as a run does. */
	private static void useProxy(int port) {
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@After
	public void noProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void serverDataIsStoredAndPointsFollowIt() throws Exception {
		File json = File.createTempFile("priority", ".json");
		Files.write(json.toPath(), "{\"initdata\":{\"version\":\"2\"},\"showdata\":{\"test_server\":\"playhaven\"}}".getBytes());
		HttpServer server = PriorityServer.start(0, json);
		try {
			useProxy(server.getAddress().getPort());
			// The try makes sure the server is stopped and the temp file deleted even if the load
			// throws. The asserts run after that, so they also show the values stay readable once
			// the server is gone.
			JoyAdPriorityPref.loadAdPriority(context);
		} finally {
			server.stop(0);
			json.delete();
		}
		assertEquals("playhaven", JoyAdPriorityPref.get("test_server"));
		assertEquals("2", JoyAdPriorityPref.getInitData("version"));
		JoyAdPlayhaven playhaven = new JoyAdPlayhaven();
		// Registers this instance under JoyAdType.playhaven, so the point test_server, whose
		// stored value is "playhaven", must resolve to it.
		JoyAdSupportContainter.getInstance().addSupport(JoyAdType.playhaven, playhaven);
		assertSame(playhaven, JoyAdSupportContainter.getInstance().getSupport("test_server"));
	}

	@Test
	public void withNoServerItLogsAndStoresNothing() throws Exception {
		// Starting a server on a free port and stopping it at once leaves a port with nothing
		// listening. The file "none" is never read, because the handler reads only on a request.
		HttpServer closed = PriorityServer.start(0, new File("none"));
		closed.stop(0);
		useProxy(closed.getAddress().getPort());
		JoyAdPriorityPref.loadAdPriority(context);
		assertEquals(1, Waits.logged("Get str from server failed"));
		assertEquals("", JoyAdPriorityPref.get("gamestart"));
	}
}
