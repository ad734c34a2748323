package com.jalnetec.nb.navigation;

import com.jalnetec.nb.NBHandlerListener;

/**
 * Receives the routes built from route replies, besides the request progress callbacks.
 */
public interface RouteListener extends NBHandlerListener {

	/**
	 * A new route (initial, recalculated, partial or full) is ready.
	 */
	public void onRouteProcessed(ITrip trip);

	/**
	 * A detour route is ready.
	 */
	public void onDetourProcessed(ITrip trip);
}
