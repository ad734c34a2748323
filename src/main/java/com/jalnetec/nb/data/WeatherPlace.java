package com.jalnetec.nb.data;

import java.util.Vector;

/**
 * A weather report location: a place with its current conditions and the forecasts for the
 * coming days.
 */
public class WeatherPlace extends Place {

	private WeatherCondition weatherCondition;

	private Vector forecasts = new Vector(1);

	/**
	 * @return the current conditions, or null when the reply carried none
	 */
	public WeatherCondition getWeatherCondition() {
		return weatherCondition;
	}

	public void setWeatherCondition(WeatherCondition weatherCondition) {
		this.weatherCondition = weatherCondition;
	}

	public void addWeatherForecast(WeatherForecast forecast) {
		forecasts.addElement(forecast);
	}

	/**
	 * @return the i-th forecast, in the order the reply gave them
	 */
	public WeatherForecast getWeatherForecastFor(int i) throws IndexOutOfBoundsException {
		return (WeatherForecast) forecasts.elementAt(i);
	}

	public int getWeatherForecastCount() {
		return forecasts.size();
	}
}
