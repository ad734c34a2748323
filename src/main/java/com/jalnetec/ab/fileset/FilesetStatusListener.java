package com.jalnetec.ab.fileset;

import com.jalnetec.nb.NBHandlerListener;

/**
 * Receives the result of a FilesetStatusHandler check, besides the request events.
 */
public interface FilesetStatusListener extends NBHandlerListener {

	/**
	 * @param properties the properties checked, those with an outdated stored copy marked as
	 *            needing an update
	 */
	public void onStatusUpdate(FilesetProperty[] properties, FilesetStatusHandler handler);
}
