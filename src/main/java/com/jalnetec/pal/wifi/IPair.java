package com.jalnetec.pal.wifi;

/**
 * A key and value, such as one capability of a Wi-Fi network.
 */
public interface IPair {

	public String getKey();

	public String getValue();
}
