package com.jalnetec.pal.android.network;

import android.content.Context;

import com.jalnetec.pal.network.IConnectionConfig;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A TLS socket (the platform's default SSL socket factory) to the configured host and port. The
 * handshake checks that the server's certificate is issued for that host name.
 */
public class SecureSocketConnection extends SocketConnection {

	/**
	 * @param ctx not needed to open a socket
	 */
	public SecureSocketConnection(IConnectionConfig connectionConfig, Context ctx) throws IOException {
		super(createSocket(connectionConfig), connectionConfig);
	}

	private static Socket createSocket(IConnectionConfig connectionConfig) throws IOException {
		SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(
				connectionConfig.getHostName(), connectionConfig.getHostPort());
		SSLParameters params = socket.getSSLParameters();
		params.setEndpointIdentificationAlgorithm("HTTPS");
		socket.setSSLParameters(params);
		return socket;
	}
}
