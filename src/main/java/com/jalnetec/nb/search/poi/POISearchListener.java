package com.jalnetec.nb.search.poi;

import com.jalnetec.nb.NBHandlerListener;

/**
 * Receives the results of a {@link POISearchHandler}.
 */
public interface POISearchListener extends NBHandlerListener {

	public void onLocalSearch(POISearchInformation information, POISearchHandler handler);
}
