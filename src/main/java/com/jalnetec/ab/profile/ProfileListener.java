package com.jalnetec.ab.profile;

import com.jalnetec.nb.NBHandlerListener;

/**
 * Receives the reply of a ProfileHandler, besides the request events.
 */
public interface ProfileListener extends NBHandlerListener {

	public void onProfile(ProfileInformation information, ProfileHandler handler);
}
