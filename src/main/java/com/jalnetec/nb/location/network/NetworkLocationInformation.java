package com.jalnetec.nb.location.network;

import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.pal.gps.Point;

/**
 * A position found from cells or access points, with its accuracy in meters and the kind of
 * source the server used.
 */
public class NetworkLocationInformation {

	private GPSPoint location;

	private int accuracy;

	private String sourceType;

	public NetworkLocationInformation(GPSPoint location, int accuracy, String sourceType) {
		this.location = location;
		this.accuracy = accuracy;
		this.sourceType = sourceType;
	}

	public Point getLocation() {
		return location;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public String getSourceType() {
		return sourceType;
	}
}
