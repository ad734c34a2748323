/*
 * Runs one event search at a time by handing a ProxPOISearchRequest of type "event" to a
 * SearchHandlerSupport, which tracks the request and reports start, progress, cancel, error and
 * timeout. When the current request completes, the support calls deliver, which parses the reply
 * into an EventSearchResultImpl and passes it to onEventSearch. An exception thrown while parsing
 * reaches the listener as onRequestError instead of onRequestComplete.
 */
package com.jalnetec.nb.search.internal;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.internal.data.DataEvent;
import com.jalnetec.nb.internal.data.DataProxMatch;
import com.jalnetec.nb.internal.data.DataProxMatchSummary;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.search.event.EventSearchHandler;
import com.jalnetec.nb.search.event.EventSearchListener;
import com.jalnetec.nb.search.event.EventSearchParameters;
import com.jalnetec.tps.TPSElement;

import java.util.Enumeration;

/**
 * Sends "event" queries; a reply's proxmatch-summary, event-content and proxmatch (venue)
 * children become an EventSearchResultImpl for onEventSearch.
 */
public class EventSearchHandlerImpl extends EventSearchHandler {

	private EventSearchListener listener;

	private SearchHandlerSupport support;

	public EventSearchHandlerImpl(EventSearchListener l, NBContext context) {
		this.listener = l;
		this.support = new SearchHandlerSupport(this, l, context) {
			protected void deliver(Request req, TPSElement reply) {
				// The cast holds because startRequest only ever starts ProxPOISearchRequest
				// instances on this support.
				ProxPOISearchRequest r = (ProxPOISearchRequest) req;
				listener.onEventSearch(parse(reply, r), EventSearchHandlerImpl.this);
			}
		};
	}

	static EventSearchResultImpl parse(TPSElement reply, ProxPOISearchRequest r) {
		EventSearchResultImpl result = new EventSearchResultImpl();
		Enumeration e = reply.enumChildren("proxmatch-summary");
		while (e.hasMoreElements()) {
			result.addEventSummary(DataProxMatchSummary.getEventSummary((TPSElement) e.nextElement()));
		}
		e = reply.enumChildren("event-content");
		while (e.hasMoreElements()) {
			result.addEventContent(DataEvent.getEventContent((TPSElement) e.nextElement()));
		}
		// Counts venues from 0 in reply order and feeds makeSearchInfo, so the third proxmatch
		// gets index 2; summaries and contents are not counted.
		int i = 0;
		e = reply.enumChildren("proxmatch");
		while (e.hasMoreElements()) {
			POI poi = DataProxMatch.getVenueSearchPOI((TPSElement) e.nextElement());
			poi.setSearchInfo(DataProxMatch.makeSearchInfo(r, i++));
			result.addPOI(poi);
		}
		// Runs after the lists are filled and sets the paging state, suggestion and search event
		// cookie on the same result.
		r.parseCommon(reply, result);
		return result;
	}

	public void cancelRequest() {
		support.cancel();
	}

	public boolean isRequestInProgress() {
		return support.isRequestInProgress();
	}

	public void startRequest(EventSearchParameters parameters) {
		if (parameters == null)
			throw new IllegalArgumentException("Search parameters cannot be null");
		// support.start throws IllegalStateException while an earlier request is still in
		// progress, and calls onRequestStart before sending.
		support.start(new ProxPOISearchRequest("event", parameters, support));
	}
}
