package com.jalnetec.nb.navigation;

import com.jalnetec.nb.NBHandler;

/**
 * Requests traffic updates for a running trip. TrafficHandlerImpl is the implementation.
 */
public abstract class TrafficHandler implements NBHandler {

	protected TrafficHandler() {
	}

	/**
	 * Starts a traffic update; the listener hears onTrafficUpdated when it arrived.
	 */
	public abstract void startRequest(TrafficParameters params) throws IllegalStateException;
}
