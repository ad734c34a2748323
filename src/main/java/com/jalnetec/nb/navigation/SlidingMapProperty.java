/*
 * Fills camera slots 0 and 2 with the 3D and 2D sliding projection parameters, falling back to the
 * default camera settings when Preferences has none stored. It then sizes the segment prefetch
 * area from the 3D parameters.
 */
package com.jalnetec.nb.navigation;

public class SlidingMapProperty extends MapProperty {
    public SlidingMapProperty(Preferences prefs) {
        super(prefs);
        initInternal(prefs);
    }

    private void initInternal(Preferences prefs) {
    }

    @Override
    protected void init(Preferences prefs) {
        cameraParams[0] = prefs
                .getCameraProjectionParameters(Preferences.CAMERA_PROJECTION_VECTOR_3D_SLIDING);
        cameraParams[2] = prefs
                .getCameraProjectionParameters(Preferences.CAMERA_PROJECTION_VECTOR_2D_SLIDING);

        if (cameraParams[0] == null) {
            cameraParams[0] = prefs
                    .getDefaultCameraSetting(Preferences.CAMERA_PROJECTION_VECTOR_3D_SLIDING);
        }

        if (cameraParams[2] == null) {
            cameraParams[2] = prefs
                    .getDefaultCameraSetting(Preferences.CAMERA_PROJECTION_VECTOR_2D_SLIDING);
        }
        CameraProjectionParameters cameraSetting = cameraParams[0];

        prefetchTolerance = prefs.getPrefetchTolerance();
        // Both sizes scale with the far clip: maxZClip 1000 and tolerance 1.5 give an extension of
        // 1500, and tanhhfov 0.5 then gives a width of 750.
        segPrefetchExtLength = cameraSetting.getMaxZClip()
                * prefetchTolerance;
        segPrefetchWindowWidth = cameraSetting.getTanhhfov()
                * cameraSetting.getMaxZClip() * prefetchTolerance;
    }
}
