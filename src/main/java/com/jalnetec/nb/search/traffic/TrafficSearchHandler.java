/*
 * Abstract entry point for traffic incident searches: callers get a TrafficSearchHandlerImpl bound
 * to a listener and context, then start, poll or cancel a request, and results reach the listener.
 */
package com.jalnetec.nb.search.traffic;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.search.traffic.internal.TrafficSearchHandlerImpl;

/**
 * Runs traffic incident searches, one at a time. Instances come from getHandler.
 */
public abstract class TrafficSearchHandler implements NBHandler {

	/**
	 * Protected, so instances exist only through subclasses.
	 */
	protected TrafficSearchHandler() {
	}

	public static TrafficSearchHandler getHandler(TrafficSearchListener listener, NBContext context) {
		return new TrafficSearchHandlerImpl(listener, context);
	}

	public abstract void cancelRequest();

	public abstract boolean isRequestInProgress();

	public abstract void startRequest(TrafficSearchParameters parameters);
}
