package com.alvatec.location.common;

import com.alvatec.location.Location;

/**
 * Watches the GPS: whether it is enabled and warm, and the last fix it gave.
 */
public interface IGPSStatusMonitor
{
	public void requestWarmupFix();

	/**
	 * @return 0 when the GPS adds nothing to the provider state, else a provider state
	 */
	public int getGpsStatus();

	public void destroy();

	public Location getLastLocationFix();

	/**
	 * @return milliseconds since the last fix, or Long.MAX_VALUE when there was none
	 */
	public long getTimeSinceLastFix();

	public boolean isEnabled();

	public boolean isGpsWarm();
}
