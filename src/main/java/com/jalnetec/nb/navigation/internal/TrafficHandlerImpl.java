/*
 * Tracks a single traffic query for one trip. startRequest marks the handler busy and starts a
 * TrafficQueryRequest built from the trip, the given parameters and this handler. notifyListener
 * clears that state and passes the trip to the listener. cancelRequest stops a request only while
 * it is marked in progress, while discard cancels any request but leaves the flag unchanged.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.navigation.NavListener;
import com.jalnetec.nb.navigation.TrafficHandler;
import com.jalnetec.nb.navigation.TrafficParameters;

public class TrafficHandlerImpl extends TrafficHandler {
	private boolean isInProgress;

	private TrafficQueryRequest trafficRequest;

	private TrafficParameters trafficParams;

	private Trip trip;
	
	private NavListener listener;

	public TrafficHandlerImpl(TrafficParameters params, Trip trip, NavListener listener) {
		this.trafficParams = params;
		this.trip = trip;
		this.listener = listener;
	}

	@Override
	public void cancelRequest() {
		if (isInProgress && trafficRequest != null) {
			trafficRequest.cancel();
			trafficRequest = null;
			isInProgress = false;
		}
	}

	public void discard() {
		if (trafficRequest != null) {
			trafficRequest.cancel();
			trafficRequest = null;
		}
	}

	@Override
	public boolean isRequestInProgress() {
		return isInProgress;
	}

	public void notifyListener() {
		isInProgress = false;
		trafficRequest = null;
		listener.onTrafficUpdated(trip);
	}

	/* start updating traffic for a trip */
	@Override
	public void startRequest(TrafficParameters params) throws IllegalStateException {
		// The flag is set before the request starts, so isRequestInProgress already reports true
		// while the request is running.
		isInProgress = true;
		trafficRequest = new TrafficQueryRequest(trip, params, this);
		trafficRequest.start();
	}

}
