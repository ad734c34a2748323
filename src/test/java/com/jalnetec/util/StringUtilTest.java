/*
 * Checks StringUtil with JUnit 4: null-safe string tests, token replacement, splitting, a
 * byte-pattern score, and the distance, time and heading texts. No test shares state with another.
 */
package com.jalnetec.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * String helpers and the texts of navigation instructions.
 */
public class StringUtilTest {

	@Test
	public void nullSafety() {
		assertEquals("", StringUtil.safeString(null));
		assertEquals("a", StringUtil.safeString("a"));
		assertEquals(true, StringUtil.stringEmpty(null));
		assertEquals(true, StringUtil.stringEmpty(""));
		assertEquals(false, StringUtil.stringEmpty(" "));
	}

	@Test
	public void replaceReplacesEveryOccurrence() {
		// Both $id tokens become 7. The $ds token is swapped by String.replace on the result.
		assertEquals("http://h/7/us/7", StringUtil.replace("http://h/$id/$ds/$id", "$id", "7").replace("$ds", "us"));
		assertEquals("a.png", StringUtil.replace("a.$fmt", "$fmt", "png"));
		// A token that never occurs leaves the text unchanged.
		assertEquals("abc", StringUtil.replace("abc", "$x", "y"));
	}

	@Test
	public void splitKeepsOrSkipsEmptyPieces() {
		// With true, the empty pieces from the doubled and trailing separators are dropped; with
		// false they are kept, giving four pieces.
		assertArrayEquals(new String[] { "a=1", "b=2" }, StringUtil.split("a=1&&b=2&", '&', true));
		assertArrayEquals(new String[] { "a=1", "", "b=2", "" }, StringUtil.split("a=1&&b=2&", '&', false));
	}

	@Test
	public void simplePatternScores() {
		// An exact match scores 3, a match through * or ? scores 2 and a mismatch scores 0. A null
		// pattern scores 1.
		assertEquals(1, StringUtil.matchSimplePattern(null, "TR".getBytes()));
		assertEquals(3, StringUtil.matchSimplePattern("TR".getBytes(), "TR".getBytes()));
		assertEquals(2, StringUtil.matchSimplePattern("T*".getBytes(), "TR".getBytes()));
		assertEquals(2, StringUtil.matchSimplePattern("?R".getBytes(), "TR".getBytes()));
		assertEquals(0, StringUtil.matchSimplePattern("TL".getBytes(), "TR".getBytes()));
		// A null text matches only the * pattern.
		assertEquals(0, StringUtil.matchSimplePattern("TR".getBytes(), null));
		assertEquals(2, StringUtil.matchSimplePattern("*".getBytes(), null));
	}

	@Test
	public void metricDistances() {
		// 147 m is rounded to 150 m, and 1520 m becomes 1.5 km.
		assertEquals("150 m", StringUtil.formatDistance(147, true, 100.0, true, true, true));
		assertEquals("1.5 km", StringUtil.formatDistance(1520, true, 100.0, true, true, true));
		assertEquals("120 km", StringUtil.formatDistance(120400, true, 100.0, true, true, true));
		assertEquals("1.5 kilometers", StringUtil.formatDistance(1520, false, 100.0, true, true, true));
		assertEquals("1.5", StringUtil.formatDistance(1520, true, 100.0, false, true, true));
	}

	@Test
	public void imperialDistances() {
		// 152.4 m is 500 ft, and 482.8 m is 0.3 mi.
		assertEquals("500 ft", StringUtil.formatDistance(152.4, true, 100.0, true, false, true));
		assertEquals("0.3 mi", StringUtil.formatDistance(482.8, true, 100.0, true, false, true));
		assertEquals("150 mi", StringUtil.formatDistance(241402, true, 100.0, true, false, true));
	}

	@Test
	public void times() {
		assertEquals("1 hr 5 min", StringUtil.formatTime(3900, true, false, true, true, true));
		assertEquals("6 min", StringUtil.formatTime(301, true, false, true, true, true));
		assertEquals("0 hr 5 min", StringUtil.formatTime(301, true, false, false, true, false));
		// 3661 s is 1 h, 1 min and 1 s, with the units spelled out in the singular.
		assertEquals("1 hour 1 minute 1 second", StringUtil.formatTime(3661, false, true, false, true, true));
	}

	@Test
	public void headingsAreCompassDirections() {
		assertEquals("north", StringUtil.formatHeading(0));
		assertEquals("north", StringUtil.formatHeading(359));
		assertEquals("northeast", StringUtil.formatHeading(40));
		assertEquals("south", StringUtil.formatHeading(180));
		// A negative heading wraps: -90 reads as 270, which is west.
		assertEquals("west", StringUtil.formatHeading(-90));
	}
}
