package com.jalnetec.ab.servermessage;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

/**
 * The "message-status" request of a ServerMessageStatusHandler: the time stamp, the language and the ids of the messages the client holds.
 */
class ServerMessageStatusRequest extends NBRequest {

	private ServerMessageStatusParameters parameters;

	private ServerMessageStatusHandler handler;

	private ServerMessageListener listener;

	ServerMessageStatusRequest(ServerMessageStatusParameters parameters, ServerMessageStatusHandler handler, ServerMessageListener listener) {
		this.parameters = parameters;
		this.handler = handler;
		this.listener = listener;
	}

	protected String getType() {

		return "message-status";
	}

	public void loadTPSQuery(MutableTPSElement query) {
		tpsuint.set(query, "ts", parameters.timestamp);
		tpsstr.set(query, "language", parameters.language);
		if (parameters.ids != null) {
			for (int i = 0; i < parameters.ids.length; i++) {
				tpsstr.set(new MutableTPSElement("message-id", query), "id", parameters.ids[i]);
			}
		}
	}

	/**
	 * The reply is read first; the handler is free again before onRequestComplete, so the
	 * listener may start its next request from there. A reply that cannot be read is reported as
	 * an internal error.
	 */
	public void requestComplete(Request req, TPSElement reply) {

		try {
			ServerMessageStatusInformation information = new ServerMessageStatusInformation(reply);
			listener.onStatusUpdate(information, handler);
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
