package com.jalnetec.nb.data;

import com.jalnetec.nb.search.EnhancedPOIData;
import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.nb.search.internal.SearchInfo;

/**
 * A point of interest found by a search: the place and its distance from the search point,
 * with the enhanced (premium) content, the search it came from and the filter that repeats it.
 */
public class POI {

	private Place place;

	private double distance;

	private EnhancedPOIData enhancedData;

	private SearchInfo searchInfo;

	private SearchFilter searchFilter;

	private boolean unMappable;

	private int accuracy;

	public POI(Place place, double distance) {
		this.place = place;
		this.distance = distance;
	}

	public Place getPlace() {
		return place;
	}

	public double getDistance() {
		return distance;
	}

	/**
	 * @return the enhanced content, or null when the reply carried none
	 */
	public EnhancedPOIData getEnhancedData() {
		return enhancedData;
	}

	public void setEnhancedData(EnhancedPOIData enhancedData) {
		this.enhancedData = enhancedData;
	}

	public SearchInfo getSearchInfo() {
		return searchInfo;
	}

	public void setSearchInfo(SearchInfo searchInfo) {
		this.searchInfo = searchInfo;
	}

	public void setSearchFilter(SearchFilter searchFilter) {
		this.searchFilter = searchFilter;
	}

	/**
	 * @param unMappable true when the place has no location to show on a map
	 */
	public void setUnMappable(boolean unMappable) {
		this.unMappable = unMappable;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}
}
