package com.jalnetec.nb.pal;

import com.jalnetec.pal.network.IConnectionHandler;
import com.jalnetec.pal.store.IFileFactory;
import com.jalnetec.pal.store.IStoreFactory;
import com.jalnetec.pal.wifi.IWifiManager;
import com.jalnetec.pal.wifi.IWifiScanListener;

/**
 * <code>IPAL</code> is the platform abstraction the SDK runs on: record
 * stores, files, network connections, Wi-Fi scans and the roaming state.
 */
public interface IPAL {

	/**
	 * @return the factory of the record stores
	 */
	public IStoreFactory getStoreFactory();

	/**
	 * @return the file operations
	 */
	public IFileFactory getFileFactory();

	/**
	 * @return the handler that opens connections to the server
	 */
	public IConnectionHandler getConnectionHandler();

	/**
	 * @param listener receives the results of Wi-Fi scans
	 * @return the Wi-Fi manager, or null when the platform has none
	 */
	public IWifiManager getWifiManager(IWifiScanListener listener);

	/**
	 * @return true while the device is roaming
	 */
	public boolean isRoaming();
}
