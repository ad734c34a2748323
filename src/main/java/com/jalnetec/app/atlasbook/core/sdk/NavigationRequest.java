package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.navigation.DetourParameters;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.pal.gps.GPSPosition;

/**
 * A navigation request: a route between two places (one may be "my location"), a new fix, a
 * recalculation from a point, a detour, or an announcement to play; it uses GPS instance 1002.
 */
public class NavigationRequest implements ISdkRequest {

	public static final short NAVI_REQUEST_SUMMARY = 0;
	public static final short NAVI_REQUEST_SHOW_DIRECTION = 1;
	public static final short NAVI_REQUEST_START_NAVIGATION = 2;
	public static final short NAVI_REQUEST_START_NAVIGATION_FROM_SUMMARY = 3;
	public static final short NAVI_REQUEST_NEW_FIXED_GPS = 4;
	public static final short NAVI_REQUSET_RESUME_NAVIGATION = 5;

	/** Both ends are given places. */
	public static final int NAVI_LOCATION_NORMAL_TYPE = 0;
	/** The route starts at the device's position. */
	public static final int NAVI_START_TYPE_MY_LOCATION = 1;
	/** The route ends at the device's position. */
	public static final int NAVI_DEST_TYPE_MY_LOCATION = 2;

	private Place origin;
	private Place destination;
	private int naviRequestType;
	private int naviLocationType = NAVI_LOCATION_NORMAL_TYPE;
	private GPSPosition newFixedPos;
	private double recalcLat;
	private double recalcLon;
	private int recalcReason;
	private boolean clearDetourRecalc;
	private DetourParameters detourParameters;
	private boolean congestionDetour;
	private ITrip detourTrip;
	private int announceIndex;

	public NavigationRequest() {
	}

	/**
	 * A new fix for the route being followed.
	 */
	public NavigationRequest(GPSPosition newFix) {
		newFixedPos = newFix;
		naviRequestType = NAVI_REQUEST_NEW_FIXED_GPS;
	}

	/**
	 * A recalculation from a point for a reason.
	 */
	public NavigationRequest(double lat, double lon, int recalcReason) {
		recalcLat = lat;
		recalcLon = lon;
		this.recalcReason = recalcReason;
	}

	public NavigationRequest(DetourParameters detourParameters, boolean congestion) {
		this.detourParameters = detourParameters;
		congestionDetour = congestion;
	}

	public NavigationRequest(ITrip detourTrip) {
		this.detourTrip = detourTrip;
	}

	/**
	 * A route whose other end is the device's position: place is the destination for
	 * NAVI_START_TYPE_MY_LOCATION and the start for NAVI_DEST_TYPE_MY_LOCATION.
	 */
	public NavigationRequest(Place place, int locationType, int requestType) {
		if (locationType == NAVI_DEST_TYPE_MY_LOCATION) {
			origin = place;
		} else {
			destination = place;
		}
		naviLocationType = locationType;
		naviRequestType = requestType;
	}

	public NavigationRequest(Place start, Place dest, int requestType) {
		origin = start;
		destination = dest;
		naviRequestType = requestType;
	}

	public NavigationRequest(int announceIndex) {
		this.announceIndex = announceIndex;
	}

	public int getType() {
		return 1002;
	}

	public Place getOrigin() {
		return origin;
	}

	public void setOrigin(Place origin) {
		this.origin = origin;
	}

	public Place getDestination() {
		return destination;
	}

	public void setDestination(Place destination) {
		this.destination = destination;
	}

	public int getNaviRequestType() {
		return naviRequestType;
	}

	public void setNaviRequestType(int type) {
		naviRequestType = type;
	}

	public int getNaviLocationType() {
		return naviLocationType;
	}

	/**
	 * A summary or a directions list is a static route that needs one fix only.
	 */
	public boolean isStaticRequest() {
		return naviRequestType == NAVI_REQUEST_SUMMARY || naviRequestType == NAVI_REQUEST_SHOW_DIRECTION;
	}

	public GPSPosition getNewFixedPos() {
		return newFixedPos;
	}

	public double getRecalcLat() {
		return recalcLat;
	}

	public double getRecalcLon() {
		return recalcLon;
	}

	public int getRecalcReason() {
		return recalcReason;
	}

	public boolean isClearDetourRecalc() {
		return clearDetourRecalc;
	}

	public void setClearDetourRecalc(boolean clear) {
		clearDetourRecalc = clear;
	}

	public DetourParameters getDetourParameters() {
		return detourParameters;
	}

	public boolean isCongestionDetour() {
		return congestionDetour;
	}

	public ITrip getDetourTrip() {
		return detourTrip;
	}

	public int getAnnounceIndex() {
		return announceIndex;
	}
}
