package com.jalnetec.ab;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.NBHandlerListener;

/**
 * Base of the ab handlers: one request runs at a time; its events go to the listener.
 */
public abstract class ABHandler implements NBHandler {

	final NBHandlerListener listener;

	private ABRequest request;

	protected ABHandler(NBHandlerListener listener) {
		this.listener = listener;
	}

	/**
	 * @throws IllegalArgumentException when the listener is null or the context is not valid
	 */
	protected static void checkArguments(NBHandlerListener listener, NBContext context) {

		if (listener == null || context == null || !context.isValid()) {
			throw new IllegalArgumentException("Input parameters are invalid");
		}
	}

	/**
	 * @throws IllegalArgumentException when the parameters are null
	 * @throws IllegalStateException when a request of this handler is still in progress
	 */
	protected void checkStart(Object parameters) {

		if (parameters == null) {
			throw new IllegalArgumentException("Input parameter cannot be null");
		}
		if (request != null) {
			throw new IllegalStateException("Another request is in progress");
		}
	}

	protected void start(ABRequest request) {

		this.request = request;
		listener.onRequestStart(this);
		request.start();
	}

	/**
	 * Cancels the request in progress, if any; the listener hears of it through
	 * onRequestCancelled.
	 */
	public void cancelRequest() {

		ABRequest current = request;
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
	void clear(ABRequest ended) {

		if (request == ended) {
			request = null;
		}
	}
}
