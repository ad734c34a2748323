package com.jalnetec.nb.location.network;

import com.jalnetec.nb.NBHandlerListener;

/**
 * Receives the result of a {@link NetworkLocationHandler}: a position, or the server's failure
 * code when it could not locate the networks.
 */
public interface NetworkLocationListener extends NBHandlerListener {

	public void onLocation(NetworkLocationInformation information, NetworkLocationHandler handler);

	public void onFailure(int errorCode, NetworkLocationHandler handler);
}
