package com.jalnetec.nb.search.weather;

import com.jalnetec.nb.data.WeatherPOI;
import com.jalnetec.nb.search.SearchInformation;

/**
 * The weather found for a position.
 */
public interface WeatherSearchInformation extends SearchInformation {

	/** @return the weather place with its condition and forecasts, or null when none came */
	public WeatherPOI getWeatherPOI();
}
