package com.jalnetec.app.atlasbook.core.interfaces;

import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.nb.search.SearchInformation;
import com.jalnetec.nb.search.SearchParameters;

/**
 * A request a screen hands to a controller; getType() is the GPS instance id the request uses.
 */
public interface ISdkRequest {

	public int getType();

	/**
	 * Base of the search requests. Request type 0 new search, 1 next page, 2 previous page,
	 * 3 sort by distance, 4 sort by relevance, 5 spelling suggestion, 6 cancel.
	 */
	public static abstract class BaseSearchRequest implements ISdkRequest {
		protected int type;
		protected int requestType;
		protected double lat;
		protected double lon;
		protected SearchCondition searchCondition;
		protected SearchParameters searchParam;
		protected SearchInformation searchResult;

		protected BaseSearchRequest(int type) {
			this.type = type;
		}

		protected BaseSearchRequest(int type, double lat, double lon, SearchCondition sc) {
			this.type = type;
			this.lat = lat;
			this.lon = lon;
			this.searchCondition = sc;
		}

		public int getType() {
			return type;
		}

		public int getRequestType() {
			return requestType;
		}

		public void setRequestType(int requestType) {
			this.requestType = requestType;
		}

		public SearchCondition getSearchCondition() {
			return searchCondition;
		}

		public SearchParameters getSearchParam() {
			return searchParam;
		}

		public void setSearchParam(SearchParameters searchParam) {
			this.searchParam = searchParam;
		}

		public SearchInformation getSearchResult() {
			return searchResult;
		}

		public void setSearchResult(SearchInformation searchResult) {
			this.searchResult = searchResult;
		}

		public double getLat() {
			return lat;
		}

		public double getLon() {
			return lon;
		}
	}
}
