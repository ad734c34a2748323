package com.jalnetec.nb.geocode;

import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.ResultSlice;

/**
 * The matches of one geocode reply and where they lie among all matches.
 */
public interface GeocodeInformation {

	/** @return start and end of this slice and the total number of matches */
	public ResultSlice getResultSlice();

	public int getLocationCount();

	public Location getLocation(int index);
}
