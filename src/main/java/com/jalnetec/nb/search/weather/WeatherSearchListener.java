package com.jalnetec.nb.search.weather;

import com.jalnetec.nb.NBHandlerListener;

/**
 * Receives the results of a {@link WeatherSearchHandler}.
 */
public interface WeatherSearchListener extends NBHandlerListener {

	public void onWeatherSearch(WeatherSearchInformation information, WeatherSearchHandler handler);
}
