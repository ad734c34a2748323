package com.jalnetec.debug;

/**
 * <code>IDebug</code> writes debug messages of one debug source at the four
 * debug levels (see {@link IDebugLevel}).
 */
public interface IDebug {

	/**
	 * @param msg an informational message
	 */
	public void info(String msg);

	/**
	 * @param msg a warning message
	 */
	public void warn(String msg);

	/**
	 * @param t a warning throwable
	 */
	public void warn(Throwable t);

	/**
	 * @param msg an error message
	 */
	public void error(String msg);

	/**
	 * @param t an error throwable
	 */
	public void error(Throwable t);

	/**
	 * @param msg a severe message
	 */
	public void severe(String msg);

	/**
	 * @param t a severe throwable
	 */
	public void severe(Throwable t);
}
