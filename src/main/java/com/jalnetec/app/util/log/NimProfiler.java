/*
 * Times named sections of code and writes start, end and elapsed milliseconds to the Android debug
 * log, but only while the shared static switch is on. enter records the current time keyed by the
 * message text, and exit with the same text removes that entry and reports the difference.
 */
package com.jalnetec.app.util.log;

import android.util.Log;

import java.util.Hashtable;

public class NimProfiler {

	public static boolean profileOn = false;

	static Hashtable<String, Long> timeKepper = new Hashtable<String, Long>();

	public static void enter(String msg) {
		if (!profileOn)
			return;

		long time = System.currentTimeMillis();
		timeKepper.remove(msg);
		timeKepper.put(msg, new Long(time));

		Log
				.println(Log.DEBUG, "NimProfiler", ">>>" + msg);
	}

	public static void exit(String msg) {

		if (!profileOn)
			return;
		long time = System.currentTimeMillis();

		// Removing the entry means a second exit for the same label, or an exit with no matching
		// enter, logs without a duration.
		Long startTime = timeKepper.remove(msg);

		if (startTime != null) {
			long duration = time - startTime.longValue();
			Log.println(Log.DEBUG,
					"NimProfiler", "<<<" + msg + " ("
							+ duration + "ms)");
		} else
			Log
					.println(Log.DEBUG, "NimProfiler", "<<<" + msg);
	}

	public static void log(String msg) {
		if (!profileOn)
			return;
		Log
				.println(Log.DEBUG, "NimProfiler", msg);
	}

	public static void on() {
		profileOn = true;
	}

	public static void off() {
		profileOn = false;
	}

}
