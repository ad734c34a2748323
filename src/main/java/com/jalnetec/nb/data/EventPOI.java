package com.jalnetec.nb.data;

/**
 * A venue found by an event or movie search; its place carries the events.
 */
public class EventPOI extends POI {

	public EventPOI(EventPlace place, double distance) {
		super(place, distance);
	}

	public EventPlace getEventPlace() {
		return (EventPlace) getPlace();
	}
}
