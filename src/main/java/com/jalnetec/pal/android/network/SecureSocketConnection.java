package com.jalnetec.pal.android.network;

import android.content.Context;

import com.jalnetec.pal.network.IConnectionConfig;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

/**
 * A TLS socket (the platform's default SSL socket factory) to the configured host and port.
 */
public class SecureSocketConnection extends SocketConnection {

	/**
	 * @param ctx not needed to open a socket
	 */
	public SecureSocketConnection(IConnectionConfig connectionConfig, Context ctx) throws IOException {
		super(SSLSocketFactory.getDefault().createSocket(connectionConfig.getHostName(),
				connectionConfig.getHostPort()), connectionConfig);
	}
}
