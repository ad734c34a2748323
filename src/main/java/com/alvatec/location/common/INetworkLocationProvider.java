package com.alvatec.location.common;

import com.alvatec.common.NBIContext;
import com.alvatec.location.LocationListener;

/**
 * A network (cell tower and Wi-Fi) location source. Fixes and errors go to the listener given to
 * Init.
 */
public interface INetworkLocationProvider
{
	public void Init(NBIContext context, LocationListener listener);

	/**
	 * @return false when no request could be started
	 */
	public boolean requestLocationFix();

	public boolean isInProgress();

	public void cancel();

	/**
	 * Reports an error to the listener.
	 */
	public void onLocationError(int errorCode);
}
