package com.jalnetec.nb.internal.dispatch;

/**
 * <code>SystemEventListener</code> is offered the {@link SystemEvent}s of the
 * {@link Dispatcher}, on the dispatcher thread.
 */
public interface SystemEventListener {

	/**
	 * @param event the event
	 * @return true when the listener handled the event (it is then offered
	 *         to no further listener)
	 */
	public boolean onSystemEvent(SystemEvent event);
}
