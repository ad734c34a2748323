package com.jalnetec.ab.fileset;

/**
 * Thrown when a configuration element lacks the attribute or child asked for.
 */
public class ConfigException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigException(String message) {
		super(message);
	}
}
