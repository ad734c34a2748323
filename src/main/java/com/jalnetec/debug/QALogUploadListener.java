package com.jalnetec.debug;

import com.jalnetec.nb.NBHandlerListener;

/**
 * <code>QALogUploadListener</code> receives the callbacks of a QA log upload
 * run by a {@link QALogHandler}.
 */
public interface QALogUploadListener extends NBHandlerListener {

	/**
	 * The server stored the log.
	 * 
	 * @param qaLogId the id the server gave the log
	 * @param length the number of bytes uploaded
	 * @param handler the handler that uploaded it
	 */
	public void uploadComplete(String qaLogId, int length, QALogHandler handler);
}
