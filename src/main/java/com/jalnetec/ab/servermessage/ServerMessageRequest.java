package com.jalnetec.ab.servermessage;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

/**
 * The "message" request of a ServerMessageHandler: the time stamp and the language; the reply holds the messages.
 */
class ServerMessageRequest extends NBRequest {

	private ServerMessageParameters parameters;

	private ServerMessageHandler handler;

	private ServerMessageListener listener;

	ServerMessageRequest(ServerMessageParameters parameters, ServerMessageHandler handler, ServerMessageListener listener) {
		this.parameters = parameters;
		this.handler = handler;
		this.listener = listener;
	}

	protected String getType() {

		return "message";
	}

	public void loadTPSQuery(MutableTPSElement query) {
		tpsuint.set(query, "ts", parameters.timestamp);
		tpsstr.set(query, "language", parameters.language);
	}

	/**
	 * The reply is read first; the handler is free again before onRequestComplete, so the
	 * listener may start its next request from there. A reply that cannot be read is reported as
	 * an internal error.
	 */
	public void requestComplete(Request req, TPSElement reply) {

		try {
			ServerMessageInformation information = new ServerMessageInformation(reply);
			listener.onMessage(information, handler);
			handler.clear(this);
			listener.onRequestComplete(handler);
		}
		catch (RuntimeException e) {
			handler.clear(this);
			listener.onRequestError(NBException.InternalError, handler);
		}
	}

	public void requestCancelled(Request req) {

		handler.clear(this);
		listener.onRequestCancelled(handler);
		super.requestCancelled(req);
	}

	public void requestError(Request req, NBException ex) {

		handler.clear(this);
		listener.onRequestError(ex, handler);
		super.requestError(req, ex);
	}

	public void requestProgress(Request req, int val) {

		listener.onRequestProgress(val, handler);
		super.requestProgress(req, val);
	}

	public void requestTimedOut(Request req) {

		handler.clear(this);
		listener.onRequestTimedOut(handler);
		super.requestTimedOut(req);
	}
}
