package com.jalnetec.ab.profile;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.tps.attrio.tpsstr;

/**
 * The "profile" request of a ProfileHandler: the user, the keys to read and the pairs to write.
 */
class ProfileRequest extends NBRequest {

	private ProfileParameters parameters;

	private ProfileHandler handler;

	private ProfileListener listener;

	ProfileRequest(ProfileParameters parameters, ProfileHandler handler, ProfileListener listener) {
		this.parameters = parameters;
		this.handler = handler;
		this.listener = listener;
	}

	protected String getType() {

		return "profile";
	}

	public void loadTPSQuery(MutableTPSElement query) {
		tpsstr.set(query, "user", parameters.user);
		for (int i = 0; i < parameters.getValues.size(); i++) {
			Pair p = (Pair) parameters.getValues.elementAt(i);
			tpsstr.set(new MutableTPSElement("get-value", query), "key", p.getKey());
		}
		for (int i = 0; i < parameters.setValues.size(); i++) {
			Pair p = (Pair) parameters.setValues.elementAt(i);
			MutableTPSElement e = new MutableTPSElement("set-value", query);
			tpsstr.set(e, "key", p.getKey());
			tpsstr.set(e, "value", p.getValue());
		}
	}

	/**
	 * The reply is read first; the handler is free again before onRequestComplete, so the
	 * listener may start its next request from there. A reply that cannot be read is reported as
	 * an internal error.
	 */
	public void requestComplete(Request req, TPSElement reply) {

		try {
			ProfileInformation information = new ProfileInformation(reply);
			listener.onProfile(information, handler);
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
