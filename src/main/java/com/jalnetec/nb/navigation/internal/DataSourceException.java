package com.jalnetec.nb.navigation.internal;

/**
 * Raised by a data source when the value an instruction asks for does not exist (no such maneuver,
 * no stack, missing pronunciation). Unchecked: the instruction builders catch it where they can
 * drop the element.
 */
public class DataSourceException extends RuntimeException {

	public DataSourceException(String message) {
		super(message);
	}
}
