package com.jalnetec.nb.client;

import java.io.InputStream;

/**
 * <code>IClientConfig</code> is the client's configuration as the SDK reads
 * it: properties and features by number, the network settings, the TPS
 * template and the formatting of data in instruction texts.
 */
public interface IClientConfig {

	/**
	 * @param key the property number
	 * @return the property's value, or null
	 */
	public String getProperty(int key) throws IllegalArgumentException;

	/**
	 * @param item the feature number
	 * @return whether the feature is enabled
	 */
	public boolean isEnabled(int item) throws IllegalArgumentException;

	/**
	 * @return the network settings
	 */
	public NetworkConfig getNetworkConfig();

	/**
	 * @return the stream of the TPS template, or null
	 */
	public InputStream getTemplateStream();

	/**
	 * @param location a com.jalnetec.nb.data.Location
	 * @return the location's text
	 */
	public String formatLocation(Object location);

	/**
	 * @param phoneNumber a com.jalnetec.nb.data.PhoneNumber
	 * @return the phone number's text
	 */
	public String formatPhoneNum(Object phoneNumber);

	/**
	 * @param routeSettings the route settings
	 * @return the route settings' text
	 */
	public String formatRouteSettings(Object routeSettings);
}
