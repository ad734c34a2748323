package com.jalnetec.ab.license;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;

/**
 * Creates, updates or deletes the licences of the account (a purchase or its cancellation).
 * One request runs at a time; the reply is handed to the listener.
 */
public class LicenseHandler implements NBHandler {

	private LicenseListener listener;

	private LicenseRequest request;

	private LicenseHandler(LicenseListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns a new handler whose events go to the given listener.
	 * 
	 * @throws IllegalArgumentException when the listener is null or the context is not valid
	 */
	public static LicenseHandler getHandler(LicenseListener listener, NBContext context) {

		if (listener == null || context == null || !context.isValid()) {
			throw new IllegalArgumentException("Input parameters are invalid");
		}
		return new LicenseHandler(listener);
	}

	/**
	 * Sends the request described by the parameters.
	 * 
	 * @throws IllegalStateException when a request of this handler is still in progress
	 */
	public void startRequest(LicenseParameters parameters) {

		if (parameters == null) {
			throw new IllegalArgumentException("Input parameter cannot be null");
		}
		if (request != null) {
			throw new IllegalStateException("Another request is in progress");
		}
		request = new LicenseRequest(parameters, this, listener);
		listener.onRequestStart(this);
		request.start();
	}

	/**
	 * Cancels the request in progress, if any; the listener hears of it through
	 * onRequestCancelled.
	 */
	public void cancelRequest() {

		LicenseRequest current = request;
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
	void clear(LicenseRequest ended) {

		if (request == ended) {
			request = null;
		}
	}
}
