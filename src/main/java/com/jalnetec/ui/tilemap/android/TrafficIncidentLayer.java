package com.jalnetec.ui.tilemap.android;

/**
 * Map layer holding the {@link TrafficIncident} placemarks.
 */
public class TrafficIncidentLayer extends PlacemarkLayer {

	public TrafficIncidentLayer(TileMapView mapView) {
		super(mapView);
	}
}
