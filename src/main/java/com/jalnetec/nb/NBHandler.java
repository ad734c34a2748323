package com.jalnetec.nb;

/**
 * <code>NBHandler</code> is the base of every SDK request handler: a handler
 * runs one request at a time, which may be cancelled.
 */
public interface NBHandler {

	/**
	 * Cancel the request in progress, if any.
	 */
	public void cancelRequest();

	/**
	 * @return true while a started request has not ended
	 */
	public boolean isRequestInProgress();
}
