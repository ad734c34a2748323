package com.jalnetec.ab.profile;

import com.jalnetec.ab.ABHandler;
import com.jalnetec.nb.NBContext;

/**
 * Reads and writes values of the user profile kept on the server (privacy, probes consent,
 * account links).
 * One request runs at a time; the reply is handed to the listener.
 */
public class ProfileHandler extends ABHandler {

	private ProfileHandler(ProfileListener listener) {
		super(listener);
	}

	/**
	 * Returns a new handler whose events go to the given listener.
	 * 
	 * @throws IllegalArgumentException when the listener is null or the context is not valid
	 */
	public static ProfileHandler getHandler(ProfileListener listener, NBContext context) {

		checkArguments(listener, context);
		return new ProfileHandler(listener);
	}

	/**
	 * Sends the request described by the parameters.
	 * 
	 * @throws IllegalStateException when a request of this handler is still in progress
	 */
	public void startRequest(ProfileParameters parameters) {

		checkStart(parameters);
		start(new ProfileRequest(parameters, this));
	}
}
