/*
 * Routes log messages to Debug.log, tagging each with one of two sources, the enhanced data
 * manager (edm methods) or navigation (nav methods), and a level from info to severe. Every method
 * is a static one-line call with no state of its own. The String and Throwable overloads differ
 * only in what Debug receives.
 */
package com.jalnetec.util.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebugLevel;
import com.jalnetec.debug.IDebugSource;

/**
 * <code>Logger</code> writes the debug messages of the enhanced data manager
 * and of navigation through {@link Debug}.
 */
public class Logger {

	/**
	 * True when the extra navigation debug output is wanted (debug builds).
	 */
	public static final boolean debugMode = com.jalnetec.nb.build.BuildConfig.DEBUG;

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private Logger() {
	}

	public static void edmInfo(String msg) {
		Debug.log(msg, IDebugSource.DEBUG_SOURCE_ENHANCED_DATA_MANAGER, IDebugLevel.DEBUG_LEVEL_INFO);
	}

	/**
	 * Passes the Throwable itself rather than its message, so Debug receives the whole error
	 * object.
	 */
	public static void edmInfo(Throwable t) {
		Debug.log(t, IDebugSource.DEBUG_SOURCE_ENHANCED_DATA_MANAGER, IDebugLevel.DEBUG_LEVEL_INFO);
	}

	public static void edmWarning(String msg) {
		Debug.log(msg, IDebugSource.DEBUG_SOURCE_ENHANCED_DATA_MANAGER, IDebugLevel.DEBUG_LEVEL_WARNING);
	}

	public static void edmWarning(Throwable t) {
		Debug.log(t, IDebugSource.DEBUG_SOURCE_ENHANCED_DATA_MANAGER, IDebugLevel.DEBUG_LEVEL_WARNING);
	}

	public static void edmError(String msg) {
		Debug.log(msg, IDebugSource.DEBUG_SOURCE_ENHANCED_DATA_MANAGER, IDebugLevel.DEBUG_LEVEL_ERROR);
	}

	public static void edmError(Throwable t) {
		Debug.log(t, IDebugSource.DEBUG_SOURCE_ENHANCED_DATA_MANAGER, IDebugLevel.DEBUG_LEVEL_ERROR);
	}

	/**
	 * Severe is the highest level used here, and only the enhanced data manager source logs at it.
	 */
	public static void edmSevere(String msg) {
		Debug.log(msg, IDebugSource.DEBUG_SOURCE_ENHANCED_DATA_MANAGER, IDebugLevel.DEBUG_LEVEL_SEVERE);
	}

	public static void edmSevere(Throwable t) {
		Debug.log(t, IDebugSource.DEBUG_SOURCE_ENHANCED_DATA_MANAGER, IDebugLevel.DEBUG_LEVEL_SEVERE);
	}

	/**
	 * From here on, messages go under the navigation source instead.
	 */
	public static void navInfo(String msg) {
		Debug.log(msg, IDebugSource.DEBUG_SOURCE_NAVIGATION, IDebugLevel.DEBUG_LEVEL_INFO);
	}

	public static void navWarning(String msg) {
		Debug.log(msg, IDebugSource.DEBUG_SOURCE_NAVIGATION, IDebugLevel.DEBUG_LEVEL_WARNING);
	}

	public static void navWarning(Throwable t) {
		Debug.log(t, IDebugSource.DEBUG_SOURCE_NAVIGATION, IDebugLevel.DEBUG_LEVEL_WARNING);
	}

	public static void navError(String msg) {
		Debug.log(msg, IDebugSource.DEBUG_SOURCE_NAVIGATION, IDebugLevel.DEBUG_LEVEL_ERROR);
	}

	public static void navError(Throwable t) {
		Debug.log(t, IDebugSource.DEBUG_SOURCE_NAVIGATION, IDebugLevel.DEBUG_LEVEL_ERROR);
	}
}
