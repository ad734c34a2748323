/*
 * Runs reverse-geocode lookups the same way as GeocodeHandlerImpl. startRequest wraps the point in
 * a ReverseGeocodeRequest and hands it to a SearchHandlerSupport, which handles cancelling and
 * progress. The support's deliver override turns the reply into the single location passed to
 * onReverseGeocode together with this handler.
 */
package com.jalnetec.nb.geocode.internal;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.geocode.ReverseGeocodeHandler;
import com.jalnetec.nb.geocode.ReverseGeocodeInformation;
import com.jalnetec.nb.geocode.ReverseGeocodeListener;
import com.jalnetec.nb.geocode.ReverseGeocodeParameters;
import com.jalnetec.nb.internal.data.DataLocation;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.search.internal.SearchHandlerSupport;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;

/**
 * Sends "reverse-geocode" queries; the reply's "locmatch" becomes the location handed to
 * onReverseGeocode.
 */
public class ReverseGeocodeHandlerImpl extends ReverseGeocodeHandler {

	private ReverseGeocodeListener listener;

	private SearchHandlerSupport support;

	public ReverseGeocodeHandlerImpl(ReverseGeocodeListener l, NBContext context) {
		this.listener = l;
		this.support = new SearchHandlerSupport(this, l, context) {
			protected void deliver(Request req, TPSElement reply) {
				// Only one locmatch is read. A reply with none still calls the listener, with a
				// null location, so the listener learns that the lookup ended.
				TPSElement match = tpschild.getone(reply, "locmatch");
				final Location loc = (match == null) ? null
						: DataLocation.getLocationMatch(match).getLocation();
				// The location is captured as a final local, so the anonymous result always
				// returns the value found in this reply.
				listener.onReverseGeocode(new ReverseGeocodeInformation() {
					public Location getLocation() {
						return loc;
					}
				}, ReverseGeocodeHandlerImpl.this);
			}
		};
	}

	public void cancelRequest() {
		support.cancel();
	}

	public boolean isRequestInProgress() {
		return support.isRequestInProgress();
	}

	public void startRequest(ReverseGeocodeParameters parameters) {
		if (parameters == null)
			throw new IllegalArgumentException("Reverse geocode parameters cannot be null");
		support.start(new ReverseGeocodeRequest(parameters, support));
	}
}
