package com.jalnetec.nb;

/**
 * <code>NBException</code> is the checked exception of the SDK. It carries an
 * integer error code (grouped by thousands: basic, GPS, network, navigation,
 * server) and optional custom data that the thrower attaches for the catcher.
 */
public class NBException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Shared exception for an error inside a handler (code 66). */
	public static final NBException InternalError = new NBException(66);

	/** the error code */
	private int errorCode;

	/** data attached by the thrower */
	private Object customData;

	/**
	 * @param errorCode the error code
	 */
	public NBException(int errorCode) {
		this(errorCode, null, (Throwable) null);
	}

	/**
	 * @param errorCode the error code
	 * @param cause the underlying error
	 */
	public NBException(int errorCode, Throwable cause) {
		this(errorCode, cause == null ? null : cause.getMessage(), cause);
	}

	/**
	 * @param errorCode the error code
	 * @param message the detail message
	 */
	public NBException(int errorCode, String message) {
		this(errorCode, message, (Throwable) null);
	}

	/**
	 * @param errorCode the error code
	 * @param message the detail message
	 * @param customData data for the catcher
	 */
	public NBException(int errorCode, String message, Object customData) {
		this(errorCode, message, (Throwable) null);
		this.customData = customData;
	}

	/**
	 * @param errorCode the error code
	 * @param message the detail message
	 * @param cause the underlying error
	 */
	public NBException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	/**
	 * @return the error code
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @return the data attached by the thrower, or null
	 */
	public Object getCustomData() {
		return customData;
	}

	/**
	 * @param customData the data to attach
	 */
	public void setCustomData(Object customData) {
		this.customData = customData;
	}
}
