package com.jalnetec.nb.internal.dispatch;

/**
 * <code>IDispatcher</code> runs the SDK's background thread: it gives a
 * heartbeat to its heartbeat listeners and hands queued system events to its
 * system event listeners.
 */
public interface IDispatcher {

	/**
	 * Starts the dispatcher thread (no effect when it runs already).
	 */
	public void start();

	/**
	 * Stops the dispatcher thread and drops the listeners and queued events.
	 */
	public void destroy();

	public void addHeartBeatListener(HeartBeatListener listener);

	public void removeHeartBeatListener(HeartBeatListener listener);

	public void addSystemEventListener(SystemEventListener listener);

	public void removeSystemEventListener(SystemEventListener listener);

	/**
	 * Queues an event for the dispatcher thread.
	 * 
	 * @param type the event type
	 * @param payload the event data, or null
	 */
	public void putSystemEvent(int type, Object payload);
}
