package com.jalnetec.nb.internal.dispatch;

/**
 * <code>HeartBeatListener</code> is called on the dispatcher thread at each
 * heartbeat of the {@link Dispatcher}.
 */
public interface HeartBeatListener {

	/**
	 * A heartbeat.
	 */
	public void onHeartBeat();
}
