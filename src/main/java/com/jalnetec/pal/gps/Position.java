package com.jalnetec.pal.gps;

/**
 * A place on the earth given by latitude and longitude in degrees. The position type tells the
 * concrete kind: 1 for a plain {@link Point}, 2 for a {@link GPSPosition} fix.
 */
public interface Position {

	public double getLatitude();

	public double getLongitude();

	/**
	 * @return 1 for a {@link Point}, 2 for a {@link GPSPosition}
	 */
	public short getPositionType();
}
