package com.jalnetec.util;

import java.util.Vector;

/**
 * <code>StringUtil</code> is a collection of static string procedures: null
 * safety, replacing and splitting, simple pattern matching and the distance,
 * time and heading texts of navigation instructions.
 */
public class StringUtil {

	/** meters in a mile */
	private static final double METERS_PER_MILE = 1609.344;

	/** feet in a meter */
	private static final double FEET_PER_METER = 3.2808399;

	/** below this many miles, distances are given in feet */
	private static final double FEET_LIMIT_MILES = 0.1;

	/** the eight compass directions, clockwise from north */
	private static final String[] DIRECTIONS = { "north", "northeast", "east", "southeast", "south",
			"southwest", "west", "northwest" };

	private StringUtil() {
	}

	/**
	 * @return s, or "" when s is null
	 */
	public static String safeString(String s) {
		return s == null ? "" : s;
	}

	/**
	 * @return true when s is null or has no characters
	 */
	public static boolean stringEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Replaces every occurrence of a text.
	 * 
	 * @param s the string to work on
	 * @param from the text to replace
	 * @param to the replacement
	 * @return the new string (s itself when from does not occur)
	 */
	public static String replace(String s, String from, String to) {
		if (s == null || stringEmpty(from)) {
			return s;
		}
		int i = s.indexOf(from);
		if (i < 0) {
			return s;
		}
		StringBuffer sb = new StringBuffer();
		int start = 0;
		while (i >= 0) {
			sb.append(s.substring(start, i)).append(safeString(to));
			start = i + from.length();
			i = s.indexOf(from, start);
		}
		sb.append(s.substring(start));
		return sb.toString();
	}

	/**
	 * Splits a string at each separator.
	 * 
	 * @param s the string to split
	 * @param separator the separator character
	 * @param skipEmpty true to leave out empty pieces
	 * @return the pieces, in order
	 */
	public static String[] split(String s, char separator, boolean skipEmpty) {
		Vector pieces = new Vector();
		if (s != null) {
			int start = 0;
			int i;
			while ((i = s.indexOf(separator, start)) >= 0) {
				String piece = s.substring(start, i);
				if (!(skipEmpty && piece.length() == 0)) {
					pieces.addElement(piece);
				}
				start = i + 1;
			}
			String piece = s.substring(start);
			if (!(skipEmpty && piece.length() == 0)) {
				pieces.addElement(piece);
			}
		}
		String[] result = new String[pieces.size()];
		pieces.copyInto(result);
		return result;
	}

	/**
	 * Matches a text against a simple pattern, in which '*' stands for any
	 * run of characters and '?' for one character.
	 * 
	 * @param pattern the pattern, or null for "anything"
	 * @param text the text (null counts as empty)
	 * @return 3 for an exact match, 2 for a match through wildcards, 1 for a
	 *         null pattern, 0 for no match
	 */
	public static int matchSimplePattern(byte[] pattern, byte[] text) {
		if (pattern == null) {
			return 1;
		}
		if (text == null) {
			text = new byte[0];
		}
		if (pattern.length == text.length) {
			boolean same = true;
			for (int i = 0; i < pattern.length && same; i++) {
				same = pattern[i] == text[i];
			}
			if (same) {
				return 3;
			}
		}
		return wildMatch(pattern, 0, text, 0) ? 2 : 0;
	}

	/**
	 * @return true when pattern from p matches text from t
	 */
	private static boolean wildMatch(byte[] pattern, int p, byte[] text, int t) {
		while (p < pattern.length) {
			byte c = pattern[p];
			if (c == '*') {
				for (int k = t; k <= text.length; k++) {
					if (wildMatch(pattern, p + 1, text, k)) {
						return true;
					}
				}
				return false;
			}
			if (t >= text.length || (c != '?' && c != text[t])) {
				return false;
			}
			p++;
			t++;
		}
		return t == text.length;
	}

	/**
	 * The text of a distance. Metric: meters below 1 km, else kilometers.
	 * Imperial: feet below 0.1 mile, else miles. Kilometers and miles below
	 * decimalLimit get one decimal, others none.
	 * 
	 * @param meters the distance in meters
	 * @param abbreviate true for "m", "km", "ft", "mi", false for full words
	 * @param decimalLimit the limit below which one decimal is shown
	 * @param showUnits true to append the unit
	 * @param metric true for metric units, false for imperial
	 * @param roundSmall true to round meters and feet to tens
	 * @return the text, e.g. "150 m", "1.5 km", "500 ft", "0.3 mi"
	 */
	public static String formatDistance(double meters, boolean abbreviate, double decimalLimit, boolean showUnits,
			boolean metric, boolean roundSmall) {
		String value;
		String unit;
		if (metric) {
			if (meters < 1000) {
				value = String.valueOf(roundSmallValue(meters, roundSmall));
				unit = abbreviate ? "m" : "meters";
			} else {
				value = decimalText(meters / 1000, decimalLimit);
				unit = abbreviate ? "km" : "kilometers";
			}
		} else {
			double miles = meters / METERS_PER_MILE;
			if (miles < FEET_LIMIT_MILES) {
				value = String.valueOf(roundSmallValue(meters * FEET_PER_METER, roundSmall));
				unit = abbreviate ? "ft" : "feet";
			} else {
				value = decimalText(miles, decimalLimit);
				unit = abbreviate ? "mi" : "miles";
			}
		}
		return showUnits ? value + " " + unit : value;
	}

	/**
	 * @return the value rounded to a whole number, or to tens
	 */
	private static long roundSmallValue(double v, boolean toTens) {
		return toTens ? Math.round(v / 10) * 10 : Math.round(v);
	}

	/**
	 * @return v with one decimal below the limit, else as a whole number
	 */
	private static String decimalText(double v, double decimalLimit) {
		if (v < decimalLimit) {
			long tenths = Math.round(v * 10);
			return (tenths / 10) + "." + (tenths % 10);
		}
		return String.valueOf(Math.round(v));
	}

	/**
	 * The text of a time span, e.g. "1 hr 5 min".
	 * 
	 * @param seconds the time span in seconds
	 * @param abbreviate true for "hr", "min", "sec", false for full words
	 * @param showSeconds true to show the seconds, false to stop at minutes
	 * @param roundUp true to round a part minute up, false to drop it
	 * @param showUnits true to append the units
	 * @param skipZeroHours true to leave out "0 hr"
	 * @return the text
	 */
	public static String formatTime(long seconds, boolean abbreviate, boolean showSeconds, boolean roundUp,
			boolean showUnits, boolean skipZeroHours) {
		if (seconds < 0) {
			seconds = 0;
		}
		long total = seconds;
		if (!showSeconds && roundUp) {
			total = ((seconds + 59) / 60) * 60;
		}
		long hours = total / 3600;
		long minutes = (total % 3600) / 60;
		long secs = total % 60;
		StringBuffer sb = new StringBuffer();
		if (hours > 0 || !skipZeroHours) {
			appendPart(sb, hours, showUnits, abbreviate ? "hr" : (hours == 1 ? "hour" : "hours"));
		}
		appendPart(sb, minutes, showUnits, abbreviate ? "min" : (minutes == 1 ? "minute" : "minutes"));
		if (showSeconds) {
			appendPart(sb, secs, showUnits, abbreviate ? "sec" : (secs == 1 ? "second" : "seconds"));
		}
		return sb.toString();
	}

	/**
	 * Appends " value unit" (no leading space for the first part).
	 */
	private static void appendPart(StringBuffer sb, long value, boolean showUnits, String unit) {
		if (sb.length() > 0) {
			sb.append(' ');
		}
		sb.append(value);
		if (showUnits) {
			sb.append(' ').append(unit);
		}
	}

	/**
	 * The compass direction of a heading.
	 * 
	 * @param heading degrees clockwise from north
	 * @return one of the eight directions, e.g. "northeast"
	 */
	public static String formatHeading(double heading) {
		double h = heading % 360.0;
		if (h < 0) {
			h += 360.0;
		}
		int i = (int) Math.floor((h + 22.5) / 45.0) % 8;
		return DIRECTIONS[i];
	}
}
