/*
 * Runs one analytics upload at a time and passes the request's callbacks on to the listener.
 * startRequest builds an AnalyticsRequest with this object as its listener. The inProgress flag is
 * set there and is cleared by each completion, error, time-out or cancel callback before the
 * listener hears of it, so the listener may start the next upload from inside a callback.
 */
package com.jalnetec.nb.analytics.internal;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.analytics.AnalyticsHandler;
import com.jalnetec.nb.analytics.AnalyticsListener;
import com.jalnetec.nb.analytics.AnalyticsParameters;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.TPSElement;

/**
 * Sends one "analytics-events" upload at a time; the configuration read from the reply goes to
 * onAnalyticsInformation.
 */
public class AnalyticsHandlerImpl extends AnalyticsHandler implements IRequestListener {

	private AnalyticsListener listener;

	private AnalyticsRequest request;

	private boolean inProgress;

	public AnalyticsHandlerImpl(AnalyticsListener listener, NBContext context) {
		if (context == null || !context.isValid()) {
			throw new IllegalArgumentException("Invalid Context");
		}
		if (listener == null) {
			throw new IllegalArgumentException("Analytics listener cannot be null");
		}
		this.listener = listener;
	}

	public void cancelRequest() {
		if (inProgress) {
			inProgress = false;
			request.cancel();
		}
	}

	public boolean isRequestInProgress() {
		return inProgress;
	}

	public void startRequest(AnalyticsParameters parameters) {
		if (inProgress) {
			throw new IllegalStateException("Another request is in progress");
		}
		if (parameters == null) {
			throw new IllegalArgumentException("Analytics parameters cannot be null");
		}
		request = new AnalyticsRequest(parameters, this);
		// The flag is set before onRequestStart and start so that a second startRequest made from
		// the listener is refused.
		inProgress = true;
		listener.onRequestStart(this);
		request.start();
	}

	public void requestCancelled(Request req) {
		inProgress = false;
		listener.onRequestCancelled(this);
	}

	public void requestComplete(Request req, TPSElement reply) {
		inProgress = false;
		try {
			// Any exception from getResult or from either listener call is reported as NBException
			// code 66; if onRequestComplete throws, the listener has already received the
			// configuration.
			listener.onAnalyticsInformation(request.getResult(), this);
			listener.onRequestComplete(this);
		} catch (Exception e) {
			listener.onRequestError(new NBException(66, e), this);
		}
	}

	public void requestError(Request req, NBException e) {
		inProgress = false;
		listener.onRequestError(e, this);
	}

	public void requestProgress(Request req, int percent) {
		listener.onRequestProgress(percent, this);
	}

	public void requestTimedOut(Request req) {
		inProgress = false;
		listener.onRequestTimedOut(this);
	}
}
