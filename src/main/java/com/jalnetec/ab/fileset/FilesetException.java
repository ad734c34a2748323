package com.jalnetec.ab.fileset;

import com.jalnetec.nb.NBException;

/**
 * Thrown when a stored fileset or one of its configuration files cannot be had.
 */
public class FilesetException extends NBException {

	private static final long serialVersionUID = 1L;

	public FilesetException(int errorCode, String message) {
		super(errorCode, message);
	}
}
