package com.jalnetec.nb.build;

/**
 * <code>BuildConfig</code> holds the SDK's build-time switches.
 */
public final class BuildConfig {

	/** Debug output through com.jalnetec.debug.Debug. */
	public static final boolean DEBUG = false;

	/** Extra, verbose debug output. */
	public static final boolean DEBUG_VERBOSE = false;

	/** Records written to the QA log (each record is a no-op until QALogger.init). */
	public static final boolean QA_LOGGING = true;

	/** Extra, verbose QA log records. */
	public static final boolean QA_LOGGING_VERBOSE = false;

	/** Build for low-memory devices (frees memory around packing). */
	public static final boolean LITENAV = false;

	/**
	 * Connect to the configured host name as given, without the encoded
	 * authentication token as first host label.
	 */
	public static final boolean IGNORE_TOKEN_IN_URL = true;

	/** No analytics upload while the device is roaming. */
	public static final boolean ROAMING_MODE = true;

	/** Read the translation code of unnamed "toward" roads. */
	public static final boolean NEED_TOWARDS_ROAD_INFO = true;

	/** Prefix of the names of the SDK's local stores. */
	public static final String APP_MODULE_NAME = "nb_";

	private BuildConfig() {
	}
}
