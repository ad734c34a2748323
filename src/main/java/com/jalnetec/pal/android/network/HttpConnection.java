/*
 * Wraps a URLConnection opened on the config's host name, which must be a full URL string. The
 * constructor does all request setup, so it happens before any stream or header call connects.
 */
package com.jalnetec.pal.android.network;

import com.jalnetec.pal.network.IConnectionConfig;
import com.jalnetec.pal.network.IHttpConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * This class provides the capabilities of http connection
 */

public class HttpConnection implements IHttpConnection {
	
	private URLConnection conn = null;
	private IConnectionConfig config = null;
	private InputStream in = null;
	private OutputStream out = null;
	
	/**
	 * Ten seconds, in the milliseconds that setReadTimeout expects.
	 */
	private static final int READ_TIMEOUT_MSEC = 10 * 1000;

	/**
	 * @param connectionConfig 
	 * @throws SecurityException 
	 * @throws IOException 
	 */
	public HttpConnection(IConnectionConfig connectionConfig) throws IOException, SecurityException {
        config = connectionConfig;
        conn = new URL(config.getHostName()).openConnection();
        String guid = connectionConfig.getClientGuid();
		// Request properties can only be set before the connection connects, which is why the
		// header is added here rather than later.
		if(guid != null) {
			conn.setRequestProperty("X-NAVBUILDER-CLIENTID", guid);
		}
		conn.setReadTimeout( READ_TIMEOUT_MSEC );
	}

	public InputStream openInputStream() throws IOException {
		in = conn.getInputStream();
		return in;
	}
	
	public OutputStream openOutputStream() throws IOException {
		// setDoOutput must come before getOutputStream, otherwise the URLConnection refuses to
		// supply an output stream.
		conn.setDoOutput(true);
		out = conn.getOutputStream();
		return out;
	}

	/**
	 * Closes only the streams the open methods have returned; either one may still be null.
	 */
	public void close() throws IOException {
		if(in != null){
			in.close();
		}
		if(out != null){
			out.close();
		}
		
	}

	public String getHeaderField(String name) {
		return conn.getHeaderField(name);
	}
}
