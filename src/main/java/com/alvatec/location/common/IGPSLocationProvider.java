package com.alvatec.location.common;

/**
 * A GPS source that reports fixes to the listener it was built with.
 */
public interface IGPSLocationProvider
{
	/**
	 * @return false when GPS fixes cannot be requested
	 */
	public boolean requestLocationFix();

	public void stopLocationFix();
}
