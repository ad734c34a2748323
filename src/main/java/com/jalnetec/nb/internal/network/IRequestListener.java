package com.jalnetec.nb.internal.network;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TPSElement;

/**
 * Receives the end (or progress) of a request: exactly one of cancelled, complete, error or timed
 * out ends it.
 */
public interface IRequestListener {

	public void requestCancelled(Request request);

	/**
	 * @param reply the reply element, whose children are the results
	 */
	public void requestComplete(Request request, TPSElement reply);

	public void requestError(Request request, NBException exception);

	/**
	 * @param progress percent received, 0 to 100
	 */
	public void requestProgress(Request request, int progress);

	public void requestTimedOut(Request request);
}
