package com.jalnetec.nb.navigation;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.IConfigData;
import com.jalnetec.pal.gps.GPSPosition;

/**
 * Entry point of turn-by-turn navigation: requests routes, follows the trip fix by fix and
 * announces the guidance. Callers obtain instances through getInstance; DefaultNavController is
 * the implementation.
 */
public abstract class NavController {

	/**
	 * @param context the SDK context
	 * @param preferences the navigation preferences
	 * @param guidanceConfigs the text, image and voice configuration data, in that order
	 * @param routeListener receives the routes
	 * @param navListener receives the results of each update
	 * @param announceListener plays the announcements
	 * @return a new controller
	 */
	public static NavController getInstance(NBContext context, Preferences preferences,
			IConfigData[] guidanceConfigs, RouteListener routeListener, NavListener navListener,
			AnnouncementListener announceListener) {
		return new DefaultNavController(context, preferences, guidanceConfigs, routeListener,
				navListener, announceListener);
	}

	protected NavController() {
	}

	/**
	 * Plays the announcement of the given maneuver of the current trip.
	 */
	public abstract void announce(int action);

	/**
	 * Plays the announcement of the given maneuver of the trip.
	 */
	public abstract void announce(int action, ITrip trip);

	public abstract void cancelDetour();

	public abstract void cancelRequest();

	/**
	 * Ends the session; the trip, if given, is destroyed with it.
	 */
	public abstract void destroy(ITrip trip);

	/**
	 * Requests a detour around the parameters' detour avoids.
	 */
	public abstract void doDetour(RouteParameters params);

	/**
	 * Starts a session with a first route request.
	 */
	public abstract void doNav(RouteParameters params);

	public abstract GuidanceInformation getGuidanceInformation();

	/**
	 * Requests the vector map tiles around a position before the route arrives.
	 */
	public abstract void prefetchInitialMap(GPSPosition position, int radius);

	/**
	 * Follows the trip with a new fix.
	 */
	public abstract void updateNav(GPSPosition position, ITrip trip) throws NBException;
}
