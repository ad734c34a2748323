package com.jalnetec.nb.location.network;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.location.network.internal.NetworkLocationHandlerImpl;

/**
 * Locates the device from cell ids and Wi-Fi access points through the server, one request at a
 * time. Instances come from getHandler.
 */
public abstract class NetworkLocationHandler implements NBHandler {

	protected NetworkLocationHandler() {
	}

	public static NetworkLocationHandler getHandler(NetworkLocationListener listener,
			NBContext context) {
		if (context == null || !context.isValid()) {
			throw new IllegalArgumentException("Invalid Context");
		}
		return new NetworkLocationHandlerImpl(listener);
	}

	public abstract void cancelRequest();

	public abstract boolean isRequestInProgress();

	public abstract void startRequest(NetworkLocationParameters parameters)
			throws IllegalStateException;
}
