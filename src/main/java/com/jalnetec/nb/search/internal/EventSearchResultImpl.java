/*
 * Collects one event reply in three Vectors that the package-private add methods fill during
 * parsing and the getters read by index afterwards. getResultCount and getPOI cover only the
 * venues, not the summaries or contents.
 */
package com.jalnetec.nb.search.internal;

import com.jalnetec.nb.data.EventContent;
import com.jalnetec.nb.data.EventSummary;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.search.event.EventSearchInformation;

import java.util.Vector;

/**
 * Event summaries, event contents and venues of one event search reply.
 */
public class EventSearchResultImpl extends SearchResultBase implements EventSearchInformation {

	private Vector summaries = new Vector();

	private Vector contents = new Vector();

	private Vector venues = new Vector();

	void addEventSummary(EventSummary summary) {
		summaries.addElement(summary);
	}

	void addEventContent(EventContent content) {
		contents.addElement(content);
	}

	void addPOI(POI poi) {
		venues.addElement(poi);
	}

	public int getEventSummaryCount() {
		return summaries.size();
	}

	public EventSummary getEventSummary(int index) {
		return (EventSummary) summaries.elementAt(index);
	}

	public int getEventContentCount() {
		return contents.size();
	}

	public EventContent getEventContent(int index) {
		return (EventContent) contents.elementAt(index);
	}

	public int getResultCount() {
		return venues.size();
	}

	/**
	 * elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to getResultCount() -
	 * 1.
	 */
	public POI getPOI(int index) {
		return (POI) venues.elementAt(index);
	}
}
