package com.jalnetec.nb.search.poi;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.search.internal.POISearchHandlerImpl;

/**
 * Runs local (POI) searches, one at a time. Instances come from getHandler.
 */
public abstract class POISearchHandler implements NBHandler {

	protected POISearchHandler() {
	}

	/**
	 * @return a new handler reporting to the listener
	 */
	public static POISearchHandler getHandler(POISearchListener listener, NBContext context) {
		return new POISearchHandlerImpl(listener, context);
	}

	public abstract void cancelRequest();

	public abstract boolean isRequestInProgress();

	/**
	 * Starts the search; throws IllegalStateException while another one runs.
	 */
	public abstract void startRequest(POISearchParameters parameters);
}
