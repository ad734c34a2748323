/*
 * Abstract entry point for weather searches. getHandler returns a WeatherSearchHandlerImpl bound
 * to the listener and context, and the three abstract methods start, poll and cancel its request.
 */
package com.jalnetec.nb.search.weather;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.search.internal.WeatherSearchHandlerImpl;

/**
 * Runs weather searches, one at a time. Instances come from getHandler.
 */
public abstract class WeatherSearchHandler implements NBHandler {

	/**
	 * Protected, so instances exist only through subclasses.
	 */
	protected WeatherSearchHandler() {
	}

	public static WeatherSearchHandler getHandler(WeatherSearchListener listener, NBContext context) {
		return new WeatherSearchHandlerImpl(listener, context);
	}

	public abstract void cancelRequest();

	public abstract boolean isRequestInProgress();

	public abstract void startRequest(WeatherSearchParameters parameters);
}
