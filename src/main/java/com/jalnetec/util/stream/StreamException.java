package com.jalnetec.util.stream;

/**
 * <code>StreamException</code> is the checked error of reading or writing a
 * network stream.
 */
public class StreamException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the detail message
	 */
	public StreamException(String message) {
		super(message);
	}
}
