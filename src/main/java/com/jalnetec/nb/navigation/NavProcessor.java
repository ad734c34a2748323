package com.jalnetec.nb.navigation;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.navigation.internal.NavContext;
import com.jalnetec.nb.navigation.internal.StatusListener;
import com.jalnetec.nb.navigation.internal.Trip;
import com.jalnetec.pal.gps.GPSPosition;

/**
 * One step of the work done for each fix (position, traffic, map, cameras, announcements). The
 * controller runs the processors in order and registers them for status and route-query news;
 * the defaults here ignore that news.
 */
public abstract class NavProcessor implements StatusListener {

	protected NavContext context;

	protected Preferences navPreferences;

	protected NavProcessor(NavContext context) {
		this.context = context;
		this.navPreferences = context.getNavPreferences();
	}

	/**
	 * Handles one fix. The base refreshes the preferences from the context.
	 */
	public void process(GPSPosition position, Trip trip, NavListener listener) throws NBException {
		navPreferences = context.getNavPreferences();
	}

	/**
	 * Forgets what the processor kept about the previous trip.
	 */
	public void reset() {
	}

	public void destroy() {
		context = null;
		navPreferences = null;
	}

	public void onStateChanged(int state) {
	}

	public void onQueryCompleted(int queryType) {
	}
}
