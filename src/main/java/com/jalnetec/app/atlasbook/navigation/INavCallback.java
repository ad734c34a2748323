package com.jalnetec.app.atlasbook.navigation;

import com.jalnetec.nb.navigation.ITrip;

/**
 * A navigation view that shows a trip: it is handed the trip each time the trip changes.
 */
public interface INavCallback {

	/**
	 * Shows the given trip.
	 *
	 * @param trip the current trip
	 */
	void onGetITripInfo(ITrip trip);
}
