package com.jalnetec.util.stream;

/**
 * <code>StreamEOFException</code>: the stream ended.
 */
public class StreamEOFException extends StreamException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the detail message
	 */
	public StreamEOFException(String message) {
		super(message);
	}
}
