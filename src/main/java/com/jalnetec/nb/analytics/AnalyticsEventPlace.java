/*
 * Holds the description of one place for an analytics event as plain mutable properties with no
 * checks, filled in by setters and read back by getters. Its golden cookie is read by
 * AnalyticsInformation.getPriority, where a non-null value makes a place event count at the gold
 * priority.
 */
package com.jalnetec.nb.analytics;

import com.jalnetec.nb.search.Cookie;

/**
 * The place an analytics event is about: the POI's id and where it came from (search query,
 * index in the reply, cookies, enhanced and premium flags, screen of origin).
 */
public class AnalyticsEventPlace {

	/**
	 * Starts as the empty string rather than null, so getId returns a non-null value until setId
	 * is called with null.
	 */
	private String id = "";

	private int searchQueryEventId;

	private int index;

	private boolean gpsBased;

	/**
	 * When not null, AnalyticsInformation.getPriority gives place event types 2-6, 11 and 12 the
	 * gold priority.
	 */
	private Cookie goldenCookie;

	private boolean premiumPlacement;

	private boolean enhancedPOI;

	private Cookie placeEventCookie;

	private String origin;

	public AnalyticsEventPlace() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getSearchQueryEventId() {
		return searchQueryEventId;
	}

	public void setSearchQueryEventId(int id) {
		this.searchQueryEventId = id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isGpsBased() {
		return gpsBased;
	}

	public void setGpsBased(boolean gpsBased) {
		this.gpsBased = gpsBased;
	}

	public Cookie getGoldenCookie() {
		return goldenCookie;
	}

	public void setGoldenCookie(Cookie cookie) {
		this.goldenCookie = cookie;
	}

	public boolean isPremiumPlacement() {
		return premiumPlacement;
	}

	public void setPremiumPlacement(boolean premium) {
		this.premiumPlacement = premium;
	}

	public boolean isEnhancedPOI() {
		return enhancedPOI;
	}

	public void setEnhancedPOI(boolean enhanced) {
		this.enhancedPOI = enhanced;
	}

	public Cookie getPlaceEventCookie() {
		return placeEventCookie;
	}

	public void setPlaceEventCookie(Cookie cookie) {
		this.placeEventCookie = cookie;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}
}
