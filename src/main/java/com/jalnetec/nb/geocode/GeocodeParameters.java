package com.jalnetec.nb.geocode;

import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.ResultSlice;

/**
 * An address (structured, airport or free form) to geocode and the slice of matches wanted.
 */
public class GeocodeParameters {

	private Location location;

	private ResultSlice resultSlice;

	public GeocodeParameters(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	/**
	 * @return the wanted slice of matches, or null for the first slice
	 */
	public ResultSlice getResultSlice() {
		return resultSlice;
	}

	public void setResultSlice(ResultSlice slice) {
		this.resultSlice = slice;
	}
}
