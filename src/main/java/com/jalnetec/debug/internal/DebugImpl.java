package com.jalnetec.debug.internal;

import android.util.Log;

import com.jalnetec.debug.DebugMessage;
import com.jalnetec.debug.IDebugLevel;

import java.util.Vector;

/**
 * Writes published debug messages to the Android log; in persistence mode it
 * also keeps them until {@link #clear()}.
 */
public class DebugImpl {

	/** the log tag */
	private static final String TAG = "Debug";

	/** kept messages, while persistence is on */
	private Vector entries = new Vector();

	/** whether messages are kept */
	private boolean persist;

	/**
	 * @param entry a published message
	 */
	public synchronized void debug(DebugMessage entry) {
		if (entry.getDebugException() != null) {
			Log.println(priorityOf(entry.getDebugLevel()), TAG, entry.toString() + "\n"
					+ Log.getStackTraceString(entry.getDebugException()));
		} else {
			Log.println(priorityOf(entry.getDebugLevel()), TAG, entry.toString());
		}
		if (persist) {
			entries.addElement(entry);
		}
	}

	/**
	 * Drops the kept messages.
	 */
	public synchronized void clear() {
		entries.removeAllElements();
	}

	/**
	 * @param persist whether to keep the published messages
	 */
	public synchronized void setDebugPersistance(boolean persist) {
		this.persist = persist;
		if (!persist) {
			entries.removeAllElements();
		}
	}

	/**
	 * @return the Android log priority for a debug level
	 */
	private static int priorityOf(byte level) {
		switch (level) {
		case IDebugLevel.DEBUG_LEVEL_ERROR:
		case IDebugLevel.DEBUG_LEVEL_SEVERE:
			return Log.ERROR;
		case IDebugLevel.DEBUG_LEVEL_WARNING:
			return Log.WARN;
		default:
			return Log.INFO;
		}
	}
}
