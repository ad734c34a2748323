package com.jalnetec.ab.share;

import com.jalnetec.ab.ABHandler;
import com.jalnetec.nb.NBContext;

/**
 * Sends a message (a place message to phone numbers, or a post to a service such as
 * "facebook") through the server.
 * One request runs at a time; the reply is handed to the listener.
 */
public class ShareHandler extends ABHandler {

	private ShareHandler(ShareListener listener) {
		super(listener);
	}

	/**
	 * Returns a new handler whose events go to the given listener.
	 * 
	 * @throws IllegalArgumentException when the listener is null or the context is not valid
	 */
	public static ShareHandler getHandler(ShareListener listener, NBContext context) {

		checkArguments(listener, context);
		return new ShareHandler(listener);
	}

	/**
	 * Sends the request described by the parameters.
	 * 
	 * @throws IllegalStateException when a request of this handler is still in progress
	 */
	public void startRequest(ShareParameters parameters) {

		checkStart(parameters);
		start(new ShareRequest(parameters, this));
	}
}
