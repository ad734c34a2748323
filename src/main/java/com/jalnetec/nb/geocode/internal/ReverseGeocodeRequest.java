package com.jalnetec.nb.geocode.internal;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.geocode.ReverseGeocodeParameters;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsdouble;

/**
 * The "reverse-geocode" query: one "point" (lat, lon). The reply goes unchanged to the listener.
 */
class ReverseGeocodeRequest extends NBRequest {

	private ReverseGeocodeParameters params;

	private IRequestListener listener;

	ReverseGeocodeRequest(ReverseGeocodeParameters params, IRequestListener listener) {
		super();
		this.params = params;
		this.listener = listener;
	}

	protected String getType() {
		return "reverse-geocode";
	}

	public void loadTPSQuery(MutableTPSElement query) {
		MutableTPSElement point = new MutableTPSElement("point", query);
		tpsdouble.set(point, "lat", params.getLatitude());
		tpsdouble.set(point, "lon", params.getLongitude());
	}

	public void requestCancelled(Request req) {
		super.requestCancelled(req);
		listener.requestCancelled(req);
	}

	public void requestComplete(Request req, TPSElement reply) {
		listener.requestComplete(req, reply);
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
