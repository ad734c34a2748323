/*
 * Converts GPS seconds to Java milliseconds and back through DateTimeUtil, reading results in a
 * UTC calendar or under a temporarily changed default time zone.
 */
package com.jalnetec.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/**
 * GPS time (seconds since 1980-01-06) and Java time.
 */
public class DateTimeUtilTest {

	@Test
	public void gpsEpochIsSixthOfJanuary1980() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(DateTimeUtil.getJavaTimeFromGPSTime(0));
		assertEquals(1980, c.get(Calendar.YEAR));
		assertEquals(Calendar.JANUARY, c.get(Calendar.MONTH));
		assertEquals(6, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void offsetIsAddedInSeconds() {
		// The second argument is in seconds: 3600 adds 3,600,000 ms to the plain conversion.
		assertEquals(DateTimeUtil.getJavaTimeFromGPSTime(1000) + 3600000L,
				DateTimeUtil.getJavaTimeFromGPSTime(1000, 3600));
	}

	@Test
	public void serverTimeIsTheInverse() {
		long gps = 946684800L;
		// Converting to Java time and back must return the same GPS second count exactly.
		assertEquals(gps, DateTimeUtil.getGpsServerTimeFromJavaTime(DateTimeUtil.getJavaTimeFromGPSTime(gps)));
	}

	@Test
	public void localeCorrectedTimeShowsTheSameWallClock() {
		// The JVM default zone is shared by other tests, so it is saved here and restored in
		// finally; at GMT+05:00 the corrected time still reads midnight on the sixth in local
		// time.
		TimeZone saved = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
			long t = DateTimeUtil.getLocaleCorrectedJavaTimeFromGPSTime(0);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(t);
			assertEquals(6, c.get(Calendar.DAY_OF_MONTH));
			assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
