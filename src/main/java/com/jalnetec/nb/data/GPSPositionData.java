/*
 * Holds one GPS fix, either decoded from a 19-byte packed record or filled in through setters, and
 * derives validity flags and a heading-shifted map center from it. The value -999 marks an unknown
 * latitude, longitude or heading, and clear() puts it into all three. The packed array is kept
 * only while the fields still match it: every setter except setLocationMethod, setStatus and
 * setValid sets it to null. calcGpsMap reads speed, heading, latitude and longitude through the
 * getters and writes its results into one-element arrays supplied by the caller.
 */
package com.jalnetec.nb.data;

import com.jalnetec.nb.NBException;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.MathUtil;
import com.jalnetec.util.internal.CoreTPSUtil;

/**
 * GPSPosition implementation holding a single GPS fix.
 * 
 */
public class GPSPositionData implements GPSPosition {
	/**
	 * Bit flags: getValid ORs together LAT, LON, HEAD, ALT and HVEL, and isValidLocation tests LAT
	 * and LON against the stored valid field.
	 */
	private static final int VALID_LAT = 1;
	private static final int VALID_LON = 2;
	private static final int VALID_ALT = 4;
	private static final int VALID_HEAD = 8;
	private static final int VALID_HVEL = 16;
	private static final int VALID_VVEL = 32;
	private static final int VALID_HUNC = 64;
	private static final int VALID_AUNC = 128;
	private static final int VALID_PUNC = 256;
	private static final int VALID_VUNC = 512;

	/**
	 * Only setAltitude and setSpeed set these to true, and clear sets them back to false; the
	 * packed constructor leaves both false.
	 */
	private boolean altitudeAvailable;
	private boolean speedAvailable;

	private int altitude;
	private double heading;
	private double latitude;
	private double longitude;
	private double speed;

	private long time;
	private long status;
	private int valid;
	/**
	 * clear and the packed constructor do not touch this field, and equals does not compare it.
	 */
	private String locationMethod;
	private double uncertaintyMag, uncertaintyAngle, uncertaintyAxis, uncertaintyPerp;

	/**
	 * Cached packed bytes, taken from the array passed to the byte constructor; copies share it by
	 * reference, and setters whose values it would no longer match drop it to null.
	 */
	private byte[] packed;

	public GPSPositionData() {
		heading = -999;
		clear();
	}

	/**
	 * Copies every field, but packed is shared by reference, so both objects point at the same
	 * array until one of them calls a setter that nulls it.
	 */
	public GPSPositionData(GPSPositionData d) {
		altitudeAvailable = d.altitudeAvailable;
		speedAvailable = d.speedAvailable;
		altitude = d.altitude;
		heading = d.heading;
		latitude = d.latitude;
		longitude = d.longitude;
		speed = d.speed;
		time = d.time;
		status = d.status;
		valid = d.valid;
		uncertaintyMag = d.uncertaintyMag;
		uncertaintyAngle = d.uncertaintyAngle;
		uncertaintyAxis = d.uncertaintyAxis;
		uncertaintyPerp = d.uncertaintyPerp;
		locationMethod = d.locationMethod;
		packed = d.packed;
	}

	/**
	 * Builds a position from its 19 byte packed form.
	 */
	public GPSPositionData(byte[] b) throws NBException {
		// Any length other than 19 is rejected before a field is touched; a null array throws
		// NullPointerException here.
		if (b.length != 19) {
			throw new NBException(5);
		}
		// The caller's array is kept rather than copied, so later writes to it by the caller
		// change what packed holds.
		packed = b;
		time = MathUtil.bytesToInt(packed, 0);
		// Latitude and longitude are signed 32-bit counts scaled to degrees; a stored count of
		// 1000000 gives 1000000 * 5.36441803e-06 = 5.36441803 degrees.
		latitude = MathUtil.bytesToInt(packed, 4) * 5.36441803e-06;
		longitude = MathUtil.bytesToInt(packed, 8) * 5.36441803e-06;
		// 0xFFFF marks an unknown value
		short head = MathUtil.bytesToShort(packed, 12);
		if (head == -1) {
			heading = -999.0;
		} else {
			// Example: head = 256 gives 256 * 0.3515625 = 90.0 degrees. The value is read as a
			// signed short, so raw values from 0x8000 upward come out negative.
			heading = head * 0.3515625;
		}
		short spd = MathUtil.bytesToShort(packed, 14);
		// An unknown speed becomes 0.0 rather than a sentinel, and speedAvailable stays false
		// either way; spd = 40 gives 10.0.
		if (spd == -1) {
			speed = 0.0;
		} else {
			speed = spd * 0.25;
		}
		// 0xFF marks an unknown uncertainty
		byte ua = packed[16];
		// Unknown uncertainties use -1.0 here, unlike the -999 used for heading; ua = 16 gives 16
		// * 5.625 = 90.0.
		if (ua == -1) {
			uncertaintyAngle = -1.0;
		} else {
			uncertaintyAngle = ua * 5.625;
		}

		byte up = packed[17];
		if (up == -1) {
			uncertaintyAxis = -1.0;
		} else {
			// The axis byte is an index that CoreTPSUtil turns into a value; the perpendicular
			// byte at offset 18 below is decoded the same way.
			uncertaintyAxis = CoreTPSUtil.getValueByPackedIndex(up);
		}

		up = packed[18];
		if (up == -1) {
			uncertaintyPerp = -1.0;
		} else {
			uncertaintyPerp = CoreTPSUtil.getValueByPackedIndex(up);
		}
	}

	/**
	 * Computes the map center for this fix, shifted away from the position depending on the heading.
	 */
	public void calcGpsMap(int displayGpsNVGWidth, int displayGpsNVGHeight, double mapScale, double[] pParamLat, double[] pParamLon, double[] pParamHeading,
			double headingValidSpeed, boolean isNavBuilderForRim, double ThresholdScale) {
		/*
		 * 0.9 scale for calculating the radius of the circle
		 */
		double iOffsetLon = displayGpsNVGWidth * mapScale / 2.0 * 0.9;
		// Half the display width and height times mapScale, shrunk to 90 percent. Width 200,
		// height 100 and mapScale 1 give iOffsetLon 90 and iOffsetLat 45, the magnitudes that each
		// branch below keeps, flips or zeroes.
		double iOffsetLat = displayGpsNVGHeight * mapScale / 2.0 * 0.9;

		double iNvgAngle;
		// Below headingValidSpeed the heading is ignored and the angle becomes -999. Every branch
		// below that runs in this case zeroes the offset, so the sine and cosine of that angle
		// never move the center.
		if (getSpeed() < headingValidSpeed)
			iNvgAngle = -999.0;
		else
			iNvgAngle = getHeading();

		double iNvgAngleSin = Math.sin(Math.toRadians(-iNvgAngle));
		double iNvgAngleCos = Math.cos(Math.toRadians(-iNvgAngle));

		double iHeading = getHeading();
		// Width and height are expected to be nonzero.
		double widthAngle = Math.toDegrees(MathUtil.atan(displayGpsNVGWidth / 2.0 / displayGpsNVGHeight));
		// For width 200 and height 100, widthAngle is atan(1) = 45 degrees and heightAngle is
		// atan(0.25), about 14.04 degrees; together they split the compass into the sectors tested
		// below.
		double heightAngle = Math.toDegrees(MathUtil.atan(displayGpsNVGHeight / 2.0 / displayGpsNVGWidth));

		// Rim path: instead of using sectors, the forward offset of half the height is rotated by
		// the heading. With heading 90 and iOffset -45, sin(-90) = -1 and cos(-90) = 0, so
		// iOffsetLat becomes 0 and iOffsetLon becomes -45, which moves the center east.
		if (isNavBuilderForRim) {
			double iOffset;
			// Both enough speed and a known heading are needed; otherwise the offset is zero and
			// iHeading is marked unknown for the pParamHeading test at the end.
			if (!(getSpeed() < headingValidSpeed) && iHeading != -999.0) {
				iOffset = -iOffsetLat;
			} else {
				iOffset = 0.0;
				iHeading = -999.0;
			}
			/* mapping N,S */
			iOffsetLat = 0.0 * iNvgAngleSin + iOffset * iNvgAngleCos;
			/* mapping W,E */
			iOffsetLon = 0.0 * iNvgAngleCos + -iNvgAngleSin * iOffset;
		} else if (getSpeed() < headingValidSpeed) {
			iHeading = -999.0;
			iOffsetLon = 0.0;
			iOffsetLat = 0.0;
		} else if (iHeading >= 0.0 && iHeading <= widthAngle) {
			iOffsetLat = -iOffsetLat;
			iOffsetLon = 0.0;
		} else if (iHeading <= 90.0 - heightAngle) {
			iOffsetLat = -iOffsetLat;
			iOffsetLon = -iOffsetLon;
		} else if (iHeading <= 90.0 + heightAngle) {
			iOffsetLat = 0.0;
			iOffsetLon = -iOffsetLon;
		} else if (iHeading <= 180.0 - widthAngle) {
			iOffsetLon = -iOffsetLon;
		} else if (iHeading <= 180.0 + widthAngle) {
			iOffsetLon = 0.0;
		} else if (!(iHeading <= 270.0 - heightAngle)) {
			if (iHeading <= 270.0 + heightAngle) {
				iOffsetLat = 0.0;
			} else if (iHeading <= 360.0 - widthAngle) {
				iOffsetLat = -iOffsetLat;
			} else {
				iOffsetLat = -iOffsetLat;
				iOffsetLon = 0.0;
			}
		}

		// 111319.5 meters per degree
		pParamLat[0] = getLatitude() - iOffsetLat / 111319.5;
		// Longitude degrees shrink with cos(latitude), taken at the already shifted latitude; at
		// 60 degrees cos is 0.5, so 90 meters becomes about 0.00162 degrees.
		pParamLon[0] = getLongitude() - iOffsetLon / (Math.cos(Math.toRadians(pParamLat[0])) * 111319.5);

		// pParamHeading ends up either -999 or 0.0. It gets -999 only on the Rim path, when the
		// heading was dropped and mapScale is at or below ThresholdScale.
		if (iHeading == -999.0 && isNavBuilderForRim && mapScale <= ThresholdScale) {
			pParamHeading[0] = iHeading;
		} else {
			pParamHeading[0] = 0.0;
		}
	}

	/**
	 * Resets every field except locationMethod and packed to its unknown or zero value; valid
	 * becomes 0, so isValidLocation stays false until setValid sets the lat and lon bits again.
	 */
	public void clear() {
		altitudeAvailable = false;
		speedAvailable = false;
		altitude = 0;
		heading = -999.0;
		latitude = -999.0;
		longitude = -999.0;
		speed = 0.0;
		time = 0;
		status = 0;
		valid = 0;
		uncertaintyMag = 0;
		uncertaintyAngle = 0;
		uncertaintyAxis = 0;
		uncertaintyPerp = 0;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#copy()
	 */
	public GPSPosition copy() {
		return new GPSPositionData(this);
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#equals(GPSPosition)
	 */
	public boolean equals(GPSPosition fix2) {
		boolean ret = false;
		if (fix2 instanceof GPSPositionData) {
			GPSPositionData g2 = (GPSPositionData) fix2;
			ret = g2.time == time && g2.latitude == latitude && g2.longitude == longitude;
		}
		return ret;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#getAltitude()
	 */
	public int getAltitude() {
		return altitude;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#getHeading()
	 */
	public double getHeading() {
		return heading;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#getLatitude()
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#getLocationMethod()
	 */
	public String getLocationMethod() {
		return locationMethod;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#getLongitude()
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#getPositionType()
	 */
	public short getPositionType() {
		return 2;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#getSpeed()
	 */
	public double getSpeed() {
		return speed;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#getStatus()
	 */
	public long getStatus() {
		return status;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#getTime()
	 */
	public long getTime() {
		return time;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#getUncertaintyAngle()
	 */
	public double getUncertaintyAngle() {
		return uncertaintyAngle;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#getUncertaintyAxis()
	 */
	public double getUncertaintyAxis() {
		return uncertaintyAxis;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#getUncertaintyMag()
	 */
	public double getUncertaintyMag() {
		return uncertaintyMag;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#getUncertaintyPerp()
	 */
	public double getUncertaintyPerp() {
		return uncertaintyPerp;
	}

	public int getValid() {
		// Derives the flags from the current fields instead of returning the stored valid field
		// read by isValidLocation, and the lat and lon bits are always set. Example: heading 45,
		// speed set and no altitude give 1 | 2 | 8 | 16 = 27.
		int valid = VALID_LAT | VALID_LON;
		if (heading != -999.0)
			valid |= VALID_HEAD;
		if (isAltitudeAvailable())
			valid |= VALID_ALT;
		if (isSpeedAvailable())
			valid |= VALID_HVEL;
		return valid;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#isActive()
	 */
	public boolean isActive() {
		return false;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#isAltitudeAvailable()
	 */
	public boolean isAltitudeAvailable() {
		return altitudeAvailable;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#isHeadingGood(double)
	 */
	public boolean isHeadingGood(double headingValidSpeedKMPH) {
		// Example: heading 90, speed 30 set through setSpeed and a threshold of 20 give true. A
		// fix from the byte constructor gives false, because speedAvailable stays false there.
		return (heading != -999.0 && isSpeedAvailable() && getSpeed() >= headingValidSpeedKMPH);
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#isSpeedAvailable()
	 */
	public boolean isSpeedAvailable() {
		return speedAvailable;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#isValidLatLon()
	 */
	public boolean isValidLatLon() {
		return (latitude != -999.0 && longitude != -999.0);
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#isValidLocation()
	 */
	public boolean isValidLocation() {
		// Stricter than isValidLatLon: it also needs the LAT and LON bits in the stored valid
		// field, and only setValid sets them.
		return latitude != -999.0 && longitude != -999.0 && (valid & VALID_LAT) != 0 && (valid & VALID_LON) != 0;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#setAltitude(int)
	 */
	public void setAltitude(int altitude) {
		this.altitude = altitude;
		// Marks altitude as available for getValid and toString, and drops the cached packed
		// bytes.
		altitudeAvailable = true;
		packed = null;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#setHeading(double)
	 */
	public void setHeading(double heading) {
		this.heading = heading;
		packed = null;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#setLatitude(double)
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
		packed = null;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#setLocationMethod(java.lang.String)
	 */
	public void setLocationMethod(String locationMethod) {
		this.locationMethod = locationMethod;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#setLongitude(double)
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
		packed = null;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#setSpeed(double)
	 */
	public void setSpeed(double speed) {
		this.speed = speed;
		// Marks speed as available, which isHeadingGood and getValid require.
		speedAvailable = true;
		packed = null;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#setStatus(long)
	 */
	public void setStatus(long status) {
		// Unlike most setters this leaves packed in place; the packed form carries no status.
		this.status = status;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#setTime(long)
	 */
	public void setTime(long time) {
		this.time = time;
		packed = null;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#setUncertaintyAngle(double)
	 */
	public void setUncertaintyAngle(double uncertaintyAngle) {
		this.uncertaintyAngle = uncertaintyAngle;
		packed = null;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#setUncertaintyAxis(double)
	 */
	public void setUncertaintyAxis(double uncertaintyAxis) {
		this.uncertaintyAxis = uncertaintyAxis;
		packed = null;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#setUncertaintyMag(double)
	 */
	public void setUncertaintyMag(double uncertaintyMag) {
		this.uncertaintyMag = uncertaintyMag;
		packed = null;
	}

	/**
	 * @see com.jalnetec.pal.gps.GPSPosition#setUncertaintyPerp(double)
	 */
	public void setUncertaintyPerp(double uncertaintyPerp) {
		this.uncertaintyPerp = uncertaintyPerp;
		packed = null;
	}

	public void setValid(int valid) {
		// Stores the flags read by isValidLocation; getValid ignores this field and computes its
		// own.
		this.valid = valid;
	}

	/**
	 * Provide a human readable description of the gpsposition object
	 * 
	 * @return a String representation of the object
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Fix at " + time);
		buf.append(",lat=" + latitude);
		buf.append(",lon=" + longitude);
		buf.append(",heading=" + heading);
		// Speed and altitude are printed only when they were set through their setters;
		// uncertaintyPerp is not printed.
		if (speedAvailable) {
			buf.append(",speed=" + speed);
		}
		if (altitudeAvailable) {
			buf.append(",altitude=" + altitude);
		}
		buf.append(",status=" + status);
		buf.append(",valid=" + valid);
		buf.append(",uncertaintyMag=" + uncertaintyMag);
		buf.append(",uncertaintyAngle=" + uncertaintyAngle);
		buf.append(",uncertaintyAxis=" + uncertaintyAxis);
		buf.append(",locationMethod=" + locationMethod);
		return buf.toString();
	}
}
