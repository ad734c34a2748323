package com.jalnetec.nb.search.event;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.search.internal.EventSearchHandlerImpl;

/**
 * Runs event, movie and theater searches, one at a time. Instances come from getHandler.
 */
public abstract class EventSearchHandler implements NBHandler {

	protected EventSearchHandler() {
	}

	public static EventSearchHandler getHandler(EventSearchListener listener, NBContext context) {
		return new EventSearchHandlerImpl(listener, context);
	}

	public abstract void cancelRequest();

	public abstract boolean isRequestInProgress();

	public abstract void startRequest(EventSearchParameters parameters);
}
