package com.jalnetec.ab.license;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

/**
 * The "license" request of a LicenseHandler: the action, the requester and the licences with their bundles.
 */
class LicenseRequest extends NBRequest {

	private LicenseParameters parameters;

	private LicenseHandler handler;

	private LicenseListener listener;

	LicenseRequest(LicenseParameters parameters, LicenseHandler handler, LicenseListener listener) {
		this.parameters = parameters;
		this.handler = handler;
		this.listener = listener;
	}

	protected String getType() {

		return "license";
	}

	public void loadTPSQuery(MutableTPSElement query) {
		tpsstr.set(query, "request-id", parameters.requestId);
		tpsstr.set(query, "action", parameters.action);
		tpsstr.set(query, "vendor", parameters.vendorName);
		tpsstr.set(query, "subscriber-key", parameters.subscriberKey);
		if (parameters.country != null) {
			tpsstr.set(query, "country", parameters.country);
		}
		if (parameters.language != null) {
			tpsstr.set(query, "language", parameters.language);
		}
		for (int i = 0; i < parameters.licenses.size(); i++) {
			((License) parameters.licenses.elementAt(i)).toTPS(query);
		}
	}

	/**
	 * The reply is read first; the handler is free again before onRequestComplete, so the
	 * listener may start its next request from there. A reply that cannot be read is reported as
	 * an internal error.
	 */
	public void requestComplete(Request req, TPSElement reply) {

		try {
			LicenseInformation information = new LicenseInformation(reply);
			listener.onLicenses(information, handler);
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
