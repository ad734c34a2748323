package com.jalnetec.nb.search.poi;

import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.pal.gps.Position;

/**
 * Parameters of a local search: categories and name in the filter, sort order, the wanted
 * extras, and for searches along a route the route id with corridor distance and width.
 */
public class POISearchParameters extends SearchParameters {

	private boolean wantSpellingSuggestion;

	private boolean wantPremiumPlacement;

	private boolean wantEnhancedPOI;

	private boolean wantFormattedText;

	private String sortPreference;

	private byte[] routeID;

	private double distance;

	private double width;

	public POISearchParameters(Position position, String scheme) {
		super(position, scheme);
	}

	public void clearSearchCategories() {
		getSearchFilter().removeSearchPairs("category");
	}

	/**
	 * Asks for premium placements, enhanced POIs and formatted POI content.
	 */
	public void enableExtendedPOI(boolean premiumPlacement, boolean enhancedPOI,
			boolean formattedText) {
		this.wantPremiumPlacement = premiumPlacement;
		this.wantEnhancedPOI = enhancedPOI;
		this.wantFormattedText = formattedText;
	}

	public boolean isWantPremiumPlacement() {
		return wantPremiumPlacement;
	}

	public boolean isWantEnhancedPOI() {
		return wantEnhancedPOI;
	}

	public boolean isWantFormattedText() {
		return wantFormattedText;
	}

	public void setWantSpellingSuggestion(boolean want) {
		this.wantSpellingSuggestion = want;
	}

	public boolean isWantSpellingSuggestion() {
		return wantSpellingSuggestion;
	}

	/**
	 * @param sortBy "d" by distance, "r" by relevance
	 */
	public void setSortPreference(String sortBy) {
		this.sortPreference = sortBy;
	}

	public String getSortPreference() {
		return sortPreference;
	}

	public void setRouteID(byte[] routeID) {
		this.routeID = routeID;
	}

	public byte[] getRouteID() {
		return routeID;
	}

	/** Distance ahead along the route to search, in meters. */
	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getDistance() {
		return distance;
	}

	/** Width of the corridor around the route, in meters. */
	public void setWidth(double width) {
		this.width = width;
	}

	public double getWidth() {
		return width;
	}
}
