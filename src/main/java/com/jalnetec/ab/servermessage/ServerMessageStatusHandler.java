package com.jalnetec.ab.servermessage;

import com.jalnetec.ab.ABHandler;
import com.jalnetec.nb.NBContext;

/**
 * Asks the server whether it holds messages the client has not seen yet.
 * One request runs at a time; the reply is handed to the listener.
 */
public class ServerMessageStatusHandler extends ABHandler {

	private ServerMessageStatusHandler(ServerMessageListener listener) {
		super(listener);
	}

	/**
	 * Returns a new handler whose events go to the given listener.
	 * 
	 * @throws IllegalArgumentException when the listener is null or the context is not valid
	 */
	public static ServerMessageStatusHandler getHandler(ServerMessageListener listener, NBContext context) {

		checkArguments(listener, context);
		return new ServerMessageStatusHandler(listener);
	}

	/**
	 * Sends the request described by the parameters.
	 * 
	 * @throws IllegalStateException when a request of this handler is still in progress
	 */
	public void startRequest(ServerMessageStatusParameters parameters) {

		checkStart(parameters);
		start(new ServerMessageStatusRequest(parameters, this));
	}
}
