package com.alvatec.common.internal;

import com.jalnetec.nb.client.IClientConfig;
import com.jalnetec.nb.client.NetworkConfig;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * <code>Config</code> is the base of the client configurations: a type and a
 * table of named string values. Numbered properties and features that a
 * subclass does not answer are looked up in the table under their number.
 */
public abstract class Config implements IClientConfig {

	/** table key of the authentication token */
	public static final String AUTHENTICATION_TOKEN = "authentication.token";

	/** the configuration type */
	private int type;

	/** the named values */
	private Hashtable values = new Hashtable();

	/**
	 * @param type the configuration type
	 */
	public Config(int type) {
		this.type = type;
	}

	/**
	 * @param key the name
	 * @param value the value; null removes the name
	 */
	public void put(String key, String value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	/**
	 * @param key the name
	 * @return the value, or null
	 */
	public String get(String key) {
		return (String) values.get(key);
	}

	/**
	 * @return the authentication token kept in the table under
	 *         {@link #AUTHENTICATION_TOKEN}, or null (it does not use
	 *         getNetworkConfig, which subclasses build from this value)
	 */
	public String getAuthenticationToken() {
		return get(AUTHENTICATION_TOKEN);
	}

	/**
	 * @return the value put under the property's number, or null
	 */
	public String getProperty(int key) throws IllegalArgumentException {
		return get(String.valueOf(key));
	}

	/**
	 * @return true when "true" was put under the feature's number
	 */
	public boolean isEnabled(int item) throws IllegalArgumentException {
		return "true".equalsIgnoreCase(get(String.valueOf(item)));
	}

	public abstract NetworkConfig getNetworkConfig();

	public abstract InputStream getTemplateStream();

	public abstract String formatLocation(Object location);

	public abstract String formatPhoneNum(Object phoneNumber);

	public abstract String formatRouteSettings(Object routeSettings);
}
