package com.jalnetec.nb.data;

/**
 * A speed camera along the route: a place with the speed limit it enforces, its heading and
 * status, and where it lies on the route. The two public flags are set by the navigation
 * announcer once the camera, and then speeding at it, have been announced.
 */
public class SpeedCameraPlace extends Place {

	public boolean isAnnounced;

	public boolean isSpeedingAnnounced;

	private float limit;

	private float heading;

	private boolean biDirectional;

	private String status;

	private String description;

	private SpeedCameraSegment cameraSegment;

	public float getLimit() {
		return limit;
	}

	public void setLimit(float limit) {
		this.limit = limit;
	}

	public void setHeading(float heading) {
		this.heading = heading;
	}

	public void setBiDirectional(boolean biDirectional) {
		this.biDirectional = biDirectional;
	}

	/**
	 * @return the camera status as sent ("A" for an active camera)
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the camera's place on the route, or null when the reply gave none
	 */
	public SpeedCameraSegment getCameraSegment() {
		return cameraSegment;
	}

	public void setCameraSegment(SpeedCameraSegment cameraSegment) {
		this.cameraSegment = cameraSegment;
	}
}
