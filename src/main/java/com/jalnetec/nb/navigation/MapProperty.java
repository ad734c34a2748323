package com.jalnetec.nb.navigation;

/**
 * Camera projections and prefetch sizes of one kind of map view. The constructor hands the
 * preferences to init, where a subclass fills cameraParams and the prefetch values.
 */
public abstract class MapProperty {

	/**
	 * Camera parameters by slot; which slot holds which projection is up to the subclass.
	 */
	protected CameraProjectionParameters[] cameraParams = new CameraProjectionParameters[3];

	protected double prefetchTolerance;

	protected double segPrefetchExtLength;

	protected double segPrefetchWindowWidth;

	public MapProperty(Preferences prefs) {
		init(prefs);
	}

	/**
	 * Fills cameraParams and the prefetch values from the preferences.
	 */
	protected abstract void init(Preferences prefs);

	/**
	 * @param index the slot (0 to 2)
	 * @return the camera parameters of the slot, or null
	 */
	public CameraProjectionParameters getCameraProjectionParameters(byte index) {
		return cameraParams[index];
	}

	/**
	 * @return how far beyond a segment's end map data is prefetched, in meters
	 */
	public double getSegPrefetcExtLength() {
		return segPrefetchExtLength;
	}

	/**
	 * @return the width of the prefetch window along a segment, in meters
	 */
	public double getSegPrefetchWindowWidth() {
		return segPrefetchWindowWidth;
	}
}
