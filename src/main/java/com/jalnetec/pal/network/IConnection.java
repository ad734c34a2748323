package com.jalnetec.pal.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An open connection with one stream each way.
 */
public interface IConnection {

	public InputStream openInputStream() throws IOException;

	public OutputStream openOutputStream() throws IOException;

	public void close() throws IOException;
}
