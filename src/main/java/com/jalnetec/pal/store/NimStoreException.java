package com.jalnetec.pal.store;

/**
 * A record store could not be opened, read or written.
 */
public class NimStoreException extends RuntimeException {

	public NimStoreException(String message) {
		super(message);
	}

	public NimStoreException(Throwable cause) {
		super(cause);
	}
}
