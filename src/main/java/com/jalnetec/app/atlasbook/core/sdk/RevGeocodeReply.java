/*
 * Carries one reverse-geocoded address; its Location is the SDK type from com.jalnetec.nb.data,
 * not android.location.Location.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.nb.data.Location;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;

/**
 * The address found for a point.
 */
public class RevGeocodeReply implements ISdkReply {
	private Location value;

	public RevGeocodeReply(Location value) {
		this.value = value;
	}

	public Location getLocation() {
		return value;
	}
}
