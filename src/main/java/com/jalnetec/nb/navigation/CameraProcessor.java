/*
 * Tracks the next speed camera along the route on each GPS update and sets the camera display and
 * speeding flags in the trip's CameraState. process runs the base processing and then calls
 * updateCameraPosition, which walks the trip's camera list in order through a CameraPosition
 * cursor. getNextCamera advances that cursor, and placeCameraOnRoute projects the camera onto its
 * route segment and records its remaining trip distance. The distance to the camera is the
 * vehicle's remaining distance minus the camera's. Cameras behind the vehicle are skipped, and
 * once the index passes the list end camerasOnRoute is cleared.
 */
package com.jalnetec.nb.navigation;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.DataPolyLine;
import com.jalnetec.nb.data.IRoutePosition;
import com.jalnetec.nb.data.SpeedCameraPlace;
import com.jalnetec.nb.navigation.internal.CameraPosition;
import com.jalnetec.nb.navigation.internal.NavContext;
import com.jalnetec.nb.navigation.internal.NavUtil;
import com.jalnetec.nb.navigation.internal.RouteInformationImpl;
import com.jalnetec.nb.navigation.internal.Trip;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.MathVector;
import com.jalnetec.util.Spatial;

public class CameraProcessor extends NavProcessor
{
    CameraProcessor(NavContext nc)
    {
        super(nc);
    }

    /**
     * Moves to the next camera and marks it unplaced (maneuver MANEUVER_NONE, dist -1), so the
     * next update projects it anew; stepping past the last index turns camerasOnRoute off.
     */
    private void getNextCamera(CameraPosition cp, Trip trip)
    {
        cp.setCurrentManeuver(ITrip.MANEUVER_NONE);
        cp.setDist(-1);
        cp.setCurrentIdx(cp.getCurrentIdx() + 1);

        if (cp.getCurrentIdx() >= trip.getCameraInfo().getSpeedCameras().size())
        {
            trip.getCameraState().setCamerasOnRoute(false);
        }
    }

    /**
     * Fills the cursor's maneuver, segment, dist, distMan and distRemaining for the camera at the
     * cursor index. Returns false when the index is past the list or the segment's end points
     * coincide; a camera without a camera segment counts as on route but none of these values are
     * set.
     */
    private boolean placeCameraOnRoute(CameraPosition cp, Trip trip)
    {
        boolean onRoute = true;
        if (cp.getCurrentIdx() >= trip.getCameraInfo().getSpeedCameras().size())
        {
            onRoute = false;
        }
        else
        {
            SpeedCameraPlace s = 
                    (SpeedCameraPlace) trip.getCameraInfo().getSpeedCameras().
                            elementAt(cp.getCurrentIdx());
            
            if ( s.getCameraSegment() != null)
            {
                double[] lat1 = new double[1], lon1 = new double[1], lat2 = new double[1], lon2 = new double[1];
                double[] lat = new double[1], dist = new double[1], lon = new double[1];
                double[] segLength1 = new double[1], segHeading1 = new double[1];
                double[] segLength2 = new double[1], segHeading2 = new double[1];
                double[] endHeading = new double[1], dist2 = new double[1];
                int dir = 0;
        
                cp.setCameraPlace(s);
                
                cp.setCurrentSegment(s.getCameraSegment().getSegment());
                cp.setCurrentManeuver(s.getCameraSegment().getManeuver());
        
                DataPolyLine dpl = 
                    trip.getRouteInfo().getManeuver(cp.getCurrentManeuver()).
                                                    getDataPolyLine();
    
    
                dpl.get(cp.getCurrentSegment(), lat1, lon1, segLength1,
                                                                    segHeading1);
    
                dpl.get(cp.getCurrentSegment() + 1, lat2, lon2, segLength2, segHeading2);
    
                if (lat1[0] == lat2[0] && lon1[0] == lon2[0])
                {
                    // Degenerate segment, the camera cannot be projected onto it.
                    return false;
                }
    
                // Point A -lat1, lon1; Point B - lat2, lon2
                // Project point base onto the segment.
    
                dir = MathVector.projectPointToLine(
                                                         s.getLocation().getLatitude(),
                                                         s.getLocation().getLongitude(),
                                                         lat1[0], lon1[0], lat2[0], lon2[0],
                                                         lat, lon, dist);
    
    
                // We know projected point and the distance of camera to segment,
                // we have to find the distance between projected point and
                // end of segment (in direction of the route).
    
    
                cp.setDist(Spatial.losDistance(lat2[0], lon2[0], lat[0],
                                                                        lon[0],
                                                                        endHeading));
               
                // The direction returned by projectPointToLine acts as a sign: when positive, the
                // distance to the segment end is stored negated.
                if (dir > 0)
                {
                    cp.setDist(0 - cp.getDist());
                }
    
                cp.setDistMan(
                             NavUtil.
                                    maneuverRemainDistance(
                                                           cp.getCurrentManeuver(),
                                                           cp
                                                                                  .getCurrentSegment(),
                                                           cp.getDist(),
                                                           ((RouteInformationImpl) trip.getRouteInfo())
                        )
                            );
    
                // distRemaining is tripRemain's distance for the camera's maneuver plus distMan;
                // updateCameraPosition subtracts it from the vehicle's maneuver-remaining plus
                // trip-after distance, so both must be measured alike.
                NavUtil.tripRemain(navPreferences, trip, cp.getCurrentManeuver(), dist2, null);
                
                cp.setDistRemaining(dist2[0]);
                cp.setDistRemaining(cp.getDistRemaining() + cp.getDistMan());
            }
            
            onRoute = true;
        }
        return onRoute;
    }

    /**
     * Acts only when speed cameras are enabled, the route's camera type is 1 and a camera cursor
     * exists; speeding and showSpeedCamera are reset first, so they reflect only this fix.
     */
    public void process(GPSPosition gpsPos, Trip trip, NavListener listener) throws NBException
    {
        super.process(gpsPos, trip, listener);

        if (this.navPreferences.isUSE_SPEED_CAMERAS()
            && trip.getRouteParameters().getRouteOptions().getCameraType() == 1)
        {
            if (trip.getCameraState().getCameraPosition() != null)
            {
                CameraState cs = trip.getCameraState();
                NavigationState ns = trip.getNavigationState();
                ns.setSpeeding(false);
                cs.setShowSpeedCamera(false);
                NavManeuver curMan = ns.getCurrentManeuver();
    
                double speed = ns.getCurrentSpeed();
    
                short maneuverType =
                        NavUtil.
                               getManeuverType(curMan.getCommand());
                
                // Must run before cp is read, because it can advance the cursor or clear
                // camerasOnRoute.
                updateCameraPosition(ns.getNextRoutePos(), trip);
                
                CameraPosition cp = cs.getCameraPosition();
    
                if (cs.isCamerasOnRoute())
                {
                    // On a ferry maneuver no camera distance or flags are set for this fix.
                    if (maneuverType != ITrip.MANEUVER_TYPE_FERRY)
                    {
                        cs.setSpeedCameraRemainDistance(cp.getDist());
                        // Shown only when the camera is ahead and within the larger of the
                        // speed-based instruction distance and the configured minimum; instruction
                        // distance 400 with minimum 600 gives a window of 600.
                        if (cp.getDist() <=
                                Math.max(
                                NavUtil
                                        .getInstructionDistance(this.navPreferences, speed,
                                                ITrip.MANEUVER_TYPE_CAMERA, (short) 8), 
                                        this.navPreferences.getMinCameraInstructDistance())
                                && cp.getDist() >= 0)
                        {
                            cs.setShowSpeedCamera(true);
                        }

                        SpeedCameraPlace currentCamera = cp.getCameraPlace();
    
                        // Speed is checked only for an announced camera whose speeding warning has
                        // not yet been announced.
                        if ((currentCamera != null) &&
                                currentCamera.isAnnounced &&
                                !currentCamera.isSpeedingAnnounced)
                        {
                            double currSpeed = gpsPos.getSpeed();
    
                            double allowedSpeed = currentCamera.getLimit();
    
                            ns.setSpeeding(currSpeed > allowedSpeed);
                            cs.setAllowedSpeed(allowedSpeed);
    
                            // Speeding needs two consecutive checks: the first over-limit fix only
                            // sets firstSpeeding and clears speeding, the second keeps speeding
                            // and sets speedingPlay, and a fix at or under the limit clears
                            // firstSpeeding.
                            if (cs.isFirstSpeeding() && ns.isSpeeding())
                            {
                                cs.setSpeedingPlay(true);
                            }
                            else if (!cs.isFirstSpeeding() && ns.isSpeeding())
                            {
                                ns.setSpeeding(false);
                                cs.setFirstSpeeding(true);
                            }
                            else
                            {
                                cs.setFirstSpeeding(false);
                                ns.setSpeeding(false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Advances past a placed camera whose segment the vehicle's next route position has passed,
     * projects any unplaced camera, then derives the distance ahead from rp.
     */
    void updateCameraPosition(IRoutePosition rp, Trip trip)
    {
        boolean onRoute;
        CameraPosition cp = trip.getCameraState().getCameraPosition();
        IRoutePosition nextPos = trip.getNavigationState().getNextRoutePos();
        onRoute = true;

        if (cp.getCurrentManeuver() != ITrip.MANEUVER_NONE)
        {
            // Camera on maneuver 3 segment 2 is passed when the vehicle is closest to maneuver 4,
            // or to maneuver 3 segment 4.
            if ((nextPos.getClosestManeuver() > cp.getCurrentManeuver())
                || (nextPos.getClosestManeuver() == cp.getCurrentManeuver()
                        && nextPos.getClosestSegment() > cp
                                                                    .getCurrentSegment()))
            {
                getNextCamera(cp, trip);
                if (!trip.getCameraState().isCamerasOnRoute())
                {
                    return;
                }
            }
        }

        if (cp.getCurrentManeuver() == ITrip.MANEUVER_NONE)
        {
            onRoute = placeCameraOnRoute(cp, trip);
        }

        if (onRoute)
        {
            // Maneuver remaining 300 plus trip after 2000 minus camera distRemaining 1800 gives
            // 500 ahead; a negative result means the camera is behind and is skipped.
            cp.setDist(rp.getManeuverDistanceRemaining()
                   + rp.getTripDistanceAfter() - cp.getDistRemaining());
            if (cp.getDist() < 0)
            {
                onRoute = false;
            }
        }

        // Covers a failed projection and a passed camera; the next camera is only placed on the
        // following call.
        if (!onRoute)
        {
            getNextCamera(cp, trip);
        }
    }
}
