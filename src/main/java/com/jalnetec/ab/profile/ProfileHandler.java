package com.jalnetec.ab.profile;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;

/**
 * Reads and writes values of the user profile kept on the server (privacy, probes consent,
 * account links).
 * One request runs at a time; the reply is handed to the listener.
 */
public class ProfileHandler implements NBHandler {

	private ProfileListener listener;

	private ProfileRequest request;

	private ProfileHandler(ProfileListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns a new handler whose events go to the given listener.
	 * 
	 * @throws IllegalArgumentException when the listener is null or the context is not valid
	 */
	public static ProfileHandler getHandler(ProfileListener listener, NBContext context) {

		if (listener == null || context == null || !context.isValid()) {
			throw new IllegalArgumentException("Input parameters are invalid");
		}
		return new ProfileHandler(listener);
	}

	/**
	 * Sends the request described by the parameters.
	 * 
	 * @throws IllegalStateException when a request of this handler is still in progress
	 */
	public void startRequest(ProfileParameters parameters) {

		if (parameters == null) {
			throw new IllegalArgumentException("Input parameter cannot be null");
		}
		if (request != null) {
			throw new IllegalStateException("Another request is in progress");
		}
		request = new ProfileRequest(parameters, this, listener);
		listener.onRequestStart(this);
		request.start();
	}

	/**
	 * Cancels the request in progress, if any; the listener hears of it through
	 * onRequestCancelled.
	 */
	public void cancelRequest() {

		ProfileRequest current = request;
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
	void clear(ProfileRequest ended) {

		if (request == ended) {
			request = null;
		}
	}
}
