package com.jalnetec.ab.license;

import com.jalnetec.ab.ABHandler;
import com.jalnetec.nb.NBContext;

/**
 * Creates, updates or deletes the licences of the account (a purchase or its cancellation).
 * One request runs at a time; the reply is handed to the listener.
 */
public class LicenseHandler extends ABHandler {

	private LicenseHandler(LicenseListener listener) {
		super(listener);
	}

	/**
	 * Returns a new handler whose events go to the given listener.
	 * 
	 * @throws IllegalArgumentException when the listener is null or the context is not valid
	 */
	public static LicenseHandler getHandler(LicenseListener listener, NBContext context) {

		checkArguments(listener, context);
		return new LicenseHandler(listener);
	}

	/**
	 * Sends the request described by the parameters.
	 * 
	 * @throws IllegalStateException when a request of this handler is still in progress
	 */
	public void startRequest(LicenseParameters parameters) {

		checkStart(parameters);
		start(new LicenseRequest(parameters, this));
	}
}
