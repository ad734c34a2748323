package com.jalnetec.nb.search.poi;

import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.search.SearchInformation;

/**
 * One slice of POI search results.
 */
public interface POISearchInformation extends SearchInformation {

	public int getResultCount();

	public POI getPOI(int index);
}
