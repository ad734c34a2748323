package com.jalnetec.pal.network;

/**
 * A connection made by an HTTP request, whose response headers can be read.
 */
public interface IHttpConnection extends IConnection {

	/**
	 * @return the value of the response header, or null
	 */
	public String getHeaderField(String name);
}
