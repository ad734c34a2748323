package com.jalnetec.ab.sync;

import com.jalnetec.ab.ABHandler;
import com.jalnetec.nb.NBContext;

/**
 * Asks the server for the current generation of synchronised lists.
 * One request runs at a time; the reply is handed to the listener.
 */
public class SyncStatusHandler extends ABHandler {

	private SyncStatusHandler(SyncListener listener) {
		super(listener);
	}

	/**
	 * Returns a new handler whose events go to the given listener.
	 * 
	 * @throws IllegalArgumentException when the listener is null or the context is not valid
	 */
	public static SyncStatusHandler getHandler(SyncListener listener, NBContext context) {

		checkArguments(listener, context);
		return new SyncStatusHandler(listener);
	}

	/**
	 * Sends the request described by the parameters.
	 * 
	 * @throws IllegalStateException when a request of this handler is still in progress
	 */
	public void startRequest(SyncStatusParameters parameters) {

		checkStart(parameters);
		start(new SyncStatusRequest(parameters, this));
	}
}
