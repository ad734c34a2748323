/*
 * A mutable set of search inputs that a screen fills before it starts a search. Only setWhere
 * returns this for chaining, and the other setters return nothing. No value is checked or derived,
 * except in isNeedCurrentGPS, which combines the flag with where.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.search.SearchParameters;

/**
 * What a screen asks a search controller for: where (Constant.SearchCondition), the point
 * (-999.0 when unset), category, text, box, cache type and extra search parameters.
 */
public class SearchCondition {
	/**
	 * Defaults to searching around the device, which by itself makes isNeedCurrentGPS answer true.
	 */
	private int where = Constant.SearchCondition.WHERE_MY_POSITION;
	/**
	 * -999.0 lies outside the valid latitude range of -90 to 90, so it marks a point that was
	 * never set; longitude uses the same marker.
	 */
	private double latitude = -999.0;
	private double longitude = -999.0;
	/**
	 * Matters only when where is not WHERE_MY_POSITION; for that value the getter answers true
	 * whatever this flag holds.
	 */
	private boolean needCurrentGPS;
	private String cateCode;
	private String searchText;
	/**
	 * topLeft and bottomRight together give a search box; both stay null until set.
	 */
	private GPSPoint topLeft;
	private GPSPoint bottomRight;
	private byte cacheType;
	private SearchParameters searchParameters;
	private long when;

	public int getWhere() {
		return where;
	}

	/**
	 * Returns this, so a condition can be built and placed in one expression, e.g. new
	 * SearchCondition().setWhere(w).
	 */
	public SearchCondition setWhere(int where) {
		this.where = where;
		return this;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * A search around my position always needs the current fix.
	 */
	public boolean isNeedCurrentGPS() {
		// Example: after setNeedCurrentGPS(false), with where left at its default
		// WHERE_MY_POSITION, this still answers true; only another where value lets the flag
		// decide.
		return needCurrentGPS || where == Constant.SearchCondition.WHERE_MY_POSITION;
	}

	public void setNeedCurrentGPS(boolean needCurrentGPS) {
		this.needCurrentGPS = needCurrentGPS;
	}

	public String getCateCode() {
		return cateCode;
	}

	public void setCateCode(String cateCode) {
		this.cateCode = cateCode;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public GPSPoint getTopLeft() {
		return topLeft;
	}

	public void setTopLeft(GPSPoint topLeft) {
		this.topLeft = topLeft;
	}

	public GPSPoint getBottomRight() {
		return bottomRight;
	}

	public void setBottomRight(GPSPoint bottomRight) {
		this.bottomRight = bottomRight;
	}

	public byte getCacheType() {
		return cacheType;
	}

	public void setCacheType(byte cacheType) {
		this.cacheType = cacheType;
	}

	public SearchParameters getSearchParameters() {
		return searchParameters;
	}

	public void setSearchParameters(SearchParameters searchParameters) {
		this.searchParameters = searchParameters;
	}

	/**
	 * The time the search is for; 0 means now.
	 */
	public long getWhen() {
		return when;
	}
}
