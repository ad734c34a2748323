package com.jalnetec.ab;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.NBHandlerListener;
import com.jalnetec.nb.client.IClientConfig;
import com.jalnetec.nb.client.NetworkConfig;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.pal.IPAL;
import com.jalnetec.pal.android.network.SocketConnection;
import com.jalnetec.pal.network.IConnection;
import com.jalnetec.pal.network.IConnectionConfig;
import com.jalnetec.pal.network.IConnectionHandler;
import com.jalnetec.pal.network.IHttpConnection;
import com.jalnetec.pal.store.IFileFactory;
import com.jalnetec.pal.store.IStoreFactory;
import com.jalnetec.pal.wifi.IWifiManager;
import com.jalnetec.pal.wifi.IWifiScanListener;

import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Test helper: a stub server on a free loopback port and the SDK's network pointed at it, with
 * the given phone number as the client's identity.
 */
public class StubNetwork {

	/**
	 * Public so tests can register named request handlers on it.
	 */
	public final StubServer server;

	public final NBContext  context;

	public StubNetwork(String mdn) throws Exception {
		// Port 0 lets the system pick a free port; getPort after start returns the real one, which
		// is passed to the config below.
		server = new StubServer(0);
		server.start();
		NetworkConfig nc = new NetworkConfig();
		nc.setHostName("127.0.0.1");
		nc.setHostPort(server.getPort());
		nc.setMdn(mdn);
		context = NBContext.getNBContext(new TestPAL(), new TestConfig(nc));
	}

	public void close() throws Exception {
		// Shutdown goes through the NBInternal singleton rather than through context, and it runs
		// before the server stops.
		NBInternal.getNBInternal().getNetwork().shutdown();
		server.stop();
	}

	/**
	 * Records how a request ended: complete, error, cancel or time-out.
	 */
	public static class Outcome implements NBHandlerListener {

		/**
		 * Count of one: the first ending callback opens it, and any later countDown leaves it open
		 * and changes nothing.
		 */
		private final CountDownLatch done = new CountDownLatch(1);

		/**
		 * Set only by onRequestComplete; a time-out or cancel opens the latch with this still
		 * false.
		 */
		public boolean               completed;

		/**
		 * Kept so a test can inspect why await returned false after an error ending.
		 */
		public NBException           error;

		public void onRequestStart(NBHandler handler) {
		}

		public void onRequestProgress(int percentage, NBHandler handler) {
		}

		public void onRequestComplete(NBHandler handler) {
			completed = true;
			done.countDown();
		}

		public void onRequestError(NBException exception, NBHandler handler) {
			error = exception;
			done.countDown();
		}

		public void onRequestTimedOut(NBHandler handler) {
			done.countDown();
		}

		public void onRequestCancelled(NBHandler handler) {
			done.countDown();
		}

		/**
		 * Waits for the end of the request; true when it completed.
		 */
		public boolean await() throws InterruptedException {
			// False when ten seconds pass with no ending callback, or when the request ended by
			// error, time-out or cancel; for example, an error ending opens the latch but
			// completed stays false.
			return done.await(10, TimeUnit.SECONDS) && completed;
		}
	}

	/** Platform for the tests: plain sockets, nothing else. */
	private static class TestPAL implements IPAL {
		/**
		 * Store, file factory and wifi manager are all returned as null.
		 */
		public IStoreFactory getStoreFactory() {
			return null;
		}

		public IFileFactory getFileFactory() {
			return null;
		}

		public IConnectionHandler getConnectionHandler() {
			return new IConnectionHandler() {
				public IConnection openConnection(IConnectionConfig config)
					throws java.io.IOException {
					// Every plain connection is a SocketConnection built from the given config,
					// while HTTP connections throw, so only socket traffic reaches the stub.
					return new SocketConnection(config);
				}

				public IHttpConnection openHttpConnection(IConnectionConfig config) {
					throw new UnsupportedOperationException();
				}
			};
		}

		public IWifiManager getWifiManager(IWifiScanListener listener) {
			return null;
		}

		public boolean isRoaming() {
			return false;
		}
	}

	/** Client configuration for the tests: the given network settings, nothing enabled. */
	private static class TestConfig implements IClientConfig {
		/**
		 * getNetworkConfig returns this same object, including the host, port and phone number set
		 * in the constructor.
		 */
		private NetworkConfig nc;

		TestConfig(NetworkConfig nc) {
			this.nc = nc;
		}

		public String getProperty(int key) {
			return null;
		}

		/**
		 * Returns false for every item, and the property and formatting methods below all return
		 * null.
		 */
		public boolean isEnabled(int item) {
			return false;
		}

		public NetworkConfig getNetworkConfig() {
			return nc;
		}

		public InputStream getTemplateStream() {
			return null;
		}

		public String formatLocation(Object location) {
			return null;
		}

		public String formatPhoneNum(Object phoneNumber) {
			return null;
		}

		public String formatRouteSettings(Object routeSettings) {
			return null;
		}
	}
}
