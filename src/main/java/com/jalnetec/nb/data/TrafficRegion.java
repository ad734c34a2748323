package com.jalnetec.nb.data;

/**
 * A stretch of the route with traffic congestion, as the navigation screens show it.
 */
public interface TrafficRegion {

	/**
	 * @return the distance from the start of the trip to the start of the region, in meters
	 */
	public double getStartFromTrip();

	/**
	 * @return the congestion severity: 0 light, 1 medium, 2 heavy
	 */
	public int getCongestionStatus();
}
