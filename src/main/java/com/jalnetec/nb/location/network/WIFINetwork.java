package com.jalnetec.nb.location.network;

import java.util.Vector;

/**
 * A Wi-Fi access point seen in a scan; the probe fields (SSID, frequency, time since the fix,
 * capabilities) are used by analytics Wi-Fi probes.
 */
public class WIFINetwork extends AbstractNetworkType {

	private String macAddress;

	private long timeDelta;

	private String ssid;

	private int frequency;

	private Vector capabilities;

	public WIFINetwork(String macAddress, int signalStrength) {
		this(macAddress, signalStrength, 0L, "", 0);
	}

	public WIFINetwork(String macAddress, int signalStrength, long timeDelta, String ssid,
			int frequency) {
		super(signalStrength);
		this.macAddress = macAddress;
		this.timeDelta = timeDelta;
		this.ssid = ssid;
		this.frequency = frequency;
	}

	public String getMACAddress() {
		return macAddress;
	}

	public String getSSID() {
		return ssid;
	}

	public int getFrequency() {
		return frequency;
	}

	public long getTimeDelta() {
		return timeDelta;
	}

	public void setTimeDelta(long timeDelta) {
		this.timeDelta = timeDelta;
	}

	/** @return the capabilities as Pairs, or null */
	public Vector getCapabilities() {
		return capabilities;
	}

	public void setCapabilities(Vector capabilities) {
		this.capabilities = capabilities;
	}
}
