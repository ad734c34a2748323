package com.jalnetec.debug.internal;

import com.jalnetec.debug.IDebug;
import com.jalnetec.debug.IDebugLevel;

/**
 * The {@link IDebug} of one debug source: each call goes to
 * {@link com.jalnetec.debug.Debug#log} with the source and the call's level.
 */
public class Debug implements IDebug {

	/** the debug source of this instance */
	private long source;

	/**
	 * @param source the debug source (an IDebugSource bit)
	 */
	public Debug(long source) {
		this.source = source;
	}

	public void info(String msg) {
		com.jalnetec.debug.Debug.log(msg, source, IDebugLevel.DEBUG_LEVEL_INFO);
	}

	public void warn(String msg) {
		com.jalnetec.debug.Debug.log(msg, source, IDebugLevel.DEBUG_LEVEL_WARNING);
	}

	public void warn(Throwable t) {
		com.jalnetec.debug.Debug.log(t, source, IDebugLevel.DEBUG_LEVEL_WARNING);
	}

	public void error(String msg) {
		com.jalnetec.debug.Debug.log(msg, source, IDebugLevel.DEBUG_LEVEL_ERROR);
	}

	public void error(Throwable t) {
		com.jalnetec.debug.Debug.log(t, source, IDebugLevel.DEBUG_LEVEL_ERROR);
	}

	public void severe(String msg) {
		com.jalnetec.debug.Debug.log(msg, source, IDebugLevel.DEBUG_LEVEL_SEVERE);
	}

	public void severe(Throwable t) {
		com.jalnetec.debug.Debug.log(t, source, IDebugLevel.DEBUG_LEVEL_SEVERE);
	}
}
