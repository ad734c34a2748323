/*
 * Reads the config's host name as a URL through a buffered stream, while anything written to the
 * output stream is only collected in memory.
 */
package com.jalnetec.pal.android.network;

import com.jalnetec.pal.network.IConnection;
import com.jalnetec.pal.network.IConnectionConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * This class provides the capabilities of http connection
 */
public class HttpSimpleConnection implements IConnection {
	
	private IConnectionConfig config = null;
	
	private InputStream in = null;
	private OutputStream out = null;
	
	/**
	 * @param connectionConfig 
	 * @throws IOException 
	 */
	public HttpSimpleConnection(IConnectionConfig connectionConfig) throws IOException, SecurityException {
		config = connectionConfig;
	}

	public InputStream openInputStream() throws IOException {
		in =  new BufferedInputStream(new URL(config.getHostName()).openStream(), 8192);
		return in;
	}

	public OutputStream openOutputStream() throws IOException {
		out = new ByteArrayOutputStream();
		return out;
	}

	public void close() throws IOException {
		if(in != null){
			in.close();
		}
		if(out != null){
			out.close();
		}
	}
}
