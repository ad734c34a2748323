package com.jalnetec.nb.data;

/**
 * A fuel station found by a fuel search; its place carries the fuel prices.
 */
public class FuelPOI extends POI {

	public FuelPOI(FuelPlace place, double distance) {
		super(place, distance);
	}

	public FuelPlace getFuelPlace() {
		return (FuelPlace) getPlace();
	}
}
