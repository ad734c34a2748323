package com.jalnetec.ab.auth;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;

/**
 * Authenticates the account with the server: lists its features or binds a licence key.
 * One request runs at a time; the reply is handed to the listener.
 */
public class AuthHandler implements NBHandler {

	private AuthListener listener;

	private AuthRequest request;

	private AuthHandler(AuthListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns a new handler whose events go to the given listener.
	 * 
	 * @throws IllegalArgumentException when the listener is null or the context is not valid
	 */
	public static AuthHandler getHandler(AuthListener listener, NBContext context) {

		if (listener == null || context == null || !context.isValid()) {
			throw new IllegalArgumentException("Input parameters are invalid");
		}
		return new AuthHandler(listener);
	}

	/**
	 * Sends the request described by the parameters.
	 * 
	 * @throws IllegalStateException when a request of this handler is still in progress
	 */
	public void startRequest(AuthParameters parameters) {

		if (parameters == null) {
			throw new IllegalArgumentException("Input parameter cannot be null");
		}
		if (request != null) {
			throw new IllegalStateException("Another request is in progress");
		}
		request = new AuthRequest(parameters, this, listener);
		listener.onRequestStart(this);
		request.start();
	}

	/**
	 * Cancels the request in progress, if any; the listener hears of it through
	 * onRequestCancelled.
	 */
	public void cancelRequest() {

		AuthRequest current = request;
		if (current != null) {
			request = null;
			current.cancel();
		}
	}

	public boolean isRequestInProgress() {

		return request != null;
	}

	/**
	 * Called by the request once it has ended, whatever the outcome.
	 */
	void clear(AuthRequest ended) {

		if (request == ended) {
			request = null;
		}
	}
}
