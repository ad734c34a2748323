package com.jalnetec.nb.geocode;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.geocode.internal.ReverseGeocodeHandlerImpl;

/**
 * Finds the address of a point, one request at a time. Instances come from getHandler.
 */
public abstract class ReverseGeocodeHandler implements NBHandler {

	protected ReverseGeocodeHandler() {
	}

	public static ReverseGeocodeHandler getHandler(ReverseGeocodeListener listener, NBContext context) {
		return new ReverseGeocodeHandlerImpl(listener, context);
	}

	public abstract void cancelRequest();

	public abstract boolean isRequestInProgress();

	public abstract void startRequest(ReverseGeocodeParameters parameters);
}
