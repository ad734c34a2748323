package com.alvatec.location;

import com.alvatec.location.common.LocationConfigImpl;

/**
 * Settings of a {@link LocationProvider}. The timing values live in LocationConfigImpl, which
 * {@link #createLocationConfig()} returns.
 */
public abstract class LocationConfig
{
	private boolean mWarmUpFix = false;
	private boolean mCollectWiFiProbes = false;

	public static LocationConfig createLocationConfig()
	{
		return new LocationConfigImpl();
	}

	/**
	 * When true, the provider asks the GPS monitor for a warm-up fix as it starts.
	 */
	public boolean isWarmUpFix()
	{
		return mWarmUpFix;
	}

	/**
	 * When true, GPS fixes are passed to analytics so Wi-Fi probes can be uploaded.
	 */
	public boolean getCollectWiFiProbes()
	{
		return mCollectWiFiProbes;
	}

	public void setCollectWiFiProbes(boolean collect)
	{
		mCollectWiFiProbes = collect;
	}
}
