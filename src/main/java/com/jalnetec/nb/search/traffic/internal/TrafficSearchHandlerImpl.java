/*
 * Implements traffic search by handing the request lifecycle to a SearchHandlerSupport.
 * startRequest wraps the parameters in a ProxPOISearchRequest of kind "traffic-incidents". When
 * the reply arrives, deliver turns it into a TrafficSearchResultImpl and passes that to the
 * listener with this handler.
 */
package com.jalnetec.nb.search.traffic.internal;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.internal.data.DataProxMatch;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.search.internal.ProxPOISearchRequest;
import com.jalnetec.nb.search.internal.SearchHandlerSupport;
import com.jalnetec.nb.search.traffic.TrafficSearchHandler;
import com.jalnetec.nb.search.traffic.TrafficSearchListener;
import com.jalnetec.nb.search.traffic.TrafficSearchParameters;
import com.jalnetec.tps.TPSElement;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Sends "traffic-incidents" queries; each proxmatch of the reply becomes a TrafficIncidentPOI.
 */
public class TrafficSearchHandlerImpl extends TrafficSearchHandler {

	private TrafficSearchListener listener;

	private SearchHandlerSupport support;

	public TrafficSearchHandlerImpl(TrafficSearchListener l, NBContext context) {
		this.listener = l;
		this.support = new SearchHandlerSupport(this, l, context) {
			protected void deliver(Request req, TPSElement reply) {
				Vector incidents = new Vector();
				// Each proxmatch child becomes one incident, in reply order; a reply with none
				// yields an empty result, not null.
				Enumeration e = reply.enumChildren("proxmatch");
				while (e.hasMoreElements()) {
					incidents.addElement(DataProxMatch.getTrafficPOI((TPSElement) e.nextElement()));
				}
				TrafficSearchResultImpl result = new TrafficSearchResultImpl(incidents);
				((ProxPOISearchRequest) req).parseCommon(reply, result);
				listener.onTrafficSearch(result, TrafficSearchHandlerImpl.this);
			}
		};
	}

	public void cancelRequest() {
		support.cancel();
	}

	public boolean isRequestInProgress() {
		return support.isRequestInProgress();
	}

	public void startRequest(TrafficSearchParameters parameters) {
		// Null parameters are rejected before any request is built.
		if (parameters == null)
			throw new IllegalArgumentException("Search parameters cannot be null");
		support.start(new ProxPOISearchRequest("traffic-incidents", parameters, support));
	}
}
