package com.alvatec.location.common;

/**
 * Watches Wi-Fi and starts scans.
 */
public interface IWifiStatusMonitor
{
	/**
	 * @return 2 when Wi-Fi is on and a scan is worthwhile, 1 when it is off
	 */
	public int getWifiState();

	public void requestWifiScan();

	public void setWifiChangeListener(IChangeListener listener);
}
