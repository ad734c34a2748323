package com.jalnetec.ab.fileset;

import com.jalnetec.nb.NBHandlerListener;

/**
 * Receives the filesets of a FilesetHandler download one by one, besides the request events.
 */
public interface FilesetListener extends NBHandlerListener {

	/**
	 * A fileset arrived; returning false drops it instead of storing it.
	 */
	public boolean onFilesetDownloadStart(FilesetProperty property, FilesetHandler handler);

	/**
	 * The fileset is stored and can be read.
	 */
	public void onFilesetDownloadEnd(Fileset fileset, FilesetHandler handler);
}
