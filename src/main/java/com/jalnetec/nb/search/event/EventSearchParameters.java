package com.jalnetec.nb.search.event;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.pal.gps.Position;

/**
 * Parameters of an event search: start time, rating, event types and filters taken from earlier
 * results, all sent in the search filter.
 */
public class EventSearchParameters extends SearchParameters {

	public EventSearchParameters(Position position) {
		super(position, null);
	}

	/**
	 * @param gpsTime start of the wanted period, in server GPS seconds
	 */
	public void setStartTime(long gpsTime) {
		getSearchFilter().removeSearchPairs("start-time");
		getSearchFilter().addSearchPair(new Pair("start-time", String.valueOf(gpsTime)));
	}

	/**
	 * @param rating "All" or "KidFriendly"
	 */
	public void setEventRating(String rating) {
		getSearchFilter().removeSearchPairs("rating");
		getSearchFilter().addSearchPair(new Pair("rating", rating));
	}

	public void addEventType(String type) {
		getSearchFilter().addSearchPair(new Pair("event-type", type));
	}

	/**
	 * Adds the pairs of a filter that came with an earlier result (e.g. an event summary).
	 */
	public void addFilter(SearchFilter filter) {
		getSearchFilter().addAll(filter);
	}
}
