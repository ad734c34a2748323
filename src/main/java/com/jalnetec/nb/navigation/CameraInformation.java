package com.jalnetec.nb.navigation;

import com.jalnetec.nb.navigation.internal.Trip;

import java.util.Vector;

/**
 * The speed cameras (SpeedCameraPlace) along a trip's route, in route order, as the route reply
 * gave them.
 */
public class CameraInformation {

	private Trip trip;
	private Vector speedCameras = new Vector();

	public CameraInformation(Trip trip) {
		this.trip = trip;
	}

	/**
	 * @return the cameras; empty when the route has none
	 */
	public Vector getSpeedCameras() {
		return speedCameras;
	}

	public void setSpeedCameras(Vector speedCameras) {
		this.speedCameras = speedCameras == null ? new Vector() : speedCameras;
	}
}
