package com.jalnetec.app.atlasbook.core.sdk;

import android.location.Location;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;

/**
 * A device fix asked for by a screen.
 */
public class GpsLocationReply implements ISdkReply {
	private Location value;

	public GpsLocationReply(Location value) {
		this.value = value;
	}

	public Location getLocation() {
		return value;
	}
}
