package com.jalnetec.nb;

/**
 * <code>NBGlobalListener</code> receives the SDK-wide network events; register
 * it with {@link NBContext#addNBGlobalListener(NBGlobalListener)}.
 */
public interface NBGlobalListener {

	/**
	 * The connection to the server was opened.
	 */
	public void onConnectionOpen();

	/**
	 * The connection to the server was closed.
	 */
	public void onConnectionClose();

	/**
	 * @param t an error of the network layer
	 */
	public void onError(Throwable t);

	/**
	 * @param info the identification the server returned
	 */
	public void onIden(IdenInformation info);

	/**
	 * @param requestName the name of the request that was started
	 */
	public void onRequestStart(String requestName);
}
