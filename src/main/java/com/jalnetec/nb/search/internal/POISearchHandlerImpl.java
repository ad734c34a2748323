/*
 * Runs one local POI search at a time through SearchHandlerSupport with a ProxPOISearchRequest of
 * type "proxpoi". When the current request completes, deliver parses the POIs, parseCommon adds
 * the paging state, suggestion and search event cookie, and the finished result goes to
 * onLocalSearch.
 */
package com.jalnetec.nb.search.internal;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.internal.data.DataProxMatch;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.search.poi.POISearchHandler;
import com.jalnetec.nb.search.poi.POISearchListener;
import com.jalnetec.nb.search.poi.POISearchParameters;
import com.jalnetec.tps.TPSElement;

/**
 * Sends "proxpoi" queries; each reply becomes a POISearchResultImpl for onLocalSearch.
 */
public class POISearchHandlerImpl extends POISearchHandler {

	private POISearchListener listener;

	private SearchHandlerSupport support;

	public POISearchHandlerImpl(POISearchListener l, NBContext context) {
		this.listener = l;
		this.support = new SearchHandlerSupport(this, l, context) {
			protected void deliver(Request req, TPSElement reply) {
				ProxPOISearchRequest r = (ProxPOISearchRequest) req;
				POISearchResultImpl result = DataProxMatch.parsePOIs(reply, r);
				// Must come before onLocalSearch so that the paging state is already on the result
				// the listener gets.
				r.parseCommon(reply, result);
				listener.onLocalSearch(result, POISearchHandlerImpl.this);
			}
		};
	}

	public void cancelRequest() {
		support.cancel();
	}

	public boolean isRequestInProgress() {
		return support.isRequestInProgress();
	}

	public void startRequest(POISearchParameters parameters) {
		if (parameters == null)
			throw new IllegalArgumentException("Search parameters cannot be null");
		// Throws IllegalStateException if a request is still in progress; cancelRequest first to
		// start over.
		support.start(new ProxPOISearchRequest("proxpoi", parameters, support));
	}
}
