/*
 * Robolectric tests that start the SDK on the Android platform layer and check how it is wired:
 * the shared context, the platform object, the SQLite store factory, socket connections and the
 * network host. Other tests check three things: destroy ends the context, so a later call builds a
 * new one; global listeners hear iden events only while registered; and a simulated wifi scan
 * broadcast arrives as parsed networks.
 */
package com.alvatec.common.internal.android.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalnetec.nb.IdenInformation;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBGlobalListener;
import com.jalnetec.nb.client.IClientConfig;
import com.jalnetec.nb.client.NetworkConfig;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.pal.android.network.SocketConnectionHandler;
import com.jalnetec.pal.android.store.SqliteStoreFactory;
import com.jalnetec.pal.wifi.IPair;
import com.jalnetec.pal.wifi.IWifiManager;
import com.jalnetec.pal.wifi.IWifiNetwork;
import com.jalnetec.pal.wifi.IWifiScanListener;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowScanResult;

/**
 * NBContext.getNBContext(null, config) starts the SDK on the Android platform
 * of the application's context; destroy shuts it down.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidPALTest {

	/** A configuration with the server on 127.0.0.1. */
	private static class TestConfig implements IClientConfig {
		/**
		 * Null for every property and false for every enabled item, so only the network settings
		 * below carry values.
		 */
		public String getProperty(int key) {
			return null;
		}

		public boolean isEnabled(int item) {
			return false;
		}

		public NetworkConfig getNetworkConfig() {
			NetworkConfig nc = new NetworkConfig();
			// A loopback host on port 1. The tests only read this setting back and never check
			// that anything answers there.
			nc.setHostName("127.0.0.1");
			nc.setHostPort(1);
			return nc;
		}

		public InputStream getTemplateStream() {
			return null;
		}

		public String formatLocation(Object location) {
			return "";
		}

		public String formatPhoneNum(Object phoneNumber) {
			return "";
		}

		public String formatRouteSettings(Object routeSettings) {
			return "";
		}
	}

	/**
	 * The context of the running test, destroyed in tearDown. Tests reassign it, so a context made
	 * after an earlier destroy is still cleaned up.
	 */
	private NBContext ctx;

	@Before
	public void setUp() {
		// Runs before each test, so the platform is bound to the Robolectric application before
		// any context is requested.
		AndroidPAL.init(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Null in the wifi test, which never creates a context.
		if (ctx != null) {
			ctx.destroy();
		}
	}

	@Test
	public void sdkStartsOnTheAndroidPlatform() {
		ctx = NBContext.getNBContext(null, new TestConfig());
		assertTrue(ctx.isValid());
		NBInternal sdk = NBInternal.getNBInternal();
		assertSame(ctx, sdk.getNBContext());
		assertSame(AndroidPAL.getInstance(), sdk.getPAL());
		assertSame(SqliteStoreFactory.getInstance(RuntimeEnvironment.getApplication()), sdk.getPAL().getStoreFactory());
		assertTrue(sdk.getPAL().getConnectionHandler() instanceof SocketConnectionHandler);
		assertEquals("127.0.0.1", sdk.getNetworkConfig().getHostName());
		assertFalse(sdk.getPAL().isRoaming());
		// while the context lives, the same context is returned
		assertSame(ctx, NBContext.getNBContext(null, new TestConfig()));
	}

	@Test
	public void destroyShutsTheSdkDown() {
		ctx = NBContext.getNBContext(null, new TestConfig());
		NBContext first = ctx;
		// Destroy is called through the local copy. ctx is reassigned below, so tearDown destroys
		// only the second context.
		first.destroy();
		assertFalse(first.isValid());
		try {
			// After destroy, the SDK singleton lookup must throw; reaching fail() means it
			// survived.
			NBInternal.getNBInternal();
			fail();
		} catch (RuntimeException e) {
			// not initialized any more
		}
		ctx = NBContext.getNBContext(null, new TestConfig());
		assertNotSame(first, ctx);
		assertSame(ctx, NBInternal.getNBInternal().getNBContext());
	}

	@Test
	public void globalListenersHearTheIden() {
		ctx = NBContext.getNBContext(null, new TestConfig());
		final Vector guids = new Vector();
		NBGlobalListener l = new NBGlobalListener() {
			public void onConnectionOpen() {
			}

			public void onConnectionClose() {
			}

			public void onError(Throwable t) {
			}

			public void onIden(IdenInformation info) {
				guids.addElement(info.getGuid());
			}

			public void onRequestStart(String requestName) {
			}
		};
		ctx.addNBGlobalListener(l);
		byte[] guid = new byte[] { 1, 2, 3 };
		// Feeds onIden to the SDK directly, with no server. The listener must get the same guid
		// array object.
		NBInternal.getNBInternal().onIden(new IdenInformation(guid));
		assertEquals(1, guids.size());
		assertSame(guid, guids.elementAt(0));
		ctx.removeNBGlobalListener(l);
		// After removal the same event must not reach the listener, so the count stays at 1.
		NBInternal.getNBInternal().onIden(new IdenInformation(guid));
		assertEquals(1, guids.size());
	}

	@Test
	public void wifiScanResultsReachTheListener() {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		// One network for the shadow WifiManager to report: SSID home, level -60, frequency 2437,
		// and a capability string of two bracketed parts.
		Shadows.shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -60, 2437)));
		final Vector scans = new Vector();
		IWifiManager wifi = AndroidPAL.getInstance().getWifiManager(new IWifiScanListener() {
			public void onWifiScanComplete(Vector scanResults) {
				scans.addElement(scanResults);
			}
		});
		assertTrue(wifi.isWifiOn());
		// No scan has completed yet, so the timestamp starts at zero.
		assertEquals(0L, wifi.getWifiScanTimestamp());
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// The broadcast is delivered on the main looper, which must be idled before the listener
		// runs.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, scans.size());
		Vector networks = (Vector) scans.elementAt(0);
		assertEquals(1, networks.size());
		IWifiNetwork n = (IWifiNetwork) networks.elementAt(0);
		assertEquals("00:11:22:33:44:55", n.getMACAddress());
		assertEquals("home", n.getSSID());
		assertEquals(-60, n.getSignalStrength());
		assertEquals(2437, n.getFrequency());
		// The two bracketed parts become two pairs, and the first key is the first part without
		// brackets.
		assertEquals(2, n.getCapabilities().size());
		assertEquals("WPA2-PSK-CCMP", ((IPair) n.getCapabilities().elementAt(0)).getKey());
		// The manager keeps, as its current networks, the very vector it passed to the listener.
		assertSame(networks, wifi.getWifiNetworks());
		assertTrue(wifi.getWifiScanTimestamp() > 0);
		wifi.setWifiChangeListener(null);
	}
}
