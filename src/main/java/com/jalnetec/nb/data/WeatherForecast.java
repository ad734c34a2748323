package com.jalnetec.nb.data;

/**
 * The weather forecast for one day at a place. The date is in GPS time; every measure that the
 * reply does not carry is -999; sunrise and sunset are display texts.
 */
public class WeatherForecast {

	public long date;

	public int conditionCode;

	public float highTemperature = -999.0f;

	public float lowTemperature = -999.0f;

	public float windDirection = -999.0f;

	public float windSpeed = -999.0f;

	public float relativeHumidity = -999.0f;

	public float precipitationProbability = -999.0f;

	public String sunRiseTime;

	public String sunSetTime;
}
