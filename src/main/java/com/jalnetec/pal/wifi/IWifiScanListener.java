package com.jalnetec.pal.wifi;

import java.util.Vector;

/**
 * Told when a Wi-Fi scan has finished.
 */
public interface IWifiScanListener {

	/**
	 * @param scanResults the {@link IWifiNetwork} entries found
	 */
	public void onWifiScanComplete(Vector scanResults);
}
