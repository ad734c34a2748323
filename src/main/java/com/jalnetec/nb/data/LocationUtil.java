package com.jalnetec.nb.data;

import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.Comparator;
import com.jalnetec.util.HeapSort;
import com.jalnetec.util.Spatial;

import java.util.Vector;

public class LocationUtil {
	private static final int METERS_PER_MILE = 1609;

	/**
	 * Utility function to compute a vector of airports in a specific range (miles) and sort them
	 * by distance from a specified location.
	 *
	 * @param location
	 * @param airports
	 * @param rangeMiles
	 * @return the Vector of airports (com.jalnetec.nb.data.Location) in the specified range
	 */
	public static Vector getAirportsInRange (GPSPosition location, Vector airports, int rangeMiles) {
		// A null or empty list, a null location, or -999 coordinates yield a new empty Vector.
		if (airports == null || airports.size() == 0 ||
			location == null ||
			location.getLatitude() == -999.0 || location.getLongitude() == -999.0) {
			return new Vector();
		}

		Vector retval = new Vector();
		// int arithmetic overflows above about 1,334,000 miles.
		int meters = rangeMiles * METERS_PER_MILE;
		// The box extends half the range each way. For 10 miles that is 8045 m, about 0.0723
		// degrees of latitude.
		int lat_meters = meters / 2;
		int lon_meters = meters / 2;
		// 111319.5 meters per degree
		double left = lon_meters / (Math.cos(Math.toRadians(location.getLatitude())) * 111319.5);
		double right = lon_meters / (Math.cos(Math.toRadians(location.getLatitude())) * 111319.5);
		double bottom = lat_meters / 111319.5;
		double top = lat_meters / 111319.5;
		double north = location.getLatitude() + top;
		double south = location.getLatitude() - bottom;
		double east = location.getLongitude() + right;
		double west = location.getLongitude() - left;

		int size = airports.size();
		for (int i = 0; i < size; i++) {
			Location l = (Location) airports.elementAt(i);
			// Bounds are strict. The distance is written into the caller's Location objects.
			if (l.getLatitude() < north && l.getLatitude() > south && l.getLongitude() < east && l.getLongitude() > west) {
				l.distance = Spatial.losDistance(location.getLatitude(), location.getLongitude(), l.getLatitude(), l.getLongitude(), null);
				retval.addElement(l);
			}
		}

		//sort the airports
		HeapSort.sort(retval, new Comparator() {
			public int compare(Object arg0, Object arg1) {
				double distance0 = ((Location) arg0).distance;
				double distance1 = ((Location) arg1).distance;
				if (distance0 > distance1)
					return 1;
				else if (distance0 < distance1)
					return -1;
				else
					return 0;
			}
		});

		return retval;
	}

}
