/*
 * Turns network-location callbacks into LocationListener calls. A reply that passes the coordinate
 * check becomes a Location, is handed to the telephony monitor, and is then forwarded. Failures,
 * cancellation, timeouts and request errors all become onLocationError codes. QA logging runs only
 * when BuildConfig.QA_LOGGING is set.
 */
package com.alvatec.location.common;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.debug.NBQALogger;
import com.jalnetec.nb.location.network.NetworkLocationHandler;
import com.jalnetec.nb.location.network.NetworkLocationInformation;
import com.jalnetec.nb.location.network.NetworkLocationListener;
import com.alvatec.common.internal.NbiQALogger;
import com.alvatec.location.Location;
import com.alvatec.location.LocationListener;

public class NetworkLocationListenerImpl implements NetworkLocationListener {
	private com.alvatec.location.LocationListener mNbiListener;
	
	public NetworkLocationListenerImpl(LocationListener listener, String sessionId){
		// A null listener leaves the field null, so onFailure and onLocation then do nothing.
		if(listener!=null){
			mNbiListener = listener;
		}
	}
	
	@Override
	public void onFailure(int errorCode,
			NetworkLocationHandler arg1) {
		if(mNbiListener!=null){
			mNbiListener.onLocationError(errorCode);
		}
	}

	@Override
	public void onLocation(
			NetworkLocationInformation locationInformation,
			NetworkLocationHandler arg1) {
		if(mNbiListener!=null ){
			// Replies that fail the check are dropped without any error callback.
			if(isGPSValid(locationInformation)){
			Location loc = new Location();
			convertNetworkLocationInformationToLocationInformation(locationInformation, loc);
			
			ITelephonyStatusMonitor telephony = LocationClassLoader.getTelephonyStatusMonitor(null);
			if(telephony != null)
				telephony.setNetworkLocation(loc);
			
			mNbiListener.locationUpdated(loc);
			if(BuildConfig.QA_LOGGING){
				NBQALogger.logCellIDReply(locationInformation);
			}
			}
		
				
		}
	}
	
	/**
	 * Rejects an exact zero latitude or longitude as well as out-of-range values. For example,
	 * (0.0, 10.0) and (91.0, 5.0) fail, while (45.0, -122.0) passes.
	 */
	private boolean isGPSValid(NetworkLocationInformation locationInfo){
		double lat = locationInfo.getLocation().getLatitude();
		double lon = locationInfo.getLocation().getLongitude();
		
		if(lat==0 || lon==0 || (lat>90 || lat<-90)||(lon>180|| lon<-180)){
			return false;
		}else{
			return true;
		}
	}
	
	private void convertNetworkLocationInformationToLocationInformation(
			NetworkLocationInformation networkLocation, Location location) {
		// If either argument is null, nothing is set.
		if (networkLocation != null && location != null) {
			location.setLatitude(networkLocation.getLocation().getLatitude());
			location.setLongitude(networkLocation.getLocation().getLongitude());
			location.setAccuracy(networkLocation.getAccuracy());
			// validity flags of a network fix
			location.setValid(131);
			if (BuildConfig.QA_LOGGING) {
				NbiQALogger.logNbiLocationReply(networkLocation.getLocation()
						.getLongitude(),
						networkLocation.getLocation().getLatitude(),
						(short) 0, (byte) 2);
			}
		}
	}
	
	@Override
	public void onRequestCancelled(NBHandler arg0) {
		// A cancellation is reported as code 2000.
		mNbiListener.onLocationError(2000);
	}

	/**
	 * No action; results arrive only through onLocation and the error callbacks.
	 */
	@Override
	public void onRequestComplete(NBHandler arg0) {
	}

	@Override
	public void onRequestError(NBException exception,
			NBHandler arg1) {
		// Forwards the exception's own code; a null exception falls back to 9030.
		if (exception != null){
			mNbiListener.onLocationError(exception.getErrorCode());
			String outStr = "Netwrklocation Error: "+Integer.toString(exception.getErrorCode());
			if(BuildConfig.QA_LOGGING){
				NBQALogger.logGPSError(outStr);
				NbiQALogger.logNbiLocationReply(0, 0,(short)exception.getErrorCode(), (byte) 2);
			}
		} else {
			mNbiListener.onLocationError(9030);
		}
	}

	@Override
	public void onRequestProgress(int arg0, NBHandler arg1) {
	}

	@Override
	public void onRequestStart(NBHandler arg0) {
	}

	@Override
	public void onRequestTimedOut(NBHandler arg0) {
		// A timeout is reported as 9032, the same code LocationRequestTracking passes when a
		// network request is refused.
		mNbiListener.onLocationError(9032);
		if(BuildConfig.QA_LOGGING){
			NBQALogger.logGPSError("NetworkLocation Error: Timeout");
		}
	}

}
