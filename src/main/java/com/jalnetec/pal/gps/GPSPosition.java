package com.jalnetec.pal.gps;

/**
 * A single GPS fix (position type 2): time, coordinates, heading, speed, altitude and the
 * uncertainty ellipse. Unknown heading, latitude and longitude are -999.
 */
public interface GPSPosition extends Position {

	/** Resets every field to its unknown value. */
	public void clear();

	/** @return an independent copy of this fix */
	public GPSPosition copy();

	public int getAltitude();

	/** @return heading in degrees, -999 when unknown */
	public double getHeading();

	public double getSpeed();

	public long getStatus();

	public long getTime();

	public double getUncertaintyAngle();

	public double getUncertaintyAxis();

	public double getUncertaintyMag();

	public double getUncertaintyPerp();

	/** @return the mask of the fields that hold known values */
	public int getValid();

	/** @return true when the heading is known and the fix moves at least at the given speed */
	public boolean isHeadingGood(double headingValidSpeedKMPH);

	public boolean isSpeedAvailable();

	public void setHeading(double heading);

	public void setLatitude(double latitude);

	public void setLongitude(double longitude);
}
