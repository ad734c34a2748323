/*
 * Runs geocode searches through a SearchHandlerSupport that owns the request lifecycle.
 * startRequest checks the parameters and hands a GeocodeRequest to the support, and cancelRequest
 * and isRequestInProgress defer to it. When a reply arrives, the support calls deliver, which
 * parses the reply and calls onGeocode with this handler.
 */
package com.jalnetec.nb.geocode.internal;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.ResultSlice;
import com.jalnetec.nb.geocode.GeocodeHandler;
import com.jalnetec.nb.geocode.GeocodeInformation;
import com.jalnetec.nb.geocode.GeocodeListener;
import com.jalnetec.nb.geocode.GeocodeParameters;
import com.jalnetec.nb.internal.data.DataLocation;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.search.internal.SearchHandlerSupport;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Sends "geocode" queries; the reply's "locmatch" children and its "slice" (start, end, total)
 * become the GeocodeInformation handed to onGeocode.
 */
public class GeocodeHandlerImpl extends GeocodeHandler {

	private GeocodeListener listener;

	private SearchHandlerSupport support;

	/** The matches of one reply. */
	static class Result implements GeocodeInformation {
		Vector locations = new Vector();

		ResultSlice slice = new ResultSlice();

		public ResultSlice getResultSlice() {
			return slice;
		}

		public int getLocationCount() {
			return locations.size();
		}

		public Location getLocation(int index) {
			return (Location) locations.elementAt(index);
		}
	}

	public GeocodeHandlerImpl(GeocodeListener l, NBContext context) {
		this.listener = l;
		// The support is also the GeocodeRequest's IRequestListener (see startRequest), so replies
		// come back through this deliver override.
		this.support = new SearchHandlerSupport(this, l, context) {
			protected void deliver(Request req, TPSElement reply) {
				listener.onGeocode(parse(reply), GeocodeHandlerImpl.this);
			}
		};
	}

	static Result parse(TPSElement reply) {
		Result result = new Result();
		Enumeration e = reply.enumChildren("locmatch");
		while (e.hasMoreElements()) {
			Location loc = DataLocation.getLocationMatch((TPSElement) e.nextElement()).getLocation();
			// Matches without a location are dropped, so the location count can be lower than the
			// number of locmatch children.
			if (loc != null)
				result.locations.addElement(loc);
		}
		TPSElement slice = tpschild.getone(reply, "slice");
		if (slice != null) {
			result.slice.setStart((int) tpsuint.get(slice, "start"));
			result.slice.setEnd((int) tpsuint.get(slice, "end"));
			result.slice.setTotal((int) tpsuint.get(slice, "total"));
		} else {
			// Without a slice element the reply is taken as the whole result: with 3 kept matches
			// the slice becomes start 0, end 3, total 3.
			result.slice.setStart(0);
			result.slice.setEnd(result.locations.size());
			result.slice.setTotal(result.locations.size());
		}
		return result;
	}

	public void cancelRequest() {
		support.cancel();
	}

	public boolean isRequestInProgress() {
		return support.isRequestInProgress();
	}

	public void startRequest(GeocodeParameters parameters) {
		// A missing location is rejected too, because GeocodeRequest reads its type without a null
		// check when it builds the query.
		if (parameters == null || parameters.getLocation() == null)
			throw new IllegalArgumentException("Geocode parameters cannot be null");
		support.start(new GeocodeRequest(parameters, support));
	}
}
