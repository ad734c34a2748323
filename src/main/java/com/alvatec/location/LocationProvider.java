package com.alvatec.location;

import com.alvatec.common.NBIContext;
import com.alvatec.location.common.LocationProviderImpl;

/**
 * Entry point for location fixes. There is one provider per process: the first
 * {@link #getInstance(NBIContext, LocationConfig)} with a context creates it, later calls (also with
 * null arguments) return it until it is destroyed.
 */
public abstract class LocationProvider
{
	private static LocationProvider sInstance = null;

	/**
	 * @throws LocationException 2000 when no provider exists yet and no context is given
	 */
	public static synchronized LocationProvider getInstance(NBIContext context, LocationConfig config) throws LocationException
	{
		if (sInstance == null)
		{
			if (context == null)
			{
				throw new LocationException(2000);
			}
			sInstance = new LocationProviderImpl(context, config);
		}
		return sInstance;
	}

	/**
	 * @param priority 0 fast, 1 normal, 2 accurate, -1 network only, -2 GPS only
	 */
	public abstract void getOneFix(LocationListener listener, int priority) throws LocationException;

	public abstract void getLocation(LocationListener listener) throws LocationException;

	public abstract void startReceivingFixes(LocationListener listener) throws LocationException;

	public abstract void stopReceivingFixes(LocationListener listener) throws LocationException;

	public abstract void cancelGetLocation(LocationListener listener) throws LocationException;

	public abstract int getState();

	/**
	 * Forgets the process-wide instance, so the next getInstance builds a new one.
	 */
	public void onDestroy()
	{
		synchronized (LocationProvider.class)
		{
			if (sInstance == this)
			{
				sInstance = null;
			}
		}
	}
}
