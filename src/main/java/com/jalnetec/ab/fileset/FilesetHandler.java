package com.jalnetec.ab.fileset;

import com.jalnetec.ab.ABHandler;
import com.jalnetec.nb.NBContext;

/**
 * Downloads filesets into the fileset store and hands out the stored ones. Every handler uses
 * the same store, so a fileset downloaded through one is read through any other.
 * One request runs at a time; the reply is handed to the listener fileset by fileset.
 */
public class FilesetHandler extends ABHandler {

	private FilesetHandler(FilesetListener listener) {
		super(listener);
	}

	/**
	 * Returns a new handler whose events go to the given listener. The template reader is not
	 * needed: files are stored as the server sends them.
	 * 
	 * @throws IllegalArgumentException when the listener is null or the context is not valid
	 */
	public static FilesetHandler getHandler(FilesetListener listener, FilesetTemplateReader templateReader, NBContext context) {

		checkArguments(listener, context);
		return new FilesetHandler(listener);
	}

	/**
	 * Sends the request described by the parameters.
	 * 
	 * @throws IllegalStateException when a request of this handler is still in progress
	 */
	public void startRequest(FilesetParameters parameters) {

		checkStart(parameters);
		start(new FilesetRequest(parameters, this));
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
