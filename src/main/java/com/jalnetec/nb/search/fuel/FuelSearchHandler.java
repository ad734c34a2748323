/*
 * Public entry point for fuel price searches: getHandler builds the internal implementation bound
 * to a listener and context, and callers drive it through startRequest, isRequestInProgress and
 * cancelRequest.
 */
package com.jalnetec.nb.search.fuel;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.search.internal.FuelSearchHandlerImpl;

/**
 * Runs fuel price searches, one at a time. Instances come from getHandler.
 */
public abstract class FuelSearchHandler implements NBHandler {

	protected FuelSearchHandler() {
	}

	public static FuelSearchHandler getHandler(FuelSearchListener listener, NBContext context) {
		return new FuelSearchHandlerImpl(listener, context);
	}

	public abstract void cancelRequest();

	public abstract boolean isRequestInProgress();

	public abstract void startRequest(FuelSearchParameters parameters);
}
