package com.jalnetec.nb.navigation;

import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.data.TrafficRegion;

import java.util.Vector;

/**
 * The traffic known along a trip's route: incidents and congested regions, located by their
 * distance from the start of the trip. TrafficInformationImpl is the implementation.
 */
public interface TrafficInformation {

	/**
	 * @param position a distance from the start of the trip, in meters
	 * @return the first incident beyond position, or null
	 */
	public TrafficIncidentPlace getTrafficIncident(double position);

	/**
	 * @param position a distance from the start of the trip, in meters
	 * @return the incidents (TrafficIncidentPlace) at or beyond position, in route order
	 */
	public Vector getTrafficIncidents(double position);

	/**
	 * @return the number of incidents on the given maneuver
	 */
	public int getTrafficIncidentsCount(int maneuver);

	/**
	 * @param position a distance from the start of the trip, in meters
	 * @return the first congested region that ends beyond position, or null
	 */
	public TrafficRegion getTrafficRegion(double position);
}
