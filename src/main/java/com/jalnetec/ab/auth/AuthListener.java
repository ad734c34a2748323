package com.jalnetec.ab.auth;

import com.jalnetec.nb.NBHandlerListener;

/**
 * Receives the reply of an AuthHandler, besides the request events.
 */
public interface AuthListener extends NBHandlerListener {

	public void onAuth(AuthInformation information, AuthHandler handler);
}
