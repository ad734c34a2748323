package com.jalnetec.pal.android.network;

import android.content.Context;

import com.jalnetec.pal.network.IConnection;
import com.jalnetec.pal.network.IConnectionConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A plain TCP socket to the configured host and port. Reads time out after the config property
 * "idle_timeout" (milliseconds) when it is set.
 */
public class SocketConnection implements IConnection {

	private Socket socket;

	public SocketConnection(IConnectionConfig connectionConfig) throws IOException {
		this(new Socket(connectionConfig.getHostName(), connectionConfig.getHostPort()),
				connectionConfig);
	}

	/**
	 * @param ctx not needed to open a socket
	 */
	public SocketConnection(IConnectionConfig connectionConfig, Context ctx) throws IOException {
		this(connectionConfig);
	}

	/**
	 * Wraps a socket that is already connected.
	 */
	SocketConnection(Socket socket, IConnectionConfig connectionConfig) throws IOException {
		this.socket = socket;
		String timeout = connectionConfig.getProperty("idle_timeout");
		if (timeout != null) {
			socket.setSoTimeout(Integer.parseInt(timeout));
		}
	}

	public InputStream openInputStream() throws IOException {
		return socket.getInputStream();
	}

	public OutputStream openOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	public void close() throws IOException {
		socket.close();
	}
}
