package com.jalnetec.nb.data;

/**
 * The current weather at a place. Every measure that the reply does not carry is -999; the UTC
 * offset of the place is in seconds.
 */
public class WeatherCondition {

	public int utcOffset;

	public int conditionCode;

	public float temperature = -999.0f;

	public float maxTempIn24Hours = -999.0f;

	public float minTempIn24Hours = -999.0f;

	public float windChill = -999.0f;

	public float windDirection = -999.0f;

	public float windSpeed = -999.0f;

	public float visibility = -999.0f;

	public float relativeHumidity = -999.0f;

	public float precipitationOver6Hours = -999.0f;
}
