package com.jalnetec.ab.auth;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

/**
 * The "auth" request of a AuthHandler: the command, the licence key, the language and what else the reply should carry.
 */
class AuthRequest extends NBRequest {

	private AuthParameters parameters;

	private AuthHandler handler;

	private AuthListener listener;

	AuthRequest(AuthParameters parameters, AuthHandler handler, AuthListener listener) {
		this.parameters = parameters;
		this.handler = handler;
		this.listener = listener;
	}

	protected String getType() {

		return "auth";
	}

	public void loadTPSQuery(MutableTPSElement query) {
		tpsuint.set(query, "command", parameters.command);
		if (parameters.licenseKey != null) {
			tpsstr.set(query, "license-key", parameters.licenseKey);
		}
		if (parameters.language != null) {
			tpsstr.set(query, "language", parameters.language);
		}
		if (parameters.wantPurchaseMessage) {
			tpsuint.set(new MutableTPSElement("want-purchase-message", query), "ts",
				parameters.purchaseMessageTs);
		}
		if (parameters.wantRegionInfo) {
			new MutableTPSElement("want-region-info", query);
		}
	}

	/**
	 * The reply is read first; the handler is free again before onRequestComplete, so the
	 * listener may start its next request from there. A reply that cannot be read is reported as
	 * an internal error.
	 */
	public void requestComplete(Request req, TPSElement reply) {

		try {
			AuthInformation information = new AuthInformation(reply);
			listener.onAuth(information, handler);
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
