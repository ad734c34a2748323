package com.jalnetec.nb.location.network;

/**
 * One radio observation (cell or Wi-Fi access point) sent in a network location query.
 */
public abstract class AbstractNetworkType {

	private int signalStrength;

	protected AbstractNetworkType(int signalStrength) {
		this.signalStrength = signalStrength;
	}

	public int getSignalStrength() {
		return signalStrength;
	}
}
