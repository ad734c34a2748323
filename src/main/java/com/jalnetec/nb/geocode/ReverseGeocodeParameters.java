/*
 * Holds one fixed latitude/longitude pair, which ReverseGeocodeRequest writes as the lat and lon
 * attributes of its point element.
 */
package com.jalnetec.nb.geocode;

/**
 * The point whose address is wanted.
 */
public class ReverseGeocodeParameters {

	private double latitude;

	private double longitude;

	public ReverseGeocodeParameters(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
