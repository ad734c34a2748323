package com.jalnetec.ab.sync;

import com.jalnetec.ab.ABHandler;
import com.jalnetec.nb.NBContext;

/**
 * Synchronises lists kept on the server (the place message inbox) with the client.
 * One request runs at a time; the reply is handed to the listener.
 */
public class SyncHandler extends ABHandler {

	private SyncHandler(SyncListener listener) {
		super(listener);
	}

	/**
	 * Returns a new handler whose events go to the given listener.
	 * 
	 * @throws IllegalArgumentException when the listener is null or the context is not valid
	 */
	public static SyncHandler getHandler(SyncListener listener, NBContext context) {

		checkArguments(listener, context);
		return new SyncHandler(listener);
	}

	/**
	 * Sends the request described by the parameters.
	 * 
	 * @throws IllegalStateException when a request of this handler is still in progress
	 */
	public void startRequest(SyncParameters parameters) {

		checkStart(parameters);
		start(new SyncRequest(parameters, this));
	}
}
