package com.jalnetec.nb.analytics;

import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.NavigationState;
import com.jalnetec.pal.gps.GPSPosition;

/**
 * The application's static entry to analytics: POI, GPS probe and route state events, the fix
 * for Wi-Fi probes, upload and clearing of the queued events.
 */
public final class AnalyticsManager {

	private AnalyticsManager() {
	}

	/**
	 * Logs an action on a POI.
	 * 
	 * @param type the place event type (e.g. 5 call, 6 saved as favorite, 11 details)
	 */
	public static void log(byte type, POI poi, boolean gpsBasedSearch) {
		com.jalnetec.nb.analytics.internal.AnalyticsManager.getManager().log(type, poi, gpsBasedSearch);
	}

	/**
	 * @param origin the screen the POI was acted on from (e.g. "list", "detail")
	 */
	public static void log(byte type, POI poi, boolean gpsBasedSearch, String origin) {
		com.jalnetec.nb.analytics.internal.AnalyticsManager.getManager().log(type, poi, gpsBasedSearch, origin);
	}

	public static void log(GPSPosition position) {
		com.jalnetec.nb.analytics.internal.AnalyticsManager.getManager().log(position);
	}

	/** Gives the latest fix, near which Wi-Fi probes are taken. */
	public static void updateGpsLocation(GPSPosition position) {
		com.jalnetec.nb.analytics.internal.AnalyticsManager.getManager().updateGpsLocation(position);
	}

	/**
	 * Logs a route state with the trip's remaining time and distance.
	 */
	public static void logRouteState(String state, ITrip trip) {
		NavigationState ns = trip == null ? null : trip.getNavigationState();
		int time = ns == null ? 0 : (int) ns.getTripRemainTime();
		float distance = ns == null ? 0 : (float) ns.getTripRemainDistance();
		com.jalnetec.nb.analytics.internal.AnalyticsManager.getManager().logRouteState(state, time, distance);
	}

	public static void logRouteState(String state, int duration, float distance) {
		com.jalnetec.nb.analytics.internal.AnalyticsManager.getManager().logRouteState(state, duration, distance);
	}

	/** Uploads the queued events. */
	public static void upload() {
		com.jalnetec.nb.analytics.internal.AnalyticsManager.getManager().uploadAll();
	}

	/** Drops every queued event. */
	public static void clear() {
		com.jalnetec.nb.analytics.internal.AnalyticsManager.getManager().clear(false, null);
	}
}
