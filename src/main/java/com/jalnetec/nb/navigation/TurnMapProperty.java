package com.jalnetec.nb.navigation;

/**
 * Map property of the turn maps: slot 0 holds the perspective (3D static) projection, slot 2 the
 * flat (2D static) one. A projection not configured in the preferences falls back to its default.
 */
public class TurnMapProperty extends MapProperty {

	public TurnMapProperty(Preferences prefs) {
		super(prefs);
	}

	protected void init(Preferences prefs) {
		cameraParams[0] = prefs.getCameraProjectionParameters(Preferences.CAMERA_PROJECTION_VECTOR_3D_STATIC);
		cameraParams[2] = prefs.getCameraProjectionParameters(Preferences.CAMERA_PROJECTION_VECTOR_2D_STATIC);
		if (cameraParams[0] == null)
			cameraParams[0] = prefs.getDefaultCameraSetting(Preferences.CAMERA_PROJECTION_VECTOR_3D_STATIC);
		if (cameraParams[2] == null)
			cameraParams[2] = prefs.getDefaultCameraSetting(Preferences.CAMERA_PROJECTION_VECTOR_2D_STATIC);

		prefetchTolerance = prefs.getPrefetchTolerance();
		CameraProjectionParameters cameraSetting = cameraParams[0];
		segPrefetchExtLength = cameraSetting.getMaxZClip() * prefetchTolerance;
		segPrefetchWindowWidth = cameraSetting.getTanhhfov() * cameraSetting.getMaxZClip()
				* prefetchTolerance;
	}
}
