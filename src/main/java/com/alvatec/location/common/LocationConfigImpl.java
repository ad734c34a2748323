/*
 * Keeps the timing settings for location requests, all in milliseconds going by the 15s and 120s
 * notes on the defaults. Each setter stores its value unchecked, and the matching getter returns
 * it only when it is positive, otherwise a fixed default constant. The constructor zeroes every
 * field, so each getter yields its default until a positive value is set, and setting zero or a
 * negative value brings the default back.
 */
package com.alvatec.location.common;

import com.alvatec.location.LocationConfig;

public class LocationConfigImpl extends LocationConfig
{	
	/**
	 * Defaults used by the getters when the stored value is not positive; for example 30000 is 30
	 * s for the network location timeout.
	 */
	private static final int WF1_TIME				= 10000;
	private static final int TWF1_TIME				= 30000;
	private static final int TWF2_TIME				= 6000;
	
	private static final int SGPS1_TIME 			= 15000; //15s
	private static final int SGPS2_TIME 			= 2000;
	private static final int TSGPS1_TIME 			= 1000;;
	private static final int TSGPS2_TIME 			= 8000;
	private static final int TSGPS3_TIME 			= 120000;//120s
	
	private static final int TCELL_TIME 			= 15000;

	private static final int TWIFI_TIME 			= 15000;

	/**
	 * Zero marks a setting as unset; the constructor starts every field there.
	 */
	private int mMaxWiFiAge;
	private int mNetworkLocationTimeout;
	private int mWiFiNetworkScanTimeout;
	private int mMaxFastSGPSAge;
	private int mMaxNormalSGPSAge;
	private int mFastSGPSFixTimeout;
	private int mNormalSGPSFixTimeout;
	private int mAccurateSGPSFixTimeout;
	private int mCellIDRequestTimer;
	private int mWiFiScanTimer;

	public LocationConfigImpl()
	{
		mMaxWiFiAge = 0;
		mNetworkLocationTimeout = 0;
		mWiFiNetworkScanTimeout = 0;
		mMaxFastSGPSAge = 0;
		mMaxNormalSGPSAge = 0;
		mFastSGPSFixTimeout = 0;
		mNormalSGPSFixTimeout = 0;
		mAccurateSGPSFixTimeout = 0;
		mCellIDRequestTimer = 0;
		mWiFiScanTimer = 0;
	}
	
	public void setMaxWiFiAge(int maxWiFiAge)
	{
		// No range check: the value is kept as given and filtered only when read.
		mMaxWiFiAge = maxWiFiAge;
	}
	
	public int getMaxWiFiAge()
	{
		// Example: after setMaxWiFiAge(-5) this returns 10000, after setMaxWiFiAge(2500) it
		// returns 2500.
		return mMaxWiFiAge > 0 ? mMaxWiFiAge : WF1_TIME;
	}
	
	public void setNetworkLocationTimeout(int networkLocationTimeout)
	{
		mNetworkLocationTimeout = networkLocationTimeout;
	}
	
	public int getNetworkLocationTimeout()
	{
		return mNetworkLocationTimeout > 0 ? mNetworkLocationTimeout : TWF1_TIME;
	}
	
	public void setWiFiNetworkScanTimeout(int wiFiNetworkScanTimeout)
	{
		mWiFiNetworkScanTimeout = wiFiNetworkScanTimeout;
	}
	
	public int getWiFiNetworkScanTimeout()
	{
		return mWiFiNetworkScanTimeout > 0 ? mWiFiNetworkScanTimeout : TWF2_TIME;
	}
	
	public void setMaxFastSGPSAge(int maxFastSGPSAge)
	{
		mMaxFastSGPSAge = maxFastSGPSAge;
	}
	
	public int getMaxFastSGPSAge()
	{
		return mMaxFastSGPSAge > 0 ? mMaxFastSGPSAge : SGPS1_TIME;//SGPS1_TIME
	}
	
	public void setMaxNormalSGPSAge(int maxNormalSGPSAge)
	{
		mMaxNormalSGPSAge = maxNormalSGPSAge;
	}
	
	public int getMaxNormalSGPSAge()
	{
		return mMaxNormalSGPSAge > 0 ?  mMaxNormalSGPSAge : SGPS2_TIME;//SGPS2_TIME
	}
	
	public void setFastSGPSFixTimeout(int fastSGPSFixTimeout)
	{
		mFastSGPSFixTimeout = fastSGPSFixTimeout;
	}
	
	public int getFastSGPSFixTimeout()
	{
		// Falls back to 1000 ms, the shortest of the fix timeouts; normal uses 8000 and accurate
		// 120000.
		return mFastSGPSFixTimeout > 0 ? mFastSGPSFixTimeout : TSGPS1_TIME;//TSGPS1_TIME
	}
	
	public void setNormalSGPSFixTimeout(int normalSGPSFixTimeout)
	{
		mNormalSGPSFixTimeout = normalSGPSFixTimeout;
	}
	
	public int getNormalSGPSFixTimeout()
	{
		return mNormalSGPSFixTimeout > 0 ? mNormalSGPSFixTimeout : TSGPS2_TIME;//TSGPS2_TIME
	}
	
	public void setAccurateSGPSFixTimeout(int accurateSGPSFixTimeout)
	{
		mAccurateSGPSFixTimeout = accurateSGPSFixTimeout;
	}
	
	public int getAccurateSGPSFixTimeout()
	{
		return mAccurateSGPSFixTimeout > 0 ? mAccurateSGPSFixTimeout : TSGPS3_TIME;//TSGPS3_TIME
	}
	
	public void setWiFiScanTimer(int wiFiScanTimer)
	{
		mWiFiScanTimer = wiFiScanTimer;
	}
	
	public int getwiFiScanTimer()
	{
		// Unlike its setter, this getter is spelled getwiFiScanTimer; it falls back to 15000 like
		// the cell ID timer.
		return mWiFiScanTimer > 0 ? mWiFiScanTimer : TWIFI_TIME;//TWIFI_TIME
	}
	
	public void setCellIDRequestTimer(int cellIDRequestTimer)
	{
		mCellIDRequestTimer = cellIDRequestTimer;
	}
	
	public int getCellIDRequestTimer()
	{
		return mCellIDRequestTimer > 0 ? mCellIDRequestTimer : TCELL_TIME;//TCELL_TIME
	}
}
