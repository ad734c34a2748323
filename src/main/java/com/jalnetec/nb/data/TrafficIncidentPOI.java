package com.jalnetec.nb.data;

/**
 * A traffic incident found by a traffic search or along a route, with its distance.
 */
public class TrafficIncidentPOI extends POI {

	public TrafficIncidentPOI(TrafficIncidentPlace place, double distance) {
		super(place, distance);
	}

	public TrafficIncidentPlace getTrafficIncidentPlace() {
		return (TrafficIncidentPlace) getPlace();
	}
}
