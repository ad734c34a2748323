package com.jalnetec.ab.fileset;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;

/**
 * Downloads filesets into the fileset store and hands out the stored ones. Every handler uses
 * the same store, so a fileset downloaded through one is read through any other.
 * One request runs at a time; the reply is handed to the listener fileset by fileset.
 */
public class FilesetHandler implements NBHandler {

	private FilesetListener listener;

	private FilesetRequest request;

	private FilesetHandler(FilesetListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns a new handler whose events go to the given listener. The template reader is not
	 * needed: files are stored as the server sends them.
	 * 
	 * @throws IllegalArgumentException when the listener is null or the context is not valid
	 */
	public static FilesetHandler getHandler(FilesetListener listener, FilesetTemplateReader templateReader, NBContext context) {

		if (listener == null || context == null || !context.isValid()) {
			throw new IllegalArgumentException("Input parameters are invalid");
		}
		return new FilesetHandler(listener);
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
		request = new FilesetRequest(parameters, this, listener);
		listener.onRequestStart(this);
		request.start();
	}

	/**
	 * Cancels the request in progress, if any; the listener hears of it through
	 * onRequestCancelled.
	 */
	public void cancelRequest() {

		FilesetRequest current = request;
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
	void clear(FilesetRequest ended) {

		if (request == ended) {
			request = null;
		}
	}

	/**
	 * The stored fileset of that name; it holds no files when none is stored.
	 * 
	 * @throws FilesetException when the property names no fileset
	 */
	public Fileset getFileset(FilesetProperty property) throws FilesetException {

		if (property == null || property.getName() == null || property.getName().length() == 0) {
			throw new FilesetException(FilesetStore.ERROR_NOT_FOUND, "no fileset name");
		}
		return new Fileset(property);
	}
}
