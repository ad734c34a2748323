package com.alvatec.location;

/**
 * Receives fixes, provider state changes and errors from a {@link LocationProvider}.
 */
public interface LocationListener
{
	public void locationUpdated(Location location);

	public void providerStateChanged(int newState);

	public void onLocationError(int errorCode);
}
