package com.jalnetec.nb.navigation;

import com.jalnetec.util.MathUtil;

/**
 * Perspective camera geometry for the 3D view. All distances are in meters and are truncated to
 * int.
 */
public class CameraProjectionParameters
{
    private int minZClip = 5;
    private int maxZClip;
    private int cameraToFrustumStartMeters; // z-compon to plane including point
                                            // A
    private int cameraToFrustumStartHorizontalMeters; // x-compon to point A

    private int avatarToHorizonHorizontalMeters;// x-compon of A to B

    private int cameraToFrustumEndHorizontalMeters;// from the camera to point of
                                                    // view base - East Base B
    private int cameraToAvatarHorizontalMeters;
    private int cameraToHorizonMeters; // length of from camera position to
                                        // frustum far plane
    private int cameraHeightMeters;
    private double horizontalFieldOfViewRadians;
    private double tanhhfov = 0;
    private double aspectRatio = 1;

    public CameraProjectionParameters(int camHeight, int viewDist, int viewAngle)
    {
        // Defaults to a far clip 10% beyond the view distance (1000 gives 1100) and a near clip of
        // 5.
        this(camHeight, viewDist, viewAngle, (int) (viewDist * 1.1), 5);
    }

    public CameraProjectionParameters(int camHeight, int viewDist, int viewAngle,
            int maxZClip, int minZClip)
    {
        // Equal height and view distance are accepted.
        if (camHeight > viewDist)
        {
            throw new IllegalArgumentException(
                    "cameraHeight can't be more then maxViewDist: "
                            + camHeight + " > " + viewDist);
        }
        
        cameraHeightMeters = camHeight;
        cameraToHorizonMeters = viewDist;
        this.maxZClip = maxZClip;
        this.minZClip = minZClip;
        horizontalFieldOfViewRadians = Math.toRadians(viewAngle);
        // Tangent of half the horizontal view angle: 90 degrees gives 1.0.
        tanhhfov = Math.tan(horizontalFieldOfViewRadians / 2);
    }

    /**
     * Derives the frustum from avatar distances and tile size. Only this constructor sets the
     * frustum-start and avatar fields; the other leaves them at 0.
     */
    public CameraProjectionParameters(int camHeight, int camAvaterHorDist,
            int avatarHorHorDist, int camViewingAngle, int pixelOffsetFromCenter,
            int tileWidth, int tileHeight)
    {
        // Both sizes are divisors below, for the aspect ratio and the pixel offset.
        if (tileWidth <= 0 || tileHeight <= 0)
        {
            throw new IllegalArgumentException(
                    "Wrong map field dimensions passed. Height: " + tileHeight
                            + " Width: " + tileWidth);
        }

        cameraHeightMeters = camHeight;
        cameraToFrustumEndHorizontalMeters = camAvaterHorDist
                + avatarHorHorDist; // top of frustum
        cameraToAvatarHorizontalMeters = camAvaterHorDist;
        avatarToHorizonHorizontalMeters = avatarHorHorDist;
        aspectRatio = (double) tileHeight / tileWidth;
        horizontalFieldOfViewRadians = Math.toRadians(camViewingAngle);
        tanhhfov = Math.tan(horizontalFieldOfViewRadians / 2);
        // Slant distance to the frustum end. Height 300 and horizontal 400 give 500.
        cameraToHorizonMeters = (int) Math.sqrt(camHeight
                * camHeight + cameraToFrustumEndHorizontalMeters
                * cameraToFrustumEndHorizontalMeters);

        // Pre-compute (frequently used) values
        double angleC = 2 * MathUtil.atan(aspectRatio * tanhhfov) / 2;
        // angleC is half the vertical view angle. angleB is the angle from the screen edge ray to
        // the row pixelOffsetFromCenter pixels in: 0 at offset 0, angleC at half the tile height.
        double angleB = angleC - MathUtil.atan((1 - (2 * pixelOffsetFromCenter)
                / (double) tileHeight) * (aspectRatio * tanhhfov));
        // Angle from vertical to the avatar ray, minus angleB, gives the ray that starts the
        // frustum.
        double angleA = MathUtil.atan((double) cameraToAvatarHorizontalMeters
                / (double) cameraHeightMeters)
                - angleB;

        // Ground and slant distances where that ray meets the ground. Height 100 at 45 degrees
        // gives 100 and 141.
        cameraToFrustumStartHorizontalMeters = (int) (Math.tan(angleA) * cameraHeightMeters);
        cameraToFrustumStartMeters = (int) (cameraHeightMeters / Math.cos(angleA));

        // z-clip = camera-horizon-distance + 10%
        maxZClip = (int) (cameraToHorizonMeters * 1.1);
    }

    /**
     * Gets the avatar to horizon horizontal distance.
     * 
     * @return the avatar to horizon horizontal distance.
     */
    public int getAvatarToHorizonHorizontalMeters()
    {
        return avatarToHorizonHorizontalMeters;
    }

    /**
     * Get the camera vertical Height.
     * 
     * @return the camera Height in meters
     */
    public int getCameraHeight()
    {
        return cameraHeightMeters;
    }

    /**
     * Gets the camera to avatar horizontal distance.
     * 
     * @return the camera to avatar horizontal distance.
     */
    public int getCameraToAvatarHorizontalMeters()
    {
        return cameraToAvatarHorizontalMeters;
    }

    /**
     * Gets the camera to frustum ending plane horizontal distance.
     * 
     * @return the camera to frustum ending plane horizontal distance.
     */
    public int getCameraToFrustumEndHorizontalDistance()
    {
        return cameraToFrustumEndHorizontalMeters;
    }

    /**
     * Gets the camera to frustum starting plane horizontal distance.
     * 
     * @return the camera to frustum starting plane horizontal distance.
     */
    public int getCameraToFrustumStartHorizontalMeters()
    {
        return cameraToFrustumStartHorizontalMeters;
    }

    /**
     * Gets the camera to frustum starting plane distance.
     * 
     * @return the camera to frustum starting plane distance.
     */
    public int getCameraToFrustumStartMeters()
    {
        return cameraToFrustumStartMeters;
    }

    /**
     * Gets camera to horizon distance.
     * 
     * @return the camera to horizon distance.
     */
    public int getCameraToHorizonDistance()
    {
        return cameraToHorizonMeters;
    }

    /**
     * Gets the max Zclip value.
     * 
     * @return max clip that should be used to render.
     */
    public int getMaxZClip()
    {
        return maxZClip;
    }

    /**
     * Gets the min Zclip value.
     * 
     * @return the min clip that should be used to render.
     */
    public int getMinZClip()
    {
        return minZClip;
    }

    /**
     * Gets the tangent of half the horizontal field of view.
     * 
     * @return the tangent of half the horizontal field of view.
     */
    public double getTanhhfov()
    {
        return tanhhfov;
    }
}
