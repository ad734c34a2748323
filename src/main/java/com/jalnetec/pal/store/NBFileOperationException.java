package com.jalnetec.pal.store;

/**
 * A file operation failed. Codes as returned by IFileFactory.saveStreamToFile and unZipFile:
 * 1 other, 2 interrupted, 10 open, 11 permission, 12 write, 13 read, 14 zip read.
 */
public class NBFileOperationException extends Exception {

	private int errorCode;

	public NBFileOperationException(int errorCode) {
		this.errorCode = errorCode;
	}

	public NBFileOperationException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	/**
	 * An error of code 1 (other) caused by e.
	 */
	public NBFileOperationException(Exception e) {
		super(e);
		this.errorCode = 1;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
