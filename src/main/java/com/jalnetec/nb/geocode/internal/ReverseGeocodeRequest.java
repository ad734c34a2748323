/*
 * Writes the query body for one reverse geocode: a point child of the query holding the latitude
 * and longitude as doubles. The rest of the request comes from ForwardingRequest.
 */
package com.jalnetec.nb.geocode.internal;

import com.jalnetec.nb.geocode.ReverseGeocodeParameters;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.ForwardingRequest;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.attrio.tpsdouble;

/**
 * The "reverse-geocode" query: one "point" (lat, lon). The reply goes unchanged to the listener.
 */
class ReverseGeocodeRequest extends ForwardingRequest {

	private ReverseGeocodeParameters params;

	ReverseGeocodeRequest(ReverseGeocodeParameters params, IRequestListener listener) {
		super(listener);
		this.params = params;
	}

	protected String getType() {
		return "reverse-geocode";
	}

	public void loadTPSQuery(MutableTPSElement query) {
		// The point is created with the query as its parent, so no separate attach call is needed.
		MutableTPSElement point = new MutableTPSElement("point", query);
		tpsdouble.set(point, "lat", params.getLatitude());
		tpsdouble.set(point, "lon", params.getLongitude());
	}
}
