package com.jalnetec.app.atlasbook.core.interfaces;

import com.jalnetec.nb.data.Event;
import com.jalnetec.nb.data.EventPerformance;
import com.jalnetec.nb.data.EventPlace;

/**
 * One event together with the venue it is held at and the venue's distance, as the event lists
 * show it.
 */
public class ExtendedEvent {
	public Event mEvent;
	public EventPlace mEventPlace;
	public double mDistance;

	public ExtendedEvent(Event event, EventPlace place, double distance) {
		mEvent = event;
		mEventPlace = place;
		mDistance = distance;
	}

	public EventPerformance getEventPerformance(int i) {
		return mEvent.getEventPerformance(i);
	}

	public int getEventPerformancesCount() {
		return mEvent.getEventPerformancesCount();
	}
}
