package com.jalnetec.nb.navigation;

import com.jalnetec.nb.data.SpeedCameraPlace;
import com.jalnetec.nb.navigation.internal.CameraPosition;

import java.util.Vector;

/**
 * Per-trip camera state. CameraProcessor updates it on each fix, and readers use its flags and
 * distance.
 */
public class CameraState
{

    /**
     * Set only by setCameras with a non-empty list. CameraProcessor clears it after the last
     * camera.
     */
    private boolean              camerasOnRoute = false;

    /**
     * Copied from the tracked camera position each fix. It can be -1 when that fix moved on to a
     * camera not yet placed.
     */
    private double               speedCameraRemainDistance;
    private boolean              showSpeedCamera;
    private boolean              cameraPlayed;
    private boolean              cameraPlaying;
    private double               allowedSpeed;
    /**
     * True when the previous checked fix was over the limit.
     */
    private boolean              firstSpeeding;
    /**
     * Set on the second consecutive over-limit fix. CameraProcessor never clears it.
     */
    private boolean              speedingPlay;

    private CameraPosition       cameraPosition;

    private ITrip                trip;

    public CameraState(ITrip trip)
    {
        this.trip = trip;
    }

    /**
     * Gets the speed limit set in this speed camera instruction.
     * 
     * @return the allowed speed
     */
    public double getAllowedSpeed()
    {
        return allowedSpeed;
    }

    public CameraPosition getCameraPosition()
    {
        return cameraPosition;
    }

    /**
     * 
     * Returns the distance from the current position to the speed camera
     * location.<br>
     * 
     * @return distance from the current position of the device to the speed camera location.
     */
    public double getSpeedCameraRemainDistance()
    {
        return speedCameraRemainDistance;
    }

    /**
     * Returns True if the camera location has been crossed.
     * 
     * @return True if the camera location has been crossed.
     */
    public boolean isCameraPlayed()
    {
        return cameraPlayed;
    }

    /**
     * Returns True if the camera has started copying the speed data.
     * 
     * @return True if the camera has started copying the speed data.
     */
    public boolean isCameraPlaying()
    {
        return cameraPlaying;
    }

    public boolean isCamerasOnRoute()
    {
        return camerasOnRoute;
    }

    public boolean isFirstSpeeding()
    {
        return firstSpeeding;
    }

    public boolean isShowSpeedCamera()
    {
        return showSpeedCamera;
    }

    public boolean isSpeedingPlay()
    {
        return speedingPlay;
    }

    /**
     * Sets the speed limit set in this speed camera instruction.
     * 
     * @param allowedSpeed
     *            the allowed speed
     */
    public void setAllowedSpeed(double allowedSpeed)
    {
        this.allowedSpeed = allowedSpeed;
    }

    /**
     * Set the flag that indicates if the camera location has been crossed.
     * 
     * @param cameraPlayed
     *            - if true then the device crossed camera location
     */
    public void setCameraPlayed(boolean cameraPlayed)
    {
        this.cameraPlayed = cameraPlayed;
    }

    /**
     * Set the flag that indicates if camera is starting to copy the speed data.
     * 
     * @param cameraPlaying
     *            - if true then camera started copying the speed data.
     */
    public void setCameraPlaying(boolean cameraPlaying)
    {
        this.cameraPlaying = cameraPlaying;
    }

    public void setCameraPosition(CameraPosition cameraPosition)
    {
        this.cameraPosition = cameraPosition;
    }

    /**
     * A null or empty list leaves the state unchanged and creates no position, so camera
     * processing is skipped. Tracking starts at index 0, unplaced, so the first update projects
     * it.
     */
    public void setCameras(Vector vSpeedCameras)
    {
        if ( vSpeedCameras != null &&
              vSpeedCameras.size() > 0)
        {
            setCamerasOnRoute(true);
            CameraPosition cp = new CameraPosition();
            
            cp.setCurrentIdx(0);
            cp.setCurrentManeuver(ITrip.MANEUVER_NONE);
            cp.setCurrentSegment(ITrip.SEGMENT_NONE);
            cp.setCameraPlace((SpeedCameraPlace) vSpeedCameras.elementAt(0));
            
            setCameraPosition(cp);
        }
    }

    public void setCamerasOnRoute(boolean camerasOnRoute)
    {
        this.camerasOnRoute = camerasOnRoute;
    }
    
    public void setFirstSpeeding(boolean firstSpeeding)
    {
        this.firstSpeeding = firstSpeeding;
    }

    public void setShowSpeedCamera(boolean showSpeedCamera)
    {
        this.showSpeedCamera = showSpeedCamera;
    }

    /**
     * 
     * Set distance from the current position to the speed camera location.<br> 
     * 
     * Stores the distance from the current position of the device to the speed camera location.
     * 
     * @param speedCameraRemainDistance - distance to the speed camera location. 
     */
    public void setSpeedCameraRemainDistance(double speedCameraRemainDistance)
    {
        this.speedCameraRemainDistance = speedCameraRemainDistance;
    }

    public void setSpeedingPlay(boolean speedingPlay)
    {
        this.speedingPlay = speedingPlay;
    }
}
