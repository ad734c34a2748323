package com.jalnetec.nb.internal.network;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TPSElement;

/**
 * A request whose outcome (reply, cancel, error, progress, timeout) is passed on unchanged to
 * the listener that its handler gave.
 */
public abstract class ForwardingRequest extends NBRequest {

	protected IRequestListener listener;

	protected ForwardingRequest(IRequestListener listener) {
		super();
		this.listener = listener;
	}

	public void requestCancelled(Request req) {
		listener.requestCancelled(req);
	}

	public void requestComplete(Request req, TPSElement reply) {
		listener.requestComplete(req, reply);
	}

	public void requestError(Request req, NBException e) {
		listener.requestError(req, e);
	}

	public void requestProgress(Request req, int percent) {
		listener.requestProgress(req, percent);
	}

	public void requestTimedOut(Request req) {
		listener.requestTimedOut(req);
	}
}
