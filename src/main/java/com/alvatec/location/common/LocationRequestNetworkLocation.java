package com.alvatec.location.common;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.location.LocationListener;

/**
 * One-shot request that uses the network location alone: the first network fix or error ends it.
 */
public class LocationRequestNetworkLocation extends LocationRequest
{
	public LocationRequestNetworkLocation(NBIContext context, LocationListener listener)
	{
		super(context, listener);
		this.mDelay = super.get_TWF1_TIME();
	}

	/**
	 * Reports 9032 and returns false when no network request could be started.
	 */
	public boolean start()
	{
		mbTracking = false;
		mNetworkProvider = LocationClassLoader.getNetworkLocationProvider(mContext, mNetworkLocationListener);
		if (mNetworkProvider == null || !mNetworkProvider.requestLocationFix())
		{
			if (mListener != null)
			{
				mListener.onLocationError(9032);
			}
			cancel();
			return false;
		}
		return true;
	}

	private LocationListener mNetworkLocationListener = new LocationListenerImpl()
	{
		public void locationUpdated(Location location)
		{
			if (location != null)
			{
				mLastFixTime = System.currentTimeMillis();
				mLastLocationFix = location;
				UpdateLocation(location);
				cancel();
			}
		}

		public void onLocationError(int err)
		{
			if (mListener != null)
			{
				mListener.onLocationError(translateErrorCode(err));
			}
			cancel();
		}
	};
}
