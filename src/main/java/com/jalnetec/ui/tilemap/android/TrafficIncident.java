package com.jalnetec.ui.tilemap.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.navigation.TripUtils;
import com.jalnetec.nb.data.TrafficIncidentPlace;

/**
 * A traffic incident on the map (mark type 2): its icon follows the severity, its bubble text is
 * the incident's description, and its index is the intent's "map_list_raw_index".
 */
public class TrafficIncident extends BitmapPlacemark {

	public TrafficIncident(TrafficIncidentPlace place, Intent intent) {
		super(false, place, icon(place), 2, intent, intent == null ? -1 : intent.getIntExtra("map_list_raw_index", -1));
		if (place.getDescription() != null) {
			this.strText = place.getDescription();
		}
	}

	private static Bitmap icon(TrafficIncidentPlace place) {
		return BitmapFactory.decodeResource(UiEngine.getInstance().getAppContenxt().getResources(),
				TripUtils.getTrafficIncidentIconBySeverity(place.getSeverity()));
	}
}
