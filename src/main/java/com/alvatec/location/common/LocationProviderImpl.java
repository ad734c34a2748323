package com.alvatec.location.common;

import com.jalnetec.nb.analytics.AnalyticsManager;
import com.jalnetec.nb.data.GPSPositionData;
import com.jalnetec.nb.debug.NBQALogger;
import com.alvatec.common.NBIContext;
import com.alvatec.common.internal.NBIContextImpl;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.location.Location;
import com.alvatec.location.LocationConfig;
import com.alvatec.location.LocationException;
import com.alvatec.location.LocationListener;
import com.alvatec.location.LocationProvider;

import java.util.Vector;

/**
 * Hands fixes from LocationRequest objects to client listeners. It is itself the listener given to
 * fast, normal, accurate and tracking requests, and keeps one-shot and tracking requests in
 * separate vectors.
 */
public class LocationProviderImpl extends LocationProvider implements LocationListener 
{
	private static final int ANALYTIC_LOG_UPLOADTIMEOUT = 60000;
	
	private LocationConfigImpl mLocationConfig = null;
	private Vector mSingleFixListeners = null;
	private Vector mTrackingFixListeners = null;
	
	private IGPSStatusMonitor mGpsStatusMonitor = null;
	private ITelephonyStatusMonitor mTelephonyMonitor = null;
	
	/**
	 * Zero lets the first qualifying fix start an upload.
	 */
	private long mLastUploadTime = 0;
	/**
	 * Set to 1 while (re)initialising, 3 when ready and 2 after linger or context destroy.
	 * providerStateChanged may overwrite it with any value.
	 */
	private int mState = 0;
	/**
	 * While false, fix, state and error callbacks and new tracking requests are ignored. Only
	 * UpdateContext sets it back to true.
	 */
	private boolean mLive = true;

	private NBIContext mContext;

	/**
	 * Constructors
	 * @param context NBIContext
	 */
	public LocationProviderImpl(NBIContext context, LocationConfig locationConfig)
	{
		// The monitors are created before the warm-up step because requestWarmupFix needs
		// mGpsStatusMonitor.
		mState = 1;
		mContext = context;

		// store and use the locationConfig
		if(locationConfig != null){
			mLocationConfig = (LocationConfigImpl)locationConfig;
		}else{
			// The cast throws ClassCastException if createLocationConfig yields any other
			// LocationConfig type.
			mLocationConfig = (LocationConfigImpl)LocationConfig.createLocationConfig();
		}

		if(!createLocationProviders())
		{
			// failed for some reason - carry on, the monitors will fail later
		};
		
		NBIContextImpl contextImpl = (NBIContextImpl)context.getInternalObject();
		if(contextImpl != null)
		{
			// Registers this provider for the context's events. A null internal object skips
			// registration without error.
			contextImpl.registerEventListener( this );
		}

		if(mLocationConfig != null)
		{
			if(mLocationConfig.isWarmUpFix())
			{ 
				//Call request wamup gps
				if(mGpsStatusMonitor != null)
				{ 
					mGpsStatusMonitor.requestWarmupFix();
				}
			}
		}

		mState = 3;
	}

	public LocationConfigImpl getLocationConfig()
	{
		return mLocationConfig;
	}
	
	/**
	 * The vectors are created only when null, so pending requests survive a repeated call, while
	 * both monitors are fetched anew. Returns false only if an exception escapes.
	 */
	private boolean createLocationProviders()
	{
		boolean retVal = true;
		try
		{
			if (mSingleFixListeners == null)
			{
				mSingleFixListeners = new Vector();
			}
			if (mTrackingFixListeners == null)
			{
				mTrackingFixListeners = new Vector();
			}
			mGpsStatusMonitor = LocationClassLoader.getGPSStatusMonitor(mContext);
			mTelephonyMonitor = LocationClassLoader.getTelephonyStatusMonitor(mContext);
		}
		catch(Exception e)
		{
			retVal = false;
		}
		return retVal;
	}

	/**
	 * void update for UpdataContext method
	 * @param context NBIContext
	 * @return void
	 *
	 */
	public void UpdateContext(NBIContext context)
	{
		mState = 1;
		if (!mContext.equals(context))
		{
			mContext = context;
		}

		if(!createLocationProviders())
		{
			// failed for some reason - carry on, the monitors will fail later
		};
		mGpsStatusMonitor =  LocationClassLoader.getGPSStatusMonitor(mContext);
		mTelephonyMonitor = LocationClassLoader.getTelephonyStatusMonitor(mContext);

		NBIContextImpl contextImpl = (NBIContextImpl)context.getInternalObject();
		if(contextImpl != null)
		{
			contextImpl.registerEventListener( this );
		}

		if(mLocationConfig != null)
		{
			if(mLocationConfig.isWarmUpFix())
			{ 
				//Call request wamup gps
				if(mGpsStatusMonitor != null)
				{ 
					mGpsStatusMonitor.requestWarmupFix();
				}
			}
		}

		// Revives the provider after onStartLingerTimer or onDestroy. After onDestroy the vectors
		// are null, and createLocationProviders above recreates them.
		mLive = true;
		mState = 3;
	}

	/**
	 * Single-fix requests are served once, then removed and cancelled. Tracking requests stay and
	 * receive every fix. All listeners get the same clientLocation object.
	 */
	public void locationUpdated(Location location)
	{
		if (mLive)
		{
			NbiQALogger.logNbiApiCall((byte) 2, "LocationProvider.locationUpdated()", "" );

			Location clientLocation = new Location(location);

			if (mSingleFixListeners != null)
			{
				while (mSingleFixListeners.size() > 0)
				{
					LocationRequest req = (LocationRequest)mSingleFixListeners.firstElement();
					if (req != null)
					{
						LocationListener listener = req.getLocationListener();
						if (listener == null)
						{
							break;
						}
						else
						{
							//Post the location update to the listener on the current thread
							listener.locationUpdated(clientLocation);
							// The request leaves the vector before it is cancelled; the loop runs
							// until the vector is empty.
							mSingleFixListeners.removeElement(req);
							req.cancel();
						}
					}
				}
			}
			if (mTrackingFixListeners != null)
			{
				for (int i=0; i<mTrackingFixListeners.size(); i++)
				{
					LocationRequest req = (LocationRequest)mTrackingFixListeners.elementAt(i);
					if (req != null)
					{
						LocationListener listener = req.getLocationListener();
						if (listener != null)
						{
							//Post the location update to the listener on the current thread
							listener.locationUpdated(clientLocation);
						}
					}
				}
			}
			NbiQALogger.logNbiApiCall((byte) 3, "LocationProvider.locationUpdated", "" );

			//Upload WiFi and GPS data if required by LocationConfig.
			if (mLocationConfig != null && mLocationConfig.getCollectWiFiProbes())
			{
				int valid = location.getValid();
				// Only fixes with validity bit 4 are converted and passed to AnalyticsManager.
				if ((valid & 4) > 0)
				{
					GPSPositionData posData = new GPSPositionData();
					convertLocationToGPSPositionData(location, posData);

					//Updating Location to AnalyticsManager
					AnalyticsManager.updateGpsLocation(posData);

					// Check upload analytic log every 1 min
					if(System.currentTimeMillis() - mLastUploadTime >= ANALYTIC_LOG_UPLOADTIMEOUT )
					{
						// The upload runs on its own thread so the fix callback is not held up.
						// Because the timestamp is reset here, this method starts at most one
						// upload per 60000 ms.
						Thread t = new Thread(new Runnable()
						{
							public void run()
							{
								AnalyticsManager.upload();
							}
						});
						t.start();
						mLastUploadTime = System.currentTimeMillis();
					}
				}
			}
		}
	}

	/**
	 * Stores the new state as mState, which getState reports when the GPS monitor gives 0, then
	 * forwards it to every listener.
	 */
	public void providerStateChanged (int newState)
	{
		if (mLive)
		{
			mState = newState;
			NbiQALogger.logNbiApiCall((byte) 2, "LocationProvider.providerStateChanged()", "" );

			for (int i = 0; i < mSingleFixListeners.size(); ++i)
			{
				LocationRequest req = (LocationRequest)mSingleFixListeners.elementAt(i);
				if (req != null)
				{
					LocationListener ls = req.getLocationListener();
					if (ls == null)
					{
						break;
					}
					else
					{
						//Post the state change to the listener on the current thread
						ls.providerStateChanged(newState);
					}
				}
			}
			for (int i=0; i<mTrackingFixListeners.size(); i++)
			{
				LocationRequest req = (LocationRequest)mTrackingFixListeners.elementAt(i);
				if (req != null)
				{
					LocationListener ls = req.getLocationListener();
					if (ls != null)
					{
						//Post the state change to the listener on the current thread
						ls.providerStateChanged(newState);
					}
				}
			}
			NbiQALogger.logNbiApiCall((byte) 3, "LocationProvider.endTracking()", "" );
		}
	}

	/**
	 * void getLocation for  method
	 * @param listener LocationListener
	 * @return void
	 * @throws LocationException
	 */
	public void getLocation( LocationListener listener ) throws LocationException
	{
		getOneFix( listener, 1 );
	}

	/**
	 * Each pending single-fix request is removed after its listener hears the error. Tracking
	 * requests remain and keep receiving later errors.
	 */
	public void onLocationError(int errorCode)
	{
		if (mLive)
		{
			NbiQALogger.logNbiApiCall((byte) 2, "LocationProvider.onLocationError()", "" );

			while (mSingleFixListeners.size() > 0)
			{
				LocationRequest req = (LocationRequest)mSingleFixListeners.firstElement();
				if (req != null)
				{
					LocationListener listener = req.getLocationListener();
					//Post the error update to the listener on the current thread
					if (listener != null)
					{
						listener.onLocationError(errorCode);
					}
					mSingleFixListeners.removeElement(req);
				}
			}
			for (int i=0; i<mTrackingFixListeners.size(); i++)
			{
				LocationRequest req = (LocationRequest)mTrackingFixListeners.elementAt(i);
				if (req != null)
				{
					LocationListener listener = req.getLocationListener();
					//Post the error update to the listener on the current thread
					if (listener != null)
					{
						listener.onLocationError(errorCode);
					}
				}
			}
			NbiQALogger.logNbiApiCall((byte) 3, "LocationProvider.onLocationError()", "" );
		}
	}

	/**
	 * void getOneFix method
	 * @param listener	LocationListener The listener to receive the location update response.
	 * @param priority	int The kind of fix to obtain
	 * @throws LocationException
	 * @return void
	 *
	 */
	public void getOneFix(LocationListener listener, int priority) throws LocationException
	{
		NbiQALogger.logNbiApiCall((byte) 0, "LocationProvider.getOneFix()", "" );

		// if the singlefixlistener creation failed then call onLocationError()
		if (mSingleFixListeners == null)
		{
			onLocationError(2000);
		}
		else if (priority == -1)
		{
			LocationRequest request = new LocationRequestNetworkLocation(mContext, listener);
			request.start();
		}
		else if(priority == -2)
		{
			LocationRequest request = new LocationRequestGPSOneshot(mContext, listener);
			request.start();
		}
		else
		{
			LocationRequest request = null;
			switch (priority)
			{
				case 0:
					// Fast.
					request = new LocationRequestFast(mContext, this);
					request.setLocationListener(listener);
					break;
				case 2:
					// Accurate.
					request = new LocationRequestAccurate(mContext, this);
					request.setLocationListener(listener);
					break;
				default:
					request = new LocationRequestNormal(mContext, this);
					request.setLocationListener(listener);
					break;
			}


			if (request == null)
			{
				onLocationError(9030);
			}
			else
			{
				// Queued before start. If start fails, onLocationError reports 9030 and drops
				// every pending single-fix request, not just this one.
				mSingleFixListeners.addElement(request);

				if (!request.start())
				{
					onLocationError(9030);
				}
				else
				{
					NBQALogger.logGpsFixRequest(true);
					NbiQALogger.logNbiApiCall((byte) 1, "LocationProvider.getOneFix()", "" );
				}
			}
		}
	}

	/*
	 * This creates a tracking LocationRequest for the listener and calls the start() method on it.
	 * It also adds the LocationRequest to a vector to maintain a list of ongoing requests.
	 */
	public void startReceivingFixes(LocationListener listener) throws LocationException
	{
		// While not live, the call returns without error and starts nothing.
		if (mLive)
		{
			NbiQALogger.logNbiApiCall((byte) 0, "Locationprovider.beginTracking()", "" );
			if (listener == null)
			{
				throw new LocationException(2000);
			}
			else
			{
				LocationRequest request = new LocationRequestTracking(mContext,this);
				if (request == null)
				{
					onLocationError(9030);
				}
				else
				{
					request.setLocationListener(listener);
					// Add the request to the vector
					if (mTrackingFixListeners != null)
					{
						// Ensure that there are no duplicates in the vector where the
						// caller invokes beginTracking() twice with the same listener
						if (!mTrackingFixListeners.contains(request))
						{
							mTrackingFixListeners.addElement(request);
							if (!request.start())
							{
								onLocationError(9030);
							}
						}
					}
					NbiQALogger.logNbiApiCall((byte) 1, "LocationProvider.beginTracking()", "" );
				}
			}
		}
	}

	/**
	 * void cancelGetLocation for the LocationProvider
	 * @param listener LocationListener
	 * @return void
	 * @throws LocationException
	 */
	public void cancelGetLocation( LocationListener listener ) throws LocationException
	{
		NbiQALogger.logNbiApiCall((byte) 0, "LocationProvider.cancelGetLocation()", "" );
		// Matching is by identity with the listener, and both single-fix and tracking requests of
		// that listener are removed and cancelled.
		if(listener == null)
		{
			throw new LocationException(2000);
		}

		// requests of other listeners are skipped, not revisited
		int i = 0;
		while (mSingleFixListeners != null && i < mSingleFixListeners.size())
		{
			LocationRequest req = (LocationRequest)mSingleFixListeners.elementAt(i);
			if(req != null && listener == req.getLocationListener())
			{
				// The index is not advanced because the next element shifts into slot i.
				mSingleFixListeners.removeElementAt(i);
				req.cancel();
			}
			else
			{
				i++;
			}
		}

		i = 0;
		while (mTrackingFixListeners != null && i < mTrackingFixListeners.size())
		{
			LocationRequest req = (LocationRequest)mTrackingFixListeners.elementAt(i);
			if(req != null && listener == req.getLocationListener())
			{
				mTrackingFixListeners.removeElementAt(i);
				req.cancel();
			}
			else
			{
				i++;
			}
		}
		NbiQALogger.logNbiApiCall((byte) 1, "LocationProvider.cancelGetLocation()", "" );
	}

	/**
	 * A non-zero GPS monitor status takes precedence. Otherwise, when ready with tracking active,
	 * this returns 5 if the first tracking request's last fix came from GPS and 4 if not.
	 */
	public int getState()
	{
		NbiQALogger.logNbiApiCall((byte) 0, "LocationProvider.getState()", "" );
		int retVal = 0;

		if (mGpsStatusMonitor != null)
		{
			retVal = mGpsStatusMonitor.getGpsStatus();
			if (retVal != 0)
			{
				return retVal;
			}
		}

		retVal = mState;

		if(mState == 3 && mTrackingFixListeners != null && mTrackingFixListeners.size() > 0 )
		{
			// The cast holds because startReceivingFixes is the only place that adds to this
			// vector, and it adds only LocationRequestTracking.
			LocationRequestTracking req = (LocationRequestTracking)mTrackingFixListeners.elementAt(0);
			if (req.islastFixGPS())
			{
				retVal = 5;
			}
			else
			{
				retVal = 4;
			}
		}
		NbiQALogger.logNbiApiCall((byte) 1, "LocationProvider.getState()", "" );
		return retVal;
	}

	/**
	 * @param listener LocationListener
	 * void stopReceivingFixes(LocationListener) method will call cancelGetLocation(LocationListener)
	 * @return void
	 * @throws LocationException
	 */
	public void stopReceivingFixes(LocationListener listener) throws LocationException {
		NbiQALogger.logNbiApiCall((byte) 0, "LocationProvider.stopReceivingFixes()", "" );
		if(listener != null) {
			cancelGetLocation(listener);
		}
		NbiQALogger.logNbiApiCall((byte) 1, "LocationProvider.stopReceivingFixes()", "" );
	}

	/**
	 * Nothing is written when either argument is null. Position and altitude need bit 4, heading
	 * 8, speed 0x10, time 0x20 and accuracy 0x80. Altitude and time are truncated to int.
	 */
	private void convertLocationToGPSPositionData(Location gpsLocation, GPSPositionData position)
	{
		int validFields = 0;
		if (gpsLocation == null || position == null)
		{
			return;
		}

		int valid = gpsLocation.getValid();

		if ((valid & 4) > 0)
		{
			position.setLatitude(gpsLocation.getLatitude());
			if ((valid & 4) > 0)
			{
				position.setLongitude(gpsLocation.getLongitude());
				validFields = validFields | 4;
				if ((valid & 4) > 0)
				{
					position.setAltitude((int) gpsLocation.getAltitude());
				}
				if ((valid & 8) > 0)
				{
					position.setHeading(gpsLocation.getHeading());
					validFields = validFields | 8;
				}
				if ((valid & 0x10) > 0)
				{
					position.setSpeed(gpsLocation.getHorizontalVelocity());
					validFields = validFields | 0x10;
				}
				if ((valid & 0x20) > 0)
				{
					position.setTime((int) gpsLocation.getGpsTime());
					validFields = validFields | 0x20;
				}
				if ((valid & 0x80) > 0)
				{
					// Only the accuracy is known; angle and axis uncertainty are set to zero.
					position.setUncertaintyAngle(0.0);
					position.setUncertaintyAxis(0.0);
					position.setUncertaintyPerp(gpsLocation.getAccuracy());
					validFields = validFields | 0x80;
				}

				position.setValid(validFields);
			}
		}
	}

	public void onDestroy()
	{
		try
		{
			// mLive is cleared first so callbacks arriving during teardown are ignored. Requests
			// are cancelled while the vectors still exist. Any exception is printed and skips the
			// remaining steps, including super.onDestroy.
			mLive = false;
			cancelAllGetLocation();
			mSingleFixListeners = null;
			mTrackingFixListeners = null;
			
			if(mGpsStatusMonitor != null)
			{
				mGpsStatusMonitor.destroy();
			}
			mGpsStatusMonitor = null;
			
			if(mTelephonyMonitor != null)
			{
				mTelephonyMonitor.destroy();
			}
			mTelephonyMonitor = null;
			
			super.onDestroy();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onLowMemory()
	{
		// do nothing
	}

	public int getApiLevel()
	{
		return 1;
	}

	/**
	 * Unlike onDestroy, this keeps the vectors and the telephony monitor and only clears the
	 * monitor's state. UpdateContext later rebuilds the GPS monitor and sets mLive again.
	 */
	public void onStartLingerTimer()
	{
		try
		{
			mLive = false;
			if(mTelephonyMonitor != null)
			{
				mTelephonyMonitor.clearState();
			}
			cancelAllGetLocation();
			
			if(mGpsStatusMonitor != null)
			{
				mGpsStatusMonitor.destroy();
			}
			mGpsStatusMonitor = null;
			mState = 2;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onCancelLingerTimer()
	{
		// do nothing
	}

	public void onContextDestroy()
	{
		cancelAllGetLocation();
		mLive = false;
		if(mTelephonyMonitor!=null)
		{
			mTelephonyMonitor.clearState();
		}
		mState = 2;
		// The second cancelAllGetLocation inside onDestroy finds both vectors already empty.
		onDestroy();
	}

	//Helper function for cancelling all GetLocation Requests in progress.
	private void cancelAllGetLocation()
	{
		//Cancel for each GetLocationListener
		while (mSingleFixListeners != null && mSingleFixListeners.size() > 0)
		{
			LocationRequest req = (LocationRequest)mSingleFixListeners.firstElement();
			if(req != null)
			{
				LocationListener ls = req.getLocationListener();
				if (ls == null)
				{
					mSingleFixListeners.removeElement(req);
					req.cancel();
				}
				else
				{
					try
					{
						cancelGetLocation(ls);
					}
					catch (LocationException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		//Cancel for each TrackingListener
		while (mTrackingFixListeners != null && mTrackingFixListeners.size() > 0)
		{
			LocationRequest req = (LocationRequest)mTrackingFixListeners.firstElement();
			if(req != null)
			{
				LocationListener ls = req.getLocationListener();
				try
				{
					cancelGetLocation(ls);
				}
				catch (LocationException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
