package com.jalnetec.ui.tilemap.android;

import com.jalnetec.nb.data.Location;

/**
 * A point on the map in microdegrees (degrees times 1E6).
 */
public class GeoPoint {

	/** Equatorial earth radius in metres, as the Mercator map uses. */
	private static final double EARTH_RADIUS = 6378137;

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public GeoPoint(double latitude, double longitude) {
		this((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	public GeoPoint(Location location) {
		this(location.getLatitude(), location.getLongitude());
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	/**
	 * @return a new Location holding only this point's latitude and longitude
	 */
	public Location toLocation() {
		Location location = new Location();
		location.setLatLon(latitudeE6 / 1E6, longitudeE6 / 1E6);
		return location;
	}

	/**
	 * Great-circle distance in metres.
	 */
	public int distanceTo(GeoPoint other) {
		final double lat1 = Math.toRadians(latitudeE6 / 1E6);
		final double lat2 = Math.toRadians(other.latitudeE6 / 1E6);
		final double dLat = lat2 - lat1;
		final double dLon = Math.toRadians((other.longitudeE6 - longitudeE6) / 1E6);
		final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2)
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (int) (EARTH_RADIUS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}
}
