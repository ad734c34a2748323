package com.alvatec.location.common;

import com.alvatec.location.Location;
import com.alvatec.location.LocationListener;

/**
 * A LocationListener that ignores everything; subclasses override what they need.
 */
public class LocationListenerImpl implements LocationListener
{
	public void locationUpdated(Location location)
	{
	}

	public void providerStateChanged(int newState)
	{
	}

	public void onLocationError(int errorCode)
	{
	}
}
