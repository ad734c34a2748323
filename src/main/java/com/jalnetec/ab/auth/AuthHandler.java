package com.jalnetec.ab.auth;

import com.jalnetec.ab.ABHandler;
import com.jalnetec.nb.NBContext;

/**
 * Authenticates the account with the server: lists its features or binds a licence key.
 * One request runs at a time; the reply is handed to the listener.
 */
public class AuthHandler extends ABHandler {

	private AuthHandler(AuthListener listener) {
		super(listener);
	}

	/**
	 * Returns a new handler whose events go to the given listener.
	 * 
	 * @throws IllegalArgumentException when the listener is null or the context is not valid
	 */
	public static AuthHandler getHandler(AuthListener listener, NBContext context) {

		checkArguments(listener, context);
		return new AuthHandler(listener);
	}

	/**
	 * Sends the request described by the parameters.
	 * 
	 * @throws IllegalStateException when a request of this handler is still in progress
	 */
	public void startRequest(AuthParameters parameters) {

		checkStart(parameters);
		start(new AuthRequest(parameters, this));
	}
}
