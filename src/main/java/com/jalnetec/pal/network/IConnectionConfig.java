package com.jalnetec.pal.network;

/**
 * Where and how a connection is opened.
 */
public interface IConnectionConfig {

	/**
	 * @return the client GUID as text, or null when there is none
	 */
	public String getClientGuid();

	/**
	 * @return the host name, or the full URL for HTTP connections
	 */
	public String getHostName();

	public int getHostPort();

	public String getProperty(String key);

	public boolean isEnabled(String key);
}
