package com.jalnetec.nb.analytics.internal;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;

/**
 * Base of the statistics uploads: passes cancel, error, progress and timeout on to the
 * listener; a subclass reads the reply and passes completion on itself.
 */
public abstract class StatisticsRequest extends NBRequest {

	protected IRequestListener listener;

	public StatisticsRequest(IRequestListener listener) {
		super();
		this.listener = listener;
	}

	public void requestCancelled(Request req) {
		super.requestCancelled(req);
		listener.requestCancelled(req);
	}

	public void requestError(Request req, NBException e) {
		super.requestError(req, e);
		listener.requestError(req, e);
	}

	public void requestProgress(Request req, int percent) {
		super.requestProgress(req, percent);
		listener.requestProgress(req, percent);
	}

	public void requestTimedOut(Request req) {
		super.requestTimedOut(req);
		listener.requestTimedOut(req);
	}
}
