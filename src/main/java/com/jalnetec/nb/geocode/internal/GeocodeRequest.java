/*
 * Builds the body of one geocode query from GeocodeParameters. ForwardingRequest supplies the rest
 * and passes the reply to the listener given at construction, which GeocodeHandlerImpl sets to its
 * search support.
 */
package com.jalnetec.nb.geocode.internal;

import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.ResultSlice;
import com.jalnetec.nb.geocode.GeocodeParameters;
import com.jalnetec.nb.internal.data.DataLocation;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.ForwardingRequest;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

/**
 * The "geocode" query: a free-form address ("freeform-address": text, country) or a structured
 * "location", and the wanted "slice" of matches. The reply goes unchanged to the listener.
 */
class GeocodeRequest extends ForwardingRequest {

	private GeocodeParameters params;

	GeocodeRequest(GeocodeParameters params, IRequestListener listener) {
		super(listener);
		this.params = params;
	}

	protected String getType() {
		return "geocode";
	}

	public void loadTPSQuery(MutableTPSElement query) {
		Location loc = params.getLocation();
		if (loc.getType() == Location.FREE_FORM) {
			MutableTPSElement ff = new MutableTPSElement("freeform-address", query);
			// A missing text or country is written as an empty string, so both attributes are
			// always present.
			tpsstr.set(ff, "text", loc.getFreeform() == null ? "" : loc.getFreeform());
			tpsstr.set(ff, "country", loc.getCountry() == null ? "" : loc.getCountry());
		} else {
			query.attach(DataLocation.toTPS(loc));
		}
		ResultSlice slice = params.getResultSlice();
		MutableTPSElement se = new MutableTPSElement("slice", query);
		// With no slice requested, the first ten matches are asked for (start 0, end 10). A
		// caller's slice is written as given, so 10 to 20 asks for that window. No total is sent.
		tpsuint.set(se, "start", slice == null ? 0 : slice.getStart());
		tpsuint.set(se, "end", slice == null ? 10 : slice.getEnd());
	}
}
