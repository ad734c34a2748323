package com.jalnetec.nb.analytics.internal;

import com.jalnetec.nb.analytics.AnalyticsEventPlace;
import com.jalnetec.pal.gps.GPSPosition;

/**
 * SDK-internal static entry to the analytics manager: route, GPS probe and enhanced content
 * logging, the element name of each place event type and which types the server counts as gold
 * events.
 */
public final class AnalyticsManager {

	/** Element name of each place event type (2-6, 11, 12) in an upload. */
	public static final String[] requestNames = new String[] { null, null, "impression-event",
			"map-event", "route-event", "call-event", "add-favorites-event", null, null, null,
			null, "details-event", "share-event", null, null, null };

	/** Per event type: whether the server named it a gold event. */
	public static final boolean[] goldEvents = new boolean[requestNames.length];

	private AnalyticsManager() {
	}

	public static synchronized void clearGoldEventTypes() {
		for (int i = 0; i < goldEvents.length; i++) {
			goldEvents[i] = false;
		}
	}

	/**
	 * Marks the place event type with this element name as gold; unknown names are ignored.
	 */
	public static synchronized void setGoldEventType(String name) {
		for (int i = 0; i < requestNames.length; i++) {
			if (requestNames[i] != null && requestNames[i].equals(name)) {
				goldEvents[i] = true;
			}
		}
	}

	/**
	 * @return the analytics manager, for the public facade
	 */
	public static AnalyticsManagerImpl getManager() {
		return AnalyticsManagerImpl.getInstance();
	}

	public static void log(GPSPosition position) {
		AnalyticsManagerImpl.getInstance().log(position);
	}

	public static void logECUsage(String type, String datasetId, String version, String[] tileIds,
			String countryCode) {
		AnalyticsManagerImpl.getInstance().logECUsage(type, datasetId, version, tileIds, countryCode);
	}

	public static void logRouteReply(int duration, float distance) {
		AnalyticsManagerImpl.getInstance().logRouteReply(duration, distance);
	}

	public static void logRouteRequest(AnalyticsEventPlace origin, AnalyticsEventPlace destination,
			String reason) {
		AnalyticsManagerImpl.getInstance().logRouteRequest(origin, destination, reason);
	}

	public static void logRouteState(String state, int duration, float distance) {
		AnalyticsManagerImpl.getInstance().logRouteState(state, duration, distance);
	}

	public static void setNavSessionId(long sessionId) {
		AnalyticsManagerImpl.getInstance().setNavSessionId(sessionId);
	}
}
