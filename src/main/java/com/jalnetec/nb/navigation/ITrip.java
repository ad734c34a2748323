package com.jalnetec.nb.navigation;

import com.jalnetec.nb.search.poi.POISearchInformation;

/**
 * Trip contract plus shared constants. Negative maneuver indices never equal a list index.
 * CameraProcessor uses MANEUVER_NONE for a camera not yet placed on the route and skips camera
 * handling on MANEUVER_TYPE_FERRY maneuvers.
 */
public interface ITrip
{

    /**
     * Maneuver index for an unknown or non-onroute position
     */
    public static final int                MANEUVER_NONE           = -1;
    /**
     * Maneuver index for the currently travelling maneuver
     */
    public static final int                MANEUVER_CURRENT        = -2;
    /**
     * Maneuver index for the start of a route
     */
    public static final int                MANEUVER_START          = -3;

    /**
     * Maneuver index for a speed camera
     */
    public static final int                MANEUVER_CAMERA         = -4;
    /**
     * Maneuver index for the speeding announcement at a camera.
     */
    public static final int                MANEUVER_CAMERA_SPEEDING = -5;
    /**
     * The Segment index for an unknown or non-on route position
     */
    public static final int                SEGMENT_NONE            =-1;

    /**
     * Ferry proximity states, ordered from off to close.
     */
    public static final int                OFF_FERRY            = -1;
    public static final int                ON_FERRY             = 0;
    public static final int                CLOSE_TO_FERRY       = 1;
    
    public static final int                FERRY_ENTRY_RADIUS   = 500;


    /**
     * The status value that represent that a route has not been set any value.
     */
    public static final short              STATUS_INVALID          = 0;

    /**
     * The status value the route has been created and set but is
     * not being used by the Navigator.
     */
    public static final short              STATUS_CREATED          = 1;

    /**
     * The status value the for a route which is being updated in
     * the Navigator for the first time.
     */
    public static final short              STATUS_INITIAL_ROUTE    = 2;

    /**
     * The status value the for a route which is being updated in
     * the Navigator.
     */
    public static final short              STATUS_UPDATING_ROUTE   = 3;

    /**
     * The status value where the navigator is starting up
     */
    public static final short              STATUS_NAVIGATING_STARTUP = 4;
    
    /**
     * The status value the navigator is currently navigating the route
     */
    public static final short              STATUS_NAVIGATING       = 5;
    
    /**
     * The status value the navigator is currently navigating a ferry
     */
    public static final short              STATUS_NAVIGATING_FERRY = 6;
    
    /**
     * The status value the navigator is currently arriving at the destination
     */
    public static final short              STATUS_ARRIVING         = 7;
    
    /**
     * The status value the device has arrived at the destination
     */
    public static final short              STATUS_ARRIVED          = 8;
    
    /**
     * The status value for an error occurred during navigating.
     */
    public static final short              STATUS_ERROR            = 9;
    
    /**
     * The route status value for confirming recalculation during deviation.
     */
    public static final short              STATUS_CONFIRM_RECALC    = 10;

    /**
     * The route status value for confirming deviation to retrieve new route.
     */
    public static final short              STATUS_GETTING_DETOUR    = 11;

    /**
     * The route status value for initializing GPS information in navigating.
     */
    public static final short              STATUS_INITIAL_GPS        = 12;

    /**
     * The route status value for starting up GPS in navigating after being
     * paused.
     */
    public static final short              STATUS_RESTART_GPS        = 13;

    /**
     * The route status value to resume paused navigation
     */
    public static final short              STATUS_PAUSED              = 14;
    
    /**
     * Status for a pause during which GPS stays warm.
     */
    public static final short              STATUS_PAUSED_WARM_GPS     = 15;

    /**
     * The status value for confirming a detour.
     */
    public static final short              STATUS_CONFIRM_DETOUR    = 12;

    /**
     * The status value has been return for an no detour solutions confirm
     * to present to user.
     */
    public static final short              STATUS_NO_DETOUR        = 16;
    /**
     * The status value has been return for an un-paved solutions confirm
     * to present to user.
     */
    public static final short              STATUS_UNPAVED_PRESENT  = 17;

    /**
     * The maneuver type value for a normal turn on route.
     */
    public static final short              MANEUVER_TYPE_NORMAL    = 0;

    /**
     * The maneuver type value for a move to a highway.
     */
    public static final short              MANEUVER_TYPE_HWY       = 1;

    /**
     * The maneuver type value for the destination.
     */
    public static final short              MANEUVER_TYPE_DEST      = 2;

    /**
     * The maneuver type value for the origination.
     */
    public static final short              MANEUVER_TYPE_ORIGIN    = 3;

    /**
     * The maneuver type value for a merge onto a highway
     * (though similar to type 1).
     */
    public static final short              MANEUVER_TYPE_MERGE     = 4;

    /**
     * The maneuver type value for a camera location.
     */
    public static final short              MANEUVER_TYPE_CAMERA    = 5;

    /**
     * The maneuver type value for a ferry.
     */
    public static final short              MANEUVER_TYPE_FERRY     = 6;

    /**
     * The maneuver type value for the maximum maneuver type.
     */
    public static final short              MANEUVER_TYPE_MAX       = 7;

    /**
     * Its value is above MANEUVER_TYPE_MAX, so range checks bounded by MAX do not include it.
     */
    public static final short              MANEUVER_TYPE_PARTIAL   = 8;

    public void destroy();

    public ITrip copy();

    public AnnouncementState getAnnounceState();
    
    /**
     * CameraProcessor indexes this speed camera list with the camera position's current index.
     */
    public CameraInformation getCameraInfo();

    /**
     * CameraProcessor reads this on every fix without a null check.
     */
    public CameraState getCameraState();

    /**
     * Supplies the current maneuver, speed and next route position used by camera processing.
     */
    public NavigationState getNavigationState();

    public POISearchInformation getPOIsOnRoute();
    
    public RouteInformation getRouteInfo();
    
    public TrafficInformation getTrafficInfo();
    
    public TrafficState getTrafficState();
    
    public VectorMapInformation getVectorMapInfo();
    
    /**
     * CameraProcessor reads the camera type from the route options here.
     */
    public RouteParameters getRouteParameters();

    public void setStaticTrip(boolean b);
    
    public boolean isPartialRoute();
}
