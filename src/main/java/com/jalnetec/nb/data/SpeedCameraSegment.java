package com.jalnetec.nb.data;

/**
 * Where a speed camera lies on the route: the 0-based maneuver and polyline segment, and
 * whether it is on the route at all.
 */
public class SpeedCameraSegment {

	private int maneuver;

	private int segment;

	private boolean onRoute;

	public int getManeuver() {
		return maneuver;
	}

	public void setManeuver(int maneuver) {
		this.maneuver = maneuver;
	}

	public int getSegment() {
		return segment;
	}

	public void setSegment(int segment) {
		this.segment = segment;
	}

	public void setOnRoute(boolean onRoute) {
		this.onRoute = onRoute;
	}
}
