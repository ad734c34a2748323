package com.jalnetec.app.atlasbook.search;

import org.junit.Test;

/**
 * One job of SearchJobs, in a JVM of its own.
 */
public class WeatherAndForecastTest extends SearchJobs {

	@Test
	public void weatherAndForecast() throws Exception {
		super.weatherAndForecast();
	}
}
