package com.jalnetec.nb.location.network;

import java.util.Vector;

/**
 * The cells and access points to locate the device by; at least one is required.
 */
public class NetworkLocationParameters {

	private Vector networks = new Vector();

	public NetworkLocationParameters(AbstractNetworkType first) {
		addNetworkType(first);
	}

	public void addNetworkType(AbstractNetworkType network) {
		if (network == null)
			throw new IllegalArgumentException("Network type cannot be null");
		networks.addElement(network);
	}

	public int getSize() {
		return networks.size();
	}

	public AbstractNetworkType getNetworkType(int index) {
		return (AbstractNetworkType) networks.elementAt(index);
	}
}
