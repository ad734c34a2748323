package com.jalnetec.app.util;

/**
 * <code>NimAppException</code> is the checked exception of the application
 * layer: an error code and the object that raised it.
 */
public class NimAppException extends Exception {

	private static final long serialVersionUID = 1L;

	/** the error code */
	private int errorCode;

	/** the object that raised the error */
	private Object source;

	/**
	 * @param errorCode the error code
	 * @param source the object that raised the error
	 */
	public NimAppException(int errorCode, Object source) {
		this(errorCode, source, null);
	}

	/**
	 * @param errorCode the error code
	 * @param cause the underlying error
	 */
	public NimAppException(int errorCode, Throwable cause) {
		this(errorCode, null, cause);
	}

	/**
	 * @param errorCode the error code
	 * @param source the object that raised the error
	 * @param cause the underlying error
	 */
	public NimAppException(int errorCode, Object source, Throwable cause) {
		super("error " + errorCode + (source == null ? "" : " in " + source.getClass().getName())
				+ (cause == null ? "" : ": " + cause.getMessage()), cause);
		this.errorCode = errorCode;
		this.source = source;
	}

	/**
	 * @return the error code
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
