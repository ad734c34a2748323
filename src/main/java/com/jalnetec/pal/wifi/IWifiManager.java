package com.jalnetec.pal.wifi;

import java.util.Vector;

/**
 * The device's Wi-Fi as the SDK sees it: state, scans and their results.
 */
public interface IWifiManager {

	public boolean isWifiOn();

	public void requestWifiScan();

	/**
	 * @return time of the last finished scan, in milliseconds
	 */
	public long getWifiScanTimestamp();

	/**
	 * @return the {@link IWifiNetwork} entries of the last scan
	 */
	public Vector getWifiNetworks();

	/**
	 * The listener hears of each finished scan; null stops that.
	 */
	public void setWifiChangeListener(IWifiScanListener listener);
}
