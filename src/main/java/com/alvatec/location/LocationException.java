package com.alvatec.location;

/**
 * Thrown by {@link LocationProvider} calls; carries a location error code such as 2000.
 */
public class LocationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public LocationException(int errorCode)
	{
		super("Location error " + errorCode);
	}
}
