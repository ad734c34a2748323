/*
 * Keeps a location session running by combining GPS and network fixes. start() creates both
 * providers and requests a fix from each. If neither request starts, it passes code 9030 to the
 * network provider; otherwise it arms a wifi timer and a cell timer. Each timer fires once and
 * then reschedules itself: the wifi timer asks for a wifi scan, and the cell timer posts a new
 * network request to the main loop when no fix has come within its interval. The GPS and network
 * listeners record the time and source of the last fix and forward fixes through UpdateLocation.
 * cancel() stops the timers and detaches the monitor listeners before the base cancel runs.
 */
package com.alvatec.location.common;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;

import java.util.Timer;
import java.util.TimerTask;

public class LocationRequestTracking extends LocationRequest {
	private Timer mWifiTimer = null;
	protected Timer mCellTimer = null;
	/**
	 * True when the latest delivered fix came from GPS; the network listener uses it to decide
	 * whether to ask GPS for a new fix.
	 */
	private boolean mbIsLastFixGPS = false;
	/**
	 * Set by the network error handler and read later on the main loop by mError.
	 */
	private int mLastError = 0;

	public LocationRequestTracking(NBIContext context,
			com.alvatec.location.LocationListener listener) {
		super(context, listener);
		mDelay = super.get_TSGPS3_TIME();
	}

	public boolean islastFixGPS() {
		return mbIsLastFixGPS;
	}

	/**
	 * The timers are cancelled first, so no tick can reschedule after the monitors are detached.
	 */
	public boolean cancel() {
		cancelWifiTimer();
		cancelCellTimer();

		ITelephonyStatusMonitor telephony = LocationClassLoader
				.getTelephonyStatusMonitor(mContext);
		if (telephony != null) {
			telephony.setCellTowerChangeListener(null);
			telephony.clearState();
		}

		IWifiStatusMonitor wifi = LocationClassLoader
				.getWifiStatusMonitor(mContext);
		if (wifi != null) {
			wifi.setWifiChangeListener(null);
		}

		return super.cancel();
	}

	public boolean start() {
		mbTracking = true;

		// The recent result is fetched before the providers are created.
		getRecentResult(get_SGPS2_TIME());
		boolean ret = init();
		if (ret) {
			boolean bGpsSuccess = false;
			// Network is started before GPS, and success from either one is enough to keep
			// tracking.
			boolean bNetworkSuccess = startNetworkLocation();
			IGPSStatusMonitor status = LocationClassLoader
					.getGPSStatusMonitor(mContext);
			// A GPS fix is only requested when a GPS status monitor is available.
			if (status != null && mGPSProvider != null)
				bGpsSuccess = mGPSProvider.requestLocationFix();

			if (!bGpsSuccess && !bNetworkSuccess) {
				if (mNetworkProvider != null)
					mNetworkProvider.onLocationError(9030);

				ret = false;
			} else {
				startWifiTimer();
				startCellTimer();
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Returns false once tracking is stopped. Returns true without a new request while one is in
	 * progress. Otherwise it builds a fresh provider and requests a fix, passing code 9032 if the
	 * request is refused. Runs from start() and, through mUpdateTimer, on the main loop.
	 */
	private boolean startNetworkLocation() {
		boolean result = false;
		try {
			if (mbStopTracking)
				return false;

			if (mNetworkProvider != null && mNetworkProvider.isInProgress())
				return true;
			// An idle provider, including the one init() just made, is replaced with a new
			// instance.
			mNetworkProvider = null;
			mNetworkProvider = LocationClassLoader.getNetworkLocationProvider(
					mContext, mNetworkLocationListener);
			if (mNetworkProvider == null)
				return false;
		} catch (Exception e) {
			return result;
		}

		if (mNetworkProvider != null) {
			mNetworkProvider.Init(mContext, mNetworkLocationListener);
			if (!mNetworkProvider.requestLocationFix()) {
				if (mNetworkProvider != null)
					mNetworkProvider.onLocationError(9032);
				return false;
			}
		}

		return true;
	}

	/**
	 * Succeeds only when both providers are obtained; any exception leaves ready false.
	 */
	private boolean init() {
		boolean ready = false;
		try {
			mGPSProvider = LocationClassLoader.getGPSLocationProvider(mContext,
					mGpsLocationListener);
			mNetworkProvider = LocationClassLoader
					.getNetworkLocationProvider(mContext,
							mNetworkLocationListener);
			if (mNetworkProvider == null || mGPSProvider == null)
				return false;
			ready = true;
		} catch (Exception ex) {
		}

		return ready;
	}

	private void startWifiTimer() {
		// The lock is the class object, so it is shared by every instance and also held by the
		// timer tasks. That keeps cancel and reschedule atomic, and re-entry from inside a task
		// works.
		synchronized (LocationRequestTracking.class) {
		cancelWifiTimer();
		// A cancelled java.util.Timer cannot schedule again, so each start needs a new Timer.
		mWifiTimer = new Timer();
		mWifiTimer.schedule(new DoWifiTimer(), this.get_TWIFI_TIME());
		}
	}

	private void startCellTimer() {
		synchronized (LocationRequestTracking.class) {
		cancelCellTimer();
		mCellTimer = new Timer();
		mCellTimer.schedule(new DoCellTimer(), this.get_TCELL_TIME());
		}
	}

	private void cancelWifiTimer() {
		synchronized (LocationRequestTracking.class) {
		if (mWifiTimer != null) {
			mWifiTimer.cancel();
			mWifiTimer = null;
		}
		}
	}

	private void cancelCellTimer() {
		synchronized (LocationRequestTracking.class) {
		if (mCellTimer != null) {
			mCellTimer.cancel();
			mCellTimer = null;
		}
		}
	}

	final Runnable mUpdateTimer = new Runnable() {
		public void run() {
			startNetworkLocation();
		}
	};

	protected final Runnable mError = new Runnable() {
		public void run() {
			if (mListener != null)
				mListener.onLocationError(mLastError);
		}
	};

	private class DoWifiTimer extends TimerTask {
		@Override
		public void run() {
			synchronized (LocationRequestTracking.class) {
				// If the timer was cancelled after this task fired but before it got the lock, the
				// task exits without rescheduling.
				if (mWifiTimer == null)
					return;
				cancelWifiTimer();
				// With a TWIFI time of 30000 ms, a fix 20000 ms ago skips the scan, while one
				// 35000 ms ago allows it; either way the timer is rearmed.
				long timdiff = System.currentTimeMillis() - mLastFixTime;
				if (timdiff >= get_TWIFI_TIME()) {
					IWifiStatusMonitor wifi = LocationClassLoader
							.getWifiStatusMonitor(mContext);
					if (wifi != null
							&& wifi.getWifiState() == 2)
						wifi.requestWifiScan();
				}
				startWifiTimer();
			}
		}
	}

	public class DoCellTimer extends TimerTask {
		@Override
		public void run() {
			synchronized (LocationRequestTracking.class) {
				if (mCellTimer == null)
					return;
				cancelCellTimer();
				long timdiff = System.currentTimeMillis() - mLastFixTime;
				if (timdiff >= get_TCELL_TIME()) {
					MainLoopPosting post = MainLoopPosting.getInstance();
					if (post != null) {
						post.post(mUpdateTimer);
					}
				}

				// Unlike the wifi timer, this scan request does not depend on the age of the last
				// fix.
				IWifiStatusMonitor wifi = LocationClassLoader
						.getWifiStatusMonitor(mContext);
				if (wifi != null
						&& wifi.getWifiState() == 2)
					wifi.requestWifiScan();

				startCellTimer();
			}
		}
	}

	// Define a listener that responds to location updates
	private com.alvatec.location.LocationListener mGpsLocationListener = new LocationListenerImpl() {
		@Override
		public void locationUpdated(Location loc) {
			if (loc != null) {
				mbIsLastFixGPS = true;
				mbGPSLocationFailed = false;
				mLastFixTime = System.currentTimeMillis();
				mLastLocationFix = loc;
				UpdateLocation(mLastLocationFix);
			}
		}

		@Override
		public void onLocationError(int errcode) {
			// The network error handler checks this flag before reporting anything.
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

	private com.alvatec.location.LocationListener mNetworkLocationListener = new LocationListenerImpl() {
		@Override
		public void locationUpdated(Location loc) {
			if (loc != null) {
				// Both timers restart so their full interval counts from this fix.
				cancelWifiTimer();
				cancelCellTimer();

				// The gap is measured before mLastFixTime is overwritten, so it spans back to the
				// previous fix from either source.
				long timdiff = System.currentTimeMillis() - mLastFixTime;
				mLastFixTime = System.currentTimeMillis();

				IGPSStatusMonitor status = LocationClassLoader
						.getGPSStatusMonitor(mContext);
				if (status == null || !status.isEnabled()) {
					mbIsLastFixGPS = false;
					mLastLocationFix = loc;
					UpdateLocation(mLastLocationFix);
				} else {
					// With GPS on, a network fix is delivered only if there is no fix yet or the
					// gap exceeds TCELL. For example, with a TCELL of 60000 ms, a GPS fix 10000 ms
					// earlier causes this network fix to be dropped.
					if (mLastLocationFix == null
							|| timdiff > get_TCELL_TIME()) {
						mLastLocationFix = loc;
						UpdateLocation(mLastLocationFix);
					}

					// The last fix was not from GPS, so GPS is asked again and its failure flag is
					// cleared.
					if (!mbIsLastFixGPS && mGPSProvider != null) {
						mGPSProvider.requestLocationFix();
						mbGPSLocationFailed = false;
					}
				}
				startWifiTimer();
				startCellTimer();
			}
		}

		@Override
		public void onLocationError(int errcode) {
			// A network error reaches the client only when GPS has also failed. The timers restart
			// so retries go on, and the error is delivered on the main loop.
			if (mbGPSLocationFailed) {
				mLastError = translateErrorCode(errcode);
				startCellTimer();
				startWifiTimer();
				MainLoopPosting post = MainLoopPosting.getInstance();
				if (post != null)
					post.post(mError);
			}
		}
	};
}
