package com.jalnetec.nb.search.event;

import com.jalnetec.nb.data.EventContent;
import com.jalnetec.nb.data.EventSummary;
import com.jalnetec.nb.search.poi.POISearchInformation;

/**
 * One slice of event search results: event summaries per category, event contents (movies) and
 * the venues (EventPOIs, via getPOI) that hold events.
 */
public interface EventSearchInformation extends POISearchInformation {

	public int getEventSummaryCount();

	public EventSummary getEventSummary(int index);

	public int getEventContentCount();

	public EventContent getEventContent(int index);
}
