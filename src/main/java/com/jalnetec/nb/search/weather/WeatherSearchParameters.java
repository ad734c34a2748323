package com.jalnetec.nb.search.weather;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.pal.gps.Position;

/**
 * Parameters of a weather search at a position: the number of forecast days goes into the
 * filter.
 */
public class WeatherSearchParameters extends SearchParameters {

	public WeatherSearchParameters(Position position) {
		super(position, null);
		setDesiredResultCount(1);
	}

	public void setForecastDays(int days) {
		getSearchFilter().removeSearchPairs("forecast-days");
		getSearchFilter().addSearchPair(new Pair("forecast-days", String.valueOf(days)));
	}
}
