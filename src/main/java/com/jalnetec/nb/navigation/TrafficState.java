package com.jalnetec.nb.navigation;

import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.internal.data.DataTrafficRegion;
import com.jalnetec.nb.navigation.internal.Trip;

/**
 * The next congestion and the next incident ahead of the current position of a trip, updated by
 * the TrafficProcessor on every fix. Distances are from the current position, in meters; -1 and
 * maneuver -1 mean none.
 */
public class TrafficState {

	private Trip trip;
	private DataTrafficRegion nextCongestion;
	private double nextCongestionDistance = -1;
	private double nextCongestionLength = -1;
	private TrafficIncidentPlace nextIncident;
	private double nextIncidentDistance = -1;

	public TrafficState(Trip trip) {
		this.trip = trip;
	}

	/**
	 * @param region the next congested region, or null
	 * @param distance distance to its start (0 when inside it)
	 * @param length length of the congestion
	 */
	public void setNextCongestion(DataTrafficRegion region, double distance, double length) {
		nextCongestion = region;
		nextCongestionDistance = region == null ? -1 : distance;
		nextCongestionLength = region == null ? -1 : length;
	}

	/**
	 * @param incident the next incident, or null
	 * @param distance distance to it
	 */
	public void setNextIncident(TrafficIncidentPlace incident, double distance) {
		nextIncident = incident;
		nextIncidentDistance = incident == null ? -1 : distance;
	}

	public DataTrafficRegion getNextCongestion() {
		return nextCongestion;
	}

	public double getNextCongestionDistance() {
		return nextCongestionDistance;
	}

	public double getNextCongestionLength() {
		return nextCongestionLength;
	}

	public int getNextCongestionManeuver() {
		return nextCongestion == null ? -1 : nextCongestion.getManeuverNumber();
	}

	/**
	 * @return the congestion status of the next congestion (see TrafficRegion), or 0
	 */
	public int getNextCongestionSeverity() {
		return nextCongestion == null ? 0 : nextCongestion.getCongestionStatus();
	}

	public TrafficIncidentPlace getNextIncident() {
		return nextIncident;
	}

	public double getNextIncidentDistance() {
		return nextIncidentDistance;
	}

	public int getNextIncidentManeuver() {
		return nextIncident == null ? -1 : nextIncident.getManNumber();
	}

	/**
	 * @return the severity of the next incident, or -1
	 */
	public int getNextIncidentSeverity() {
		return nextIncident == null ? -1 : nextIncident.getSeverity();
	}
}
