package com.jalnetec.nb.navigation;

import com.jalnetec.nb.navigation.internal.ContentRegionImpl;
import com.jalnetec.nb.navigation.internal.Trip;

/**
 * Map state of a trip: the enhanced-content region being shown, if any.
 */
public class MapState {

	private Trip trip;
	private ContentRegionImpl currentContentRegion;

	public MapState(Trip trip) {
		this.trip = trip;
	}

	public ContentRegionImpl getCurrentContentRegion() {
		return currentContentRegion;
	}

	public void setCurrentContentRegion(ContentRegionImpl region) {
		this.currentContentRegion = region;
	}
}
