package com.jalnetec.nb.geocode;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.geocode.internal.GeocodeHandlerImpl;

/**
 * Turns an address into matching locations, one request at a time. Instances come from
 * getHandler.
 */
public abstract class GeocodeHandler implements NBHandler {

	protected GeocodeHandler() {
	}

	public static GeocodeHandler getHandler(GeocodeListener listener, NBContext context) {
		return new GeocodeHandlerImpl(listener, context);
	}

	public abstract void cancelRequest();

	public abstract boolean isRequestInProgress();

	public abstract void startRequest(GeocodeParameters parameters);
}
