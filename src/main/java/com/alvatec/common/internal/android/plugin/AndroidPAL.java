/*
 * Provides the SDK's platform services on Android: SQLite stores, files, a socket connection
 * handler, Wi-Fi scans and roaming state, all tied to one application context. init records that
 * context and getInstance builds the platform for it lazily, so init must run first. The Wi-Fi
 * wrapper is created once per platform. It registers itself for scan broadcasts while a listener
 * is set. On each broadcast it swaps in a new list of access points and a timestamp under its
 * lock, then tells the listener outside the lock.
 */
package com.alvatec.common.internal.android.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.jalnetec.nb.pal.IPAL;
import com.jalnetec.pal.android.network.SocketConnectionHandler;
import com.jalnetec.pal.android.store.AndroidFileFactory;
import com.jalnetec.pal.android.store.SqliteStoreFactory;
import com.jalnetec.pal.network.IConnectionHandler;
import com.jalnetec.pal.store.IFileFactory;
import com.jalnetec.pal.store.IStoreFactory;
import com.jalnetec.pal.wifi.IPair;
import com.jalnetec.pal.wifi.IWifiManager;
import com.jalnetec.pal.wifi.IWifiNetwork;
import com.jalnetec.pal.wifi.IWifiScanListener;

import java.util.List;
import java.util.Vector;

/**
 * <code>AndroidPAL</code> is the platform the SDK runs on under Android: SQLite
 * record stores, files, socket connections, Wi-Fi scans and the roaming state
 * of the application's Android context (given by PluginFactory.getConfig).
 */
public class AndroidPAL implements IPAL {

	/** the application's Android context */
	private static Context appContext;

	/** the platform of that context */
	private static AndroidPAL instance;

	private Context context;

	private IConnectionHandler connectionHandler;

	private AndroidWifiManager wifiManager;

	private AndroidPAL(Context context) {
		this.context = context;
		this.connectionHandler = new SocketConnectionHandler(context);
	}

	/**
	 * @param context the application's Android context
	 */
	static synchronized void init(Context context) {
		// Only a different context drops the cached platform, so the next getInstance builds one
		// for the new context; passing the same context again keeps the existing instance and its
		// connection handler.
		if (context != appContext) {
			appContext = context;
			instance = null;
		}
	}

	/**
	 * @return the platform of the application's Android context
	 * @throws IllegalStateException when no context was given yet
	 */
	public static synchronized IPAL getInstance() {
		// The platform is built on the first call after init or after a context change, not inside
		// init itself.
		if (instance == null) {
			if (appContext == null) {
				throw new IllegalStateException("No Android context");
			}
			instance = new AndroidPAL(appContext);
		}
		return instance;
	}

	public IStoreFactory getStoreFactory() {
		return SqliteStoreFactory.getInstance(context);
	}

	public IFileFactory getFileFactory() {
		return AndroidFileFactory.getInstance();
	}

	public IConnectionHandler getConnectionHandler() {
		return connectionHandler;
	}

	public synchronized IWifiManager getWifiManager(IWifiScanListener listener) {
		// When the system has no Wi-Fi service this returns null and no wrapper is created.
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wm == null) {
			return null;
		}
		// One wrapper is reused across calls; each call only replaces its scan listener, which may
		// register or unregister the receiver.
		if (wifiManager == null) {
			wifiManager = new AndroidWifiManager(context, wm);
		}
		wifiManager.setWifiChangeListener(listener);
		return wifiManager;
	}

	public boolean isRoaming() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Reports false when the telephony service is missing.
		return tm != null && tm.isNetworkRoaming();
	}

	/**
	 * The device's Wi-Fi: scans are requested from the Android WifiManager and
	 * their results kept with the time they arrived.
	 */
	private static class AndroidWifiManager extends BroadcastReceiver implements IWifiManager {

		private Context context;

		private WifiManager wifiManager;

		private IWifiScanListener listener;

		private long scanTimestamp;

		private Vector networks = new Vector();

		AndroidWifiManager(Context context, WifiManager wifiManager) {
			this.context = context.getApplicationContext();
			this.wifiManager = wifiManager;
		}

		public boolean isWifiOn() {
			return wifiManager.isWifiEnabled();
		}

		public void requestWifiScan() {
			wifiManager.startScan();
		}

		public synchronized long getWifiScanTimestamp() {
			return scanTimestamp;
		}

		public synchronized Vector getWifiNetworks() {
			return networks;
		}

		public synchronized void setWifiChangeListener(IWifiScanListener l) {
			// The receiver is registered only when going from no listener to a listener, and
			// unregistered only on the reverse. Replacing one listener with another therefore
			// keeps a single registration.
			if (l != null && listener == null) {
				context.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			} else if (l == null && listener != null) {
				context.unregisterReceiver(this);
			}
			listener = l;
		}

		/**
		 * Each broadcast builds a fresh vector and assigns it instead of changing the old one, so
		 * a vector already returned by getWifiNetworks is left as it was. The listener is read
		 * under the lock but called outside it.
		 */
		public void onReceive(Context c, Intent intent) {
			Vector found = new Vector();
			List results = wifiManager.getScanResults();
			if (results != null) {
				for (int i = 0; i < results.size(); i++) {
					found.addElement(new AndroidWifiNetwork((ScanResult) results.get(i)));
				}
			}
			IWifiScanListener l;
			synchronized (this) {
				networks = found;
				scanTimestamp = System.currentTimeMillis();
				l = listener;
			}
			if (l != null) {
				l.onWifiScanComplete(found);
			}
		}
	}

	/**
	 * One access point of a scan.
	 */
	private static class AndroidWifiNetwork implements IWifiNetwork {

		private ScanResult result;

		AndroidWifiNetwork(ScanResult result) {
			this.result = result;
		}

		public String getMACAddress() {
			return result.BSSID;
		}

		public int getSignalStrength() {
			return result.level;
		}

		public String getSSID() {
			return result.SSID;
		}

		public int getFrequency() {
			return result.frequency;
		}

		/**
		 * @return one {@link IPair} per capability in the scan's "[A][B-C]"
		 *         text: key the capability, value ""
		 */
		public Vector getCapabilities() {
			Vector caps = new Vector();
			String s = result.capabilities;
			if (s != null) {
				// For capabilities "[WPA2-PSK-CCMP][ESS]" the keys are "WPA2-PSK-CCMP" then "ESS".
				// A '[' with no later ']' ends the loop.
				int start = s.indexOf('[');
				while (start >= 0) {
					int end = s.indexOf(']', start);
					if (end < 0) {
						break;
					}
					final String key = s.substring(start + 1, end);
					caps.addElement(new IPair() {
						public String getKey() {
							return key;
						}

						public String getValue() {
							return "";
						}
					});
					start = s.indexOf('[', end);
				}
			}
			return caps;
		}
	}
}
