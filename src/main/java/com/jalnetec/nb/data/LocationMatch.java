/*
 * Pairs a Location with a byte accuracy and an incomplete flag, all fixed at construction and read
 * through getters. The Location reference is stored as passed, so later changes to it show
 * through.
 */
package com.jalnetec.nb.data;

/**
 * Contains a location and match information.
 * 
 */
public class LocationMatch {

	private Location location;
	private byte accuracy;
	private boolean incomplete;
	public static byte UNKNOWN_ACCURACY = -1;

	public LocationMatch(Location location, byte accuracy, boolean incomplete) {
		this.location = location;
		this.accuracy = accuracy;
		this.incomplete = incomplete;
	}

	public byte getAccuracy() {
		return accuracy;
	}

	public Location getLocation() {
		return location;
	}

	public boolean isIncomplete() {
		return incomplete;
	}
}
