package com.jalnetec.nb.search.internal;

/**
 * Where a POI came from: the id of the search query and the POI's index in that reply, used by
 * analytics events.
 */
public class SearchInfo {

	private int searchID;

	private int uniqueID;

	public int getSearchID() {
		return searchID;
	}

	public void setSearchID(int searchID) {
		this.searchID = searchID;
	}

	public int getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(int uniqueID) {
		this.uniqueID = uniqueID;
	}
}
