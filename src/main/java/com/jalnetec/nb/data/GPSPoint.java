package com.jalnetec.nb.data;

import com.jalnetec.pal.gps.Point;

/**
 * A plain point given by latitude and longitude in degrees, e.g. the centre of a search.
 */
public class GPSPoint implements Point {

	private double latitude;

	private double longitude;

	public GPSPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * @return 1, the point type
	 */
	public short getPositionType() {
		return 1;
	}
}
