package com.jalnetec.nb.client;

import java.util.Hashtable;

/**
 * <code>NetworkConfig</code> holds the settings of the connection to the
 * server: host and port, identification (authentication token, MDN, client
 * GUID), device data and free-form string properties.
 */
public class NetworkConfig {

	/** property that, set to "false", turns off compression of queries */
	public static final String COMPRESSION = "compression";

	private String authenticationToken;

	private String carrier;

	private String hostName;

	private int hostPort;

	private String device;

	private String locale;

	private String mdn;

	private Hashtable servlets;

	private byte[] clientGuid;

	private Hashtable properties = new Hashtable();

	public String getAuthenticationToken() {
		return authenticationToken;
	}

	public void setAuthenticationToken(String authenticationToken) {
		this.authenticationToken = authenticationToken;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getHostPort() {
		return hostPort;
	}

	public void setHostPort(int hostPort) {
		this.hostPort = hostPort;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getMdn() {
		return mdn;
	}

	public void setMdn(String mdn) {
		this.mdn = mdn;
	}

	/**
	 * @return the request-type to servlet mapping
	 */
	public Hashtable getServlets() {
		return servlets;
	}

	/**
	 * @param servlets the request-type to servlet mapping
	 */
	public void setServlets(Hashtable servlets) {
		this.servlets = servlets;
	}

	public byte[] getClientGuid() {
		return clientGuid;
	}

	public void setClientGuid(byte[] clientGuid) {
		this.clientGuid = clientGuid;
	}

	/**
	 * @return the property's value, or null
	 */
	public String getProperty(String key) {
		return (String) properties.get(key);
	}

	/**
	 * @param key the property name
	 * @param value the value; null removes the property
	 */
	public void setProperty(String key, String value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}

	/**
	 * @return true when the property is set to "true"
	 */
	public boolean isEnabled(String key) {
		return "true".equalsIgnoreCase(getProperty(key));
	}

	/**
	 * @return false when the {@link #COMPRESSION} property is "false"
	 */
	public boolean supportsCompression() {
		return !"false".equalsIgnoreCase(getProperty(COMPRESSION));
	}
}
