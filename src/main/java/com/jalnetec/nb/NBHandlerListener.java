package com.jalnetec.nb;

/**
 * <code>NBHandlerListener</code> receives the life-cycle callbacks of a
 * request run by an {@link NBHandler}.
 */
public interface NBHandlerListener {

	/**
	 * The request was started.
	 */
	public void onRequestStart(NBHandler handler);

	/**
	 * @param percentage the part of the request done
	 */
	public void onRequestProgress(int percentage, NBHandler handler);

	/**
	 * The request ended successfully.
	 */
	public void onRequestComplete(NBHandler handler);

	/**
	 * The request ended with an error.
	 */
	public void onRequestError(NBException exception, NBHandler handler);

	/**
	 * The request timed out.
	 */
	public void onRequestTimedOut(NBHandler handler);

	/**
	 * The request was cancelled.
	 */
	public void onRequestCancelled(NBHandler handler);
}
