package com.jalnetec.nb.search.internal;

import com.jalnetec.nb.search.Cookie;

/**
 * A cookie as read from a reply: provider id and state bytes.
 */
public class GenericCookie implements Cookie {

	private String providerId;

	private byte[] state;

	public GenericCookie(String providerId, byte[] state) {
		this.providerId = providerId;
		this.state = state;
	}

	public String getProviderID() {
		return providerId;
	}

	public byte[] getState() {
		return state;
	}
}
