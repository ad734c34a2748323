package com.jalnetec.nb.search.traffic;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.pal.gps.Position;

/**
 * Parameters of a traffic incident search around a position, usually within a map's box.
 */
public class TrafficSearchParameters extends SearchParameters {

	public TrafficSearchParameters(Position position) {
		super(position, null);
		setDesiredResultCount(50);
	}

	/**
	 * @param severity the least severity wanted, as its code
	 */
	public void setSeverity(String severity) {
		getSearchFilter().removeSearchPairs("severity");
		getSearchFilter().addSearchPair(new Pair("severity", severity));
	}
}
