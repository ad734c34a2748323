package com.jalnetec.pal.network;

import java.io.IOException;

/**
 * Opens connections on the platform.
 */
public interface IConnectionHandler {

	/**
	 * Opens a stream connection to the configured host and port.
	 */
	public IConnection openConnection(IConnectionConfig connectionConfig) throws SecurityException,
			IOException;

	/**
	 * Opens an HTTP connection to the URL given as host name.
	 */
	public IHttpConnection openHttpConnection(IConnectionConfig connectionConfig)
			throws SecurityException, IOException;
}
