package com.alvatec.location.android;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.location.common.IGPSStatusMonitor;

/**
 * Watches the GPS provider of Android's LocationManager and keeps the last GPS fix. One instance
 * per process; a call with a null context returns the existing one (or null).
 */
public class AndroidGPSStatusMonitor implements IGPSStatusMonitor
{
	/**
	 * A GPS counts as warm while its last fix is younger than this.
	 */
	private static final long WARM_AGE = 30 * 60 * 1000;

	private static AndroidGPSStatusMonitor sInstance = null;

	private final LocationManager mLocationManager;
	private Location mLastFix = null;
	private boolean mWarmingUp = false;

	private AndroidGPSStatusMonitor(Context context)
	{
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized AndroidGPSStatusMonitor getInstance(NBIContext context)
	{
		if (sInstance == null && context != null)
		{
			sInstance = new AndroidGPSStatusMonitor(context.getContext());
		}
		return sInstance;
	}

	synchronized void setLastLocationFix(Location location)
	{
		mLastFix = location;
	}

	/**
	 * Asks the GPS for one fix, which only records the last fix.
	 */
	public void requestWarmupFix()
	{
		try
		{
			if (!mWarmingUp && isEnabled())
			{
				mWarmingUp = true;
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mWarmupListener,
						Looper.getMainLooper());
			}
		}
		catch (SecurityException e)
		{
			mWarmingUp = false;
		}
	}

	/**
	 * @return 1 (initialising) while a warm-up fix is pending, else 0
	 */
	public int getGpsStatus()
	{
		return mWarmingUp ? 1 : 0;
	}

	public void destroy()
	{
		stopWarmup();
		synchronized (AndroidGPSStatusMonitor.class)
		{
			if (sInstance == this)
			{
				sInstance = null;
			}
		}
	}

	/**
	 * The last fix a GPS request gave, else the last GPS fix Android knows of.
	 */
	public synchronized Location getLastLocationFix()
	{
		if (mLastFix == null)
		{
			try
			{
				android.location.Location known = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (known != null)
				{
					mLastFix = AndroidGPSLocationProvider.toLocation(known);
				}
			}
			catch (SecurityException e)
			{
			}
		}
		return mLastFix;
	}

	public long getTimeSinceLastFix()
	{
		Location last = getLastLocationFix();
		if (last == null)
		{
			return Long.MAX_VALUE;
		}
		return System.currentTimeMillis() - last.getGpsTime();
	}

	public boolean isEnabled()
	{
		return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isGpsWarm()
	{
		return isEnabled() && getTimeSinceLastFix() < WARM_AGE;
	}

	private void stopWarmup()
	{
		if (mWarmingUp)
		{
			mWarmingUp = false;
			mLocationManager.removeUpdates(mWarmupListener);
		}
	}

	private final android.location.LocationListener mWarmupListener = new android.location.LocationListener()
	{
		public void onLocationChanged(android.location.Location fix)
		{
			setLastLocationFix(AndroidGPSLocationProvider.toLocation(fix));
			stopWarmup();
		}

		public void onProviderDisabled(String provider)
		{
			stopWarmup();
		}

		public void onProviderEnabled(String provider)
		{
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	};
}
