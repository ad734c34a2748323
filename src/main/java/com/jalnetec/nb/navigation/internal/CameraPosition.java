package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.SpeedCameraPlace;

/**
 * The speed camera being approached: its index in the trip's camera list, where it sits on the
 * route and how far away it is.
 */
public class CameraPosition {

	private int currentIdx;
	private int currentManeuver;
	private int currentSegment;
	private SpeedCameraPlace cameraPlace;
	private double dist;
	private double distMan;
	private double distRemaining;

	public int getCurrentIdx() {
		return currentIdx;
	}

	public void setCurrentIdx(int currentIdx) {
		this.currentIdx = currentIdx;
	}

	public int getCurrentManeuver() {
		return currentManeuver;
	}

	public void setCurrentManeuver(int currentManeuver) {
		this.currentManeuver = currentManeuver;
	}

	public int getCurrentSegment() {
		return currentSegment;
	}

	public void setCurrentSegment(int currentSegment) {
		this.currentSegment = currentSegment;
	}

	public SpeedCameraPlace getCameraPlace() {
		return cameraPlace;
	}

	public void setCameraPlace(SpeedCameraPlace cameraPlace) {
		this.cameraPlace = cameraPlace;
	}

	/**
	 * @return the distance from the current position to the camera
	 */
	public double getDist() {
		return dist;
	}

	public void setDist(double dist) {
		this.dist = dist;
	}

	/**
	 * @return the distance from the camera to the end of its maneuver
	 */
	public double getDistMan() {
		return distMan;
	}

	public void setDistMan(double distMan) {
		this.distMan = distMan;
	}

	/**
	 * @return the trip distance left after the camera
	 */
	public double getDistRemaining() {
		return distRemaining;
	}

	public void setDistRemaining(double distRemaining) {
		this.distRemaining = distRemaining;
	}
}
