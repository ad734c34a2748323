package com.jalnetec.debug;

/**
 * <code>IDebugProcessor</code> sees each debug message that passed the source
 * and level filters, and each debug state update.
 */
public interface IDebugProcessor {

	/**
	 * @param msg the debug message
	 * @return true to publish the message, false to drop it
	 */
	public boolean onDebug(DebugMessage msg);

	/**
	 * @param state the current debug state
	 */
	public void onStateChange(DebugState state);
}
