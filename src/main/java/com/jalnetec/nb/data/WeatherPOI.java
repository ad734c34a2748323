package com.jalnetec.nb.data;

/**
 * A weather report location found by a weather search; its place carries the conditions.
 */
public class WeatherPOI extends POI {

	public WeatherPOI(WeatherPlace place, double distance) {
		super(place, distance);
	}

	public WeatherPlace getWeatherPlace() {
		return (WeatherPlace) getPlace();
	}
}
