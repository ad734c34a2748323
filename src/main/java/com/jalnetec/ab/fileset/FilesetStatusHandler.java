package com.jalnetec.ab.fileset;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;

/**
 * Checks which stored filesets are outdated: the server tells the version it holds of each.
 * One request runs at a time; the reply is handed to the listener.
 */
public class FilesetStatusHandler implements NBHandler {

	private FilesetStatusListener listener;

	private FilesetStatusRequest request;

	private FilesetStatusHandler(FilesetStatusListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns a new handler whose events go to the given listener. The template reader is not
	 * needed: files are stored as the server sends them.
	 * 
	 * @throws IllegalArgumentException when the listener is null or the context is not valid
	 */
	public static FilesetStatusHandler getHandler(FilesetStatusListener listener, FilesetTemplateReader templateReader, NBContext context) {

		if (listener == null || context == null || !context.isValid()) {
			throw new IllegalArgumentException("Input parameters are invalid");
		}
		return new FilesetStatusHandler(listener);
	}

	/**
	 * Sends the request described by the parameters.
	 * 
	 * @throws IllegalStateException when a request of this handler is still in progress
	 */
	public void startRequest(FilesetParameters parameters) {

		if (parameters == null) {
			throw new IllegalArgumentException("Input parameter cannot be null");
		}
		if (request != null) {
			throw new IllegalStateException("Another request is in progress");
		}
		request = new FilesetStatusRequest(parameters, this, listener);
		listener.onRequestStart(this);
		request.start();
	}

	/**
	 * Cancels the request in progress, if any; the listener hears of it through
	 * onRequestCancelled.
	 */
	public void cancelRequest() {

		FilesetStatusRequest current = request;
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
	void clear(FilesetStatusRequest ended) {

		if (request == ended) {
			request = null;
		}
	}
}
