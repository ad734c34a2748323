package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.WeatherCondition;
import com.jalnetec.nb.data.WeatherForecast;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

/**
 * Reads the current weather ("weather-conditions") and the daily forecasts
 * ("weather-forecast") of a weather place. Measures are float attributes named after the
 * fields (temperature, max-temp, min-temp, wind-chill, wind-direction, wind-speed, visibility,
 * relative-humidity, precipitation, high-temp, low-temp, precipitation-probability); an absent one
 * stays -999. utc-offset (seconds) travels as a string like the other offsets of the protocol;
 * condition-code and the forecast date (GPS time) are unsigned; sunrise and sunset are display
 * texts ("" when absent).
 */
public class DataWeather {

	public static WeatherCondition getWeatherCondition(TPSElement e) {
		WeatherCondition c = new WeatherCondition();
		if (e.hasAttr("utc-offset"))
			c.utcOffset = Integer.parseInt(tpsstr.get(e, "utc-offset"));
		if (e.hasAttr("condition-code"))
			c.conditionCode = (int) tpsuint.get(e, "condition-code");
		c.temperature = getFloat(e, "temperature");
		c.maxTempIn24Hours = getFloat(e, "max-temp");
		c.minTempIn24Hours = getFloat(e, "min-temp");
		c.windChill = getFloat(e, "wind-chill");
		c.windDirection = getFloat(e, "wind-direction");
		c.windSpeed = getFloat(e, "wind-speed");
		c.visibility = getFloat(e, "visibility");
		c.relativeHumidity = getFloat(e, "relative-humidity");
		c.precipitationOver6Hours = getFloat(e, "precipitation");
		return c;
	}

	public static WeatherForecast getWeatherForecast(TPSElement e) {
		WeatherForecast f = new WeatherForecast();
		if (e.hasAttr("date"))
			f.date = tpsuint.get(e, "date");
		if (e.hasAttr("condition-code"))
			f.conditionCode = (int) tpsuint.get(e, "condition-code");
		f.highTemperature = getFloat(e, "high-temp");
		f.lowTemperature = getFloat(e, "low-temp");
		f.windDirection = getFloat(e, "wind-direction");
		f.windSpeed = getFloat(e, "wind-speed");
		f.relativeHumidity = getFloat(e, "relative-humidity");
		f.precipitationProbability = getFloat(e, "precipitation-probability");
		f.sunRiseTime = tpsstr.getsafe(e, "sunrise");
		f.sunSetTime = tpsstr.getsafe(e, "sunset");
		return f;
	}

	private static float getFloat(TPSElement e, String name) {
		return e.hasAttr(name) ? tpsfloat.get(e, name) : -999.0f;
	}
}
