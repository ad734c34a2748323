package com.jalnetec.pal.wifi;

import java.util.Vector;

/**
 * One access point seen by a Wi-Fi scan.
 */
public interface IWifiNetwork {

	public String getMACAddress();

	/** Signal strength in dBm. */
	public int getSignalStrength();

	public String getSSID();

	/** Channel frequency in MHz. */
	public int getFrequency();

	/** The network's capabilities as {@link IPair} entries. */
	public Vector getCapabilities();
}
