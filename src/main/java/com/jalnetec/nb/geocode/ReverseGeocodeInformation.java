package com.jalnetec.nb.geocode;

import com.jalnetec.nb.data.Location;

/**
 * The address found for a point.
 */
public interface ReverseGeocodeInformation {

	/** @return the nearest address, or null when the server found none */
	public Location getLocation();
}
