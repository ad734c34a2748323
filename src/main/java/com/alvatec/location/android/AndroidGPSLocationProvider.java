package com.alvatec.location.android;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.location.LocationListener;
import com.alvatec.location.common.IGPSLocationProvider;

/**
 * GPS fixes from Android's LocationManager, converted to {@link Location} and passed to the
 * listener. Each fix is also recorded by the {@link AndroidGPSStatusMonitor}.
 */
public class AndroidGPSLocationProvider implements IGPSLocationProvider
{
	private final LocationManager mLocationManager;
	private final LocationListener mListener;
	private final NBIContext mContext;
	private boolean mRequested = false;

	public AndroidGPSLocationProvider(NBIContext context, LocationListener listener)
	{
		mContext = context;
		mListener = listener;
		mLocationManager = (LocationManager) context.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Starts GPS updates about once a second. Returns false when GPS is off or not allowed.
	 */
	public boolean requestLocationFix()
	{
		try
		{
			if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				return false;
			}
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mAndroidListener,
					Looper.getMainLooper());
			mRequested = true;
			return true;
		}
		catch (SecurityException e)
		{
			return false;
		}
	}

	public void stopLocationFix()
	{
		if (mRequested)
		{
			mRequested = false;
			mLocationManager.removeUpdates(mAndroidListener);
		}
	}

	/**
	 * Converts an Android fix; the valid mask gets 4 and 0x20 always, 8, 0x10 and 0x80 when the
	 * fix has a bearing, a speed or an accuracy.
	 */
	static Location toLocation(android.location.Location fix)
	{
		Location loc = new Location();
		int valid = 4 | 0x20;
		loc.setLatitude(fix.getLatitude());
		loc.setLongitude(fix.getLongitude());
		loc.setAltitude(fix.getAltitude());
		loc.setGpsTime(fix.getTime());
		if (fix.hasBearing())
		{
			loc.setHeading(fix.getBearing());
			valid |= 8;
		}
		if (fix.hasSpeed())
		{
			loc.setHorizontalVelocity(fix.getSpeed());
			valid |= 0x10;
		}
		if (fix.hasAccuracy())
		{
			loc.setAccuracy(fix.getAccuracy());
			valid |= 0x80;
		}
		loc.setValid(valid);
		return loc;
	}

	private final android.location.LocationListener mAndroidListener = new android.location.LocationListener()
	{
		public void onLocationChanged(android.location.Location fix)
		{
			Location loc = toLocation(fix);
			AndroidGPSStatusMonitor monitor = AndroidGPSStatusMonitor.getInstance(mContext);
			if (monitor != null)
			{
				monitor.setLastLocationFix(loc);
			}
			if (mListener != null)
			{
				mListener.locationUpdated(loc);
			}
		}

		public void onProviderDisabled(String provider)
		{
			if (mListener != null)
			{
				mListener.onLocationError(9033);
			}
		}

		public void onProviderEnabled(String provider)
		{
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	};
}
