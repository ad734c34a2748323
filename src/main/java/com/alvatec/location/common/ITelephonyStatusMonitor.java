package com.alvatec.location.common;

import com.alvatec.location.Location;

/**
 * Watches the serving cell and keeps the last network fix.
 */
public interface ITelephonyStatusMonitor
{
	public void destroy();

	public void clearState();

	public void setCellTowerChangeListener(IChangeListener listener);

	public void setNetworkLocation(Location location);
}
