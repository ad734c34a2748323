package com.jalnetec.util.stream;

/**
 * <code>StreamIOException</code>: reading or writing the stream failed.
 */
public class StreamIOException extends StreamException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the detail message
	 */
	public StreamIOException(String message) {
		super(message);
	}
}
