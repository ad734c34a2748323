package com.jalnetec.app.util.log;

import android.util.Log;

/**
 * <code>Nimlog</code> writes the application's log lines to the Android log.
 * The tag may be a String, a Class, or any object (its class name is used).
 */
public class Nimlog {

	private Nimlog() {
	}

	/**
	 * @return the log tag for the given tag object
	 */
	private static String tagOf(Object tag) {
		if (tag == null) {
			return "Nimlog";
		}
		if (tag instanceof String) {
			return (String) tag;
		}
		if (tag instanceof Class) {
			return ((Class) tag).getSimpleName();
		}
		return tag.getClass().getSimpleName();
	}

	public static void v(Object tag, String msg) {
		Log.v(tagOf(tag), String.valueOf(msg));
	}

	public static void v(Object tag, String msg, Throwable tr) {
		Log.v(tagOf(tag), String.valueOf(msg), tr);
	}

	public static void d(Object tag, String msg) {
		Log.d(tagOf(tag), String.valueOf(msg));
	}

	public static void d(Object tag, String msg, Throwable tr) {
		Log.d(tagOf(tag), String.valueOf(msg), tr);
	}

	public static void i(Object tag, String msg) {
		Log.i(tagOf(tag), String.valueOf(msg));
	}

	public static void i(Object tag, String msg, Throwable tr) {
		Log.i(tagOf(tag), String.valueOf(msg), tr);
	}

	public static void w(Object tag, String msg) {
		Log.w(tagOf(tag), String.valueOf(msg));
	}

	public static void w(Object tag, String msg, Throwable tr) {
		Log.w(tagOf(tag), String.valueOf(msg), tr);
	}

	public static void e(Object tag, String msg) {
		Log.e(tagOf(tag), String.valueOf(msg));
	}

	public static void e(Object tag, String msg, Throwable tr) {
		Log.e(tagOf(tag), String.valueOf(msg), tr);
	}
}
