package com.jalnetec.nb.search;

/**
 * Opaque state handed out by the server with a result (search event, golden and place event
 * cookies) and sent back unchanged in later queries and analytics events.
 */
public interface Cookie {

	/** @return the id of the provider that issued the cookie */
	public String getProviderID();

	/** @return the cookie's raw state bytes */
	public byte[] getState();
}
