package com.alvatec.location;

/**
 * A location fix handed to a {@link LocationListener}. The valid mask tells which fields hold
 * data: 4 position and altitude, 8 heading, 0x10 speed, 0x20 time, 0x80 accuracy.
 */
public class Location
{
	private double mLatitude;
	private double mLongitude;
	private double mAltitude;
	private double mHeading;
	private double mHorizontalVelocity;
	private long mGpsTime;
	private float mAccuracy;
	private int mValid;

	public Location()
	{
	}

	/**
	 * Copies every field of the given fix.
	 */
	public Location(Location location)
	{
		mLatitude = location.mLatitude;
		mLongitude = location.mLongitude;
		mAltitude = location.mAltitude;
		mHeading = location.mHeading;
		mHorizontalVelocity = location.mHorizontalVelocity;
		mGpsTime = location.mGpsTime;
		mAccuracy = location.mAccuracy;
		mValid = location.mValid;
	}

	public double getLatitude()
	{
		return mLatitude;
	}

	public void setLatitude(double latitude)
	{
		mLatitude = latitude;
	}

	public double getLongitude()
	{
		return mLongitude;
	}

	public void setLongitude(double longitude)
	{
		mLongitude = longitude;
	}

	/**
	 * Altitude in metres.
	 */
	public double getAltitude()
	{
		return mAltitude;
	}

	public void setAltitude(double altitude)
	{
		mAltitude = altitude;
	}

	/**
	 * Heading in degrees clockwise from north.
	 */
	public double getHeading()
	{
		return mHeading;
	}

	public void setHeading(double heading)
	{
		mHeading = heading;
	}

	/**
	 * Horizontal speed in metres per second.
	 */
	public double getHorizontalVelocity()
	{
		return mHorizontalVelocity;
	}

	public void setHorizontalVelocity(double horizontalVelocity)
	{
		mHorizontalVelocity = horizontalVelocity;
	}

	/**
	 * Time of the fix in milliseconds.
	 */
	public long getGpsTime()
	{
		return mGpsTime;
	}

	public void setGpsTime(long gpsTime)
	{
		mGpsTime = gpsTime;
	}

	/**
	 * Horizontal accuracy radius in metres.
	 */
	public float getAccuracy()
	{
		return mAccuracy;
	}

	public void setAccuracy(float accuracy)
	{
		mAccuracy = accuracy;
	}

	public int getValid()
	{
		return mValid;
	}

	public void setValid(int valid)
	{
		mValid = valid;
	}
}
