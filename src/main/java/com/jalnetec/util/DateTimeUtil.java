package com.jalnetec.util;

import java.util.TimeZone;

/**
 * <code>DateTimeUtil</code> converts between Java time (milliseconds since
 * 1970-01-01 UTC) and the server's GPS time (seconds since 1980-01-06).
 */
public class DateTimeUtil {

	/** Seconds between the UTC epoch (1970) and the GPS epoch (1980) */
	public static final long GPS_UTC_OFFSET = 315964800L;

	private DateTimeUtil() {
	}

	/**
	 * @param gpsTime seconds since the GPS epoch
	 * @return milliseconds since the Java epoch
	 */
	public static long getJavaTimeFromGPSTime(long gpsTime) {
		return (gpsTime + GPS_UTC_OFFSET) * 1000L;
	}

	/**
	 * @param gpsTime seconds since the GPS epoch
	 * @param utcOffset seconds added to the time (e.g. a place's UTC offset)
	 * @return milliseconds since the Java epoch
	 */
	public static long getJavaTimeFromGPSTime(long gpsTime, int utcOffset) {
		return (gpsTime + utcOffset + GPS_UTC_OFFSET) * 1000L;
	}

	/**
	 * Java time whose wall-clock reading in the device's time zone is the given
	 * GPS time read as a UTC wall clock (for local times sent by the server).
	 * 
	 * @param gpsTime seconds since the GPS epoch
	 * @return milliseconds since the Java epoch
	 */
	public static long getLocaleCorrectedJavaTimeFromGPSTime(long gpsTime) {
		long t = getJavaTimeFromGPSTime(gpsTime);
		return t - TimeZone.getDefault().getOffset(t);
	}

	/**
	 * @param javaTime milliseconds since the Java epoch
	 * @return seconds since the GPS epoch
	 */
	public static long getGpsServerTimeFromJavaTime(long javaTime) {
		return javaTime / 1000L - GPS_UTC_OFFSET;
	}
}
