package com.jalnetec.nb.analytics;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.analytics.internal.AnalyticsHandlerImpl;

/**
 * This is the base type for analytics request handlers. Only getAnalyticsHandler creates instances
 * here, and cancellation and progress checks are left to subclasses.
 */
public abstract class StatisticsHandler implements NBHandler {
	/**
	 * Protected constructor.
	 */
	protected StatisticsHandler() {

	}

	/**
	 * Creates an analytics handler for the given listener and context.
	 *
	 * @param listener The listener to notify.
	 * @param nbc The context to use.
	 * @return a new analytics handler.
	 */
	public static AnalyticsHandler getAnalyticsHandler(AnalyticsListener listener,
			NBContext nbc) {
		// A new AnalyticsHandlerImpl is built on every call, and nothing is cached or shared
		// between callers.
		return new AnalyticsHandlerImpl(listener, nbc);

	}

	/**
	 * Cancels the current request.
	 */
	public abstract void cancelRequest();

	/**
	 * Checks to see if there is a request currently in progress.
	 * 
	 * @return <code>true</code> if there is a current request in progress, <code>false</code>
	 *         otherwise.
	 */
	public abstract boolean isRequestInProgress();
}
