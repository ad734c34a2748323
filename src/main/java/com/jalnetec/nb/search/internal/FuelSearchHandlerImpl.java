/*
 * Runs one fuel search at a time through SearchHandlerSupport with a ProxPOISearchRequest of type
 * "fuel". When the current request completes, deliver parses the FuelPOIs and price summary,
 * parseCommon adds the paging state, suggestion and search event cookie, and the result then goes
 * to onFuelSearch.
 */
package com.jalnetec.nb.search.internal;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.internal.data.DataProxMatch;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.search.fuel.FuelSearchHandler;
import com.jalnetec.nb.search.fuel.FuelSearchListener;
import com.jalnetec.nb.search.fuel.FuelSearchParameters;
import com.jalnetec.tps.TPSElement;

/**
 * Sends "fuel" queries; each reply becomes FuelPOIs plus price summary for onFuelSearch.
 */
public class FuelSearchHandlerImpl extends FuelSearchHandler {

	private FuelSearchListener listener;

	private SearchHandlerSupport support;

	public FuelSearchHandlerImpl(FuelSearchListener l, NBContext context) {
		this.listener = l;
		this.support = new SearchHandlerSupport(this, l, context) {
			protected void deliver(Request req, TPSElement reply) {
				ProxPOISearchRequest r = (ProxPOISearchRequest) req;
				POISearchResultImpl result = DataProxMatch.parseFuelPOIs(reply, r);
				// Runs before the listener call, so hasMoreResults and the iteration state are
				// already set when the listener reads them, for example to ask for the next slice.
				r.parseCommon(reply, result);
				listener.onFuelSearch(result, FuelSearchHandlerImpl.this);
			}
		};
	}

	public void cancelRequest() {
		support.cancel();
	}

	public boolean isRequestInProgress() {
		return support.isRequestInProgress();
	}

	public void startRequest(FuelSearchParameters parameters) {
		if (parameters == null)
			throw new IllegalArgumentException("Search parameters cannot be null");
		support.start(new ProxPOISearchRequest("fuel", parameters, support));
	}
}
