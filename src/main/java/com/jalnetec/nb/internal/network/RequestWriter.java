package com.jalnetec.nb.internal.network;

import com.jalnetec.util.stream.StreamException;

/**
 * Where a request writes itself: the open connection.
 */
public interface RequestWriter {

	/**
	 * Writes one frame addressed to target.
	 *
	 * @return the number of bytes written
	 */
	public int output(String target, byte[] body) throws StreamException;

	/**
	 * Told when the request written through this writer is cancelled.
	 */
	public void cancel();

	/**
	 * Told when the request written through this writer timed out.
	 */
	public void timeout();
}
