/*
 * Tracks location with GPS only. start() obtains the GPS provider and requests a fix. If the
 * request fails, it reports code 9031 to the client listener. The listener stores each fix with
 * its time and forwards it through UpdateLocation; errors go through UpdateError.
 */
package com.alvatec.location.common;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;

public class LocationRequestTrackingGps extends LocationRequest {
	public LocationRequestTrackingGps(NBIContext context,
			com.alvatec.location.LocationListener listener) {
		super(context, listener);
		mDelay = super.get_TSGPS3_TIME();
	}

	public boolean start() {
		mbTracking = true;
		boolean ret = init();
		if (ret) {
			boolean bGpsSuccess = false;
			IGPSStatusMonitor status = LocationClassLoader
					.getGPSStatusMonitor(mContext);
			// Without a status monitor, bGpsSuccess stays false and the 9031 error path is taken.
			if (status != null)
				bGpsSuccess = mGPSProvider.requestLocationFix();

			if (!bGpsSuccess) {
				if (mListener != null)
					mListener
							.onLocationError(9031);

				ret = false;
			} else {
				ret = true;
			}
		}

		return ret;
	}

	private boolean init() {
		boolean ready = false;
		try {
			mGPSProvider = LocationClassLoader.getGPSLocationProvider(mContext,
					mGpsLocationListener);

			ready = true;
		} catch (Exception ex) {
		}

		return ready;
	}

	private com.alvatec.location.LocationListener mGpsLocationListener = new LocationListenerImpl() {
		@Override
		public void locationUpdated(Location loc) {
			if (loc != null) {
				// Clears the failure flag set by onLocationError.
				mbGPSLocationFailed = false;
				mLastFixTime = System.currentTimeMillis();
				mLastLocationFix = loc;
				UpdateLocation(mLastLocationFix);
			}
		}

		@Override
		public void onLocationError(int errcode) {
			mbGPSLocationFailed = true;
			UpdateError(errcode);
		}

		@Override
		public void providerStateChanged(int state) {
			if (mListener != null) {
				mListener.providerStateChanged(state);
			}
		}
	};

}
