package com.jalnetec.ab.fileset;

import com.jalnetec.ab.ABHandler;
import com.jalnetec.nb.NBContext;

/**
 * Checks which stored filesets are outdated: the server tells the version it holds of each.
 * One request runs at a time; the reply is handed to the listener.
 */
public class FilesetStatusHandler extends ABHandler {

	private FilesetStatusHandler(FilesetStatusListener listener) {
		super(listener);
	}

	/**
	 * Returns a new handler whose events go to the given listener. The template reader is not
	 * needed: files are stored as the server sends them.
	 * 
	 * @throws IllegalArgumentException when the listener is null or the context is not valid
	 */
	public static FilesetStatusHandler getHandler(FilesetStatusListener listener, FilesetTemplateReader templateReader, NBContext context) {

		checkArguments(listener, context);
		return new FilesetStatusHandler(listener);
	}

	/**
	 * Sends the request described by the parameters.
	 * 
	 * @throws IllegalStateException when a request of this handler is still in progress
	 */
	public void startRequest(FilesetParameters parameters) {

		checkStart(parameters);
		start(new FilesetStatusRequest(parameters, this));
	}
}
