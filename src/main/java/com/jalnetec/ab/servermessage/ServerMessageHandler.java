package com.jalnetec.ab.servermessage;

import com.jalnetec.ab.ABHandler;
import com.jalnetec.nb.NBContext;

/**
 * Fetches the server messages newer than a time stamp.
 * One request runs at a time; the reply is handed to the listener.
 */
public class ServerMessageHandler extends ABHandler {

	private ServerMessageHandler(ServerMessageListener listener) {
		super(listener);
	}

	/**
	 * Returns a new handler whose events go to the given listener.
	 * 
	 * @throws IllegalArgumentException when the listener is null or the context is not valid
	 */
	public static ServerMessageHandler getHandler(ServerMessageListener listener, NBContext context) {

		checkArguments(listener, context);
		return new ServerMessageHandler(listener);
	}

	/**
	 * Sends the request described by the parameters.
	 * 
	 * @throws IllegalStateException when a request of this handler is still in progress
	 */
	public void startRequest(ServerMessageParameters parameters) {

		checkStart(parameters);
		start(new ServerMessageRequest(parameters, this));
	}
}
