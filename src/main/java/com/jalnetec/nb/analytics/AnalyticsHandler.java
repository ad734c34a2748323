package com.jalnetec.nb.analytics;

/**
 * Uploads analytics events; instances come from
 * {@link StatisticsHandler#getAnalyticsHandler(AnalyticsListener, com.jalnetec.nb.NBContext)}.
 */
public abstract class AnalyticsHandler extends StatisticsHandler {

	protected AnalyticsHandler() {
	}

	/**
	 * Sends the queued events of the parameters with the wanted configuration categories.
	 */
	public abstract void startRequest(AnalyticsParameters parameters);
}
