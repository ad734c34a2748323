package com.jalnetec.nb.search.fuel;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.pal.gps.Position;

/**
 * Parameters of a fuel price search; the fuel type code ("r", "m", "p", "d", "e") goes into the
 * filter.
 */
public class FuelSearchParameters extends SearchParameters {

	public FuelSearchParameters(Position position, String scheme) {
		super(position, scheme);
	}

	public void setFuelType(String typeCode) {
		getSearchFilter().removeSearchPairs("fuel-type");
		getSearchFilter().addSearchPair(new Pair("fuel-type", typeCode));
	}
}
