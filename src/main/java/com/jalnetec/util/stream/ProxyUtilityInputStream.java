package com.jalnetec.util.stream;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * <code>ProxyUtilityInputStream</code> stands between a connection's input
 * stream and its readers and hands every call on to the connection's stream.
 */
public class ProxyUtilityInputStream extends FilterInputStream {

	/**
	 * @param in the connection's input stream
	 */
	public ProxyUtilityInputStream(InputStream in) {
		super(in);
	}
}
