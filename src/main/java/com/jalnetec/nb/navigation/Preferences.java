package com.jalnetec.nb.navigation;

import com.jalnetec.util.internal.Logger;

/**
 * Singleton class which contains various tweakable settings that can be set
 * during run-time, and read at further points during run-time.
 */
public class Preferences
{
    /** Pedestrian navigation flag */
    private boolean                pedestrianNavigation                             = false;

    /** AUDIO MODES */
    public static final short NAV_AUDIO_NONE                                       = 0;
    public static final short NAV_AUDIO_STREET                                     = 1;
    public static final short NAV_AUDIO_VOICE                                      = 2;
    public static final short NAV_AUDIO_TONE                                       = 3;
    /** Default volume level for voice/audio clips. 0=mute, 100=max **/
    public static final int   AUDIO_VOLUME                                         = 100;

    private double            vecmap_scale                                         = 2.0;

    // BIC auto detect constants
    /* heading data is only valid above a certain speed */
    private double            minSpeedValidHeading                                 = 5.5;
    // BIC heading matching constants
    /* heading margin for initial matching */
    private double            headingMargin                                        = 55;
    /* max error circle radii */
    private double            maxErrorRadius                                       = 55;
    /**
     * The default of 40 sits below maxErrorRadius at 55. setMinErrorRadius and setMaxErrorRadius
     * do not check each other.
     */
    private double            minErrorRadius                                       = 40;
    /* max radius for initial matching */
    private double            sifterErrorRadius                                    = 100;
    /**
     * Several defaults in this block are literals that repeat a constant declared further down,
     * such as 250 here and START_THRESHOLD. The constant does not feed the field, so the two must
     * be changed together to stay equal.
     */
    private double            startThreshold                                       = 250;
    private double            turnThreshold                                        = 45;
    private double            destinationThreshold                                 = 35;
    private double            hideDistanceThreshold                                = 100;
    private double            turnBuffer                                           = 5;
    /**
     * Holds the same array object as DEFAULT_INSTRUCTIONS, not a copy. Until setInstructions
     * replaces it, replacing an element of the array returned by getInstructions also changes the
     * static default.
     */
    private Instruction[]     instructions                                         = DEFAULT_INSTRUCTIONS;
    private int               wwIgnore                                             = 2;

    /* added uncertainity for pedestrian navigation */
    private double			  pedestrian_uncertainity								= 100;
    private int               orIgnore                                             = 2;
    private int               orToleranceDist                                      = 150;
    private boolean           ellErrorEnable                                       = ELL_ERROR_ENABLE;
    /* number of history points to store/use */
    private int               numHistoryPoints                                     = NUM_HISTORY_POINTS;
    /* separation between history points */
    private int               historySeparation                                    = HISTORY_SEPARATION;
    /**
     * Six levels pair a heading margin with a distance threshold. By default, margins widen from 5
     * to 40 as thresholds fall from 95 to 45. Each setter changes one value, and nothing keeps the
     * levels in that order.
     */
    private int               l1HeadingMargin                                      = 5;
    private double            l1DistanceThreshold                                  = 95;
    private int               l2HeadingMargin                                      = 10;
    private double            l2DistanceThreshold                                  = 90;
    private int               l3HeadingMargin                                      = 15;
    private double            l3DistanceThreshold                                  = 65;
    private int               l4HeadingMargin                                      = 20;
    private double            l4DistanceThreshold                                  = 55;
    private int               l5HeadingMargin                                      = 30;
    private double            l5DistanceThreshold                                  = 50;
    /**
     * Unlike the margins of levels 1 to 5, this one is a double, and its getter and setter use
     * double.
     */
    private double            l6HeadingMargin                                      = 40;
    private double            l6DistanceThreshold                                  = 45;
    /* time between no GPS information and warning */
    private int               gpsWarnTime                                          = GPS_WARN_TIME;
    /* low pass filter coeff for GPS heading and speed */
    private double            avgSpeedA                                            = AVG_SPEED_A;
    /* number of consecutive pts needed to satisfy valid heading */
    private int               numPtsForValid                                       = NUM_PTS_FOR_VALID;
    /* value to set speed to when maneuver speeds are found */
    private double            defaultManeuverSpeed                                 = DEFAULT_MANEUVER_SPEED;
    /* max speed to not low pass filter eventually */
    private double            avgSpeedThreshold                                    = AVG_SPEED_THRESHOLD;
    /* time between updates when below threshold */
    private int               avgSpeedMinUpdateBelow                               = AVG_SPEED_MIN_UPDATE_BELOW;
    /* time between updates when above threshold */
    private int               avgSpeedMinUpdateAbove                               = AVG_SPEED_MIN_UPDATE_ABOVE;

    private int               navQueryNumTiles                                     = 20;
    private int               navQueryMaxViewDist                                  = 900;
    private int               routeMapPasses                                       = 8;
    private int               routeMapTz                                           = 16;

    /**
     * Read as a double by getslidingModeFov but truncated to int when getDefaultCameraSetting
     * builds camera parameters.
     */
    private double            slidingModeFov                                       = 45;

    private int				  cameraHeight3D										= 150;
    private int				  cameraHeight2D										= 400;

    private int               slidingModeMaxViewDist                               = 900;
    private double            prefetchTolerance                                     = 1.2; //adjust here.
    private int               initialPrefetchDelay                                  = 10;  //adjust here.
    private int               slidingPrefetchDelay                                  = 15;  //adjust here.
    private boolean           turnMapPrefetchInSliding                              = false;
    private double            minPrefetchDistance                                 =  1000.0;
    private int               numPrefetchTilesSliding                               = 50; // adjust here.
    private int               numPrefetchTilesLC                                    = 45; // adjust here.
    /**Number of Prefetch turnmap tiles' maneuvers in Dashboard view.**/
    private int				  num_prefetch_turnmap_maneuvers_dashboard_view         = 1;//adjust here.
    /**Number of Prefetch turnmap tiles' maneuvers in 2d and 3d sliding view.**/
    private int				  num_prefetch_turnmap_maneuvers_sliding_mode           = 3;//adjust here.

    private int               max_tile_cache                                     	= 128;//adjust here.

    /**
     * The default clip range is 5 to 1000. setmaxZclip and setminZclip are independent and do not
     * check that min stays below max.
     */
    private int               max_z_clip                                    		= 1000;//adjust here.
    private int               min_z_clip                                    		= 5;//adjust here.

    private int                 polylineWindow                                    	= 500;

    /** Update distance (metres) **/
    private double            updateDistance                                     	= 500;
    /**
     * Public and writable directly, so values other than the NAV_AUDIO_* constants can be stored
     * without going through setAudioMode. setAudioMode does not check the range either.
     */
    public short              audioMode                                            = NAV_AUDIO_STREET;

    private int               startupMinMatches                                    = STARTUP_MIN_MATCHES;

    /** The deviation from the minimal lat/long bounding box for the route, where we try to request enough cache of that route */
    private double            boundingBoxBuffer                                    = BOUNDING_BOX_BUFFER;

    /** User preference for say distance if possible/available **/
    private boolean           sayDistance                                          = SAY_DISTANCE;

    /** User preference for say now if possible/available */
    private boolean           displayTurnNow                                       = DISPLAY_TURN_NOW;

    /**
     * Starts at 100 from PRONUNCIATION_CACHE_SIZE, as does voiceCacheSize. The two fields are set
     * independently afterwards.
     */
    private double            pronunciationCacheSize                               = PRONUNCIATION_CACHE_SIZE;
    /** maximum distance aways from last instruction to look for a new position **/
    private double            maxTowardDistanceAnnounce                            = MAX_TOWARD_DISTANCE_ANNOUNCE;
    /** max speed allowed for a gps fix for matching */
    private double            maxMatchSpeed                                        = MAX_MATCH_SPEED;
    /** # of prefetched audio clips to hold */
    private int               voiceCacheSize                                       = PRONUNCIATION_CACHE_SIZE;
    public static final short NORMAL_MANEUVER                                      = 0;
    public static final short HWY_MANEUVER                                         = 1;
    public static final short DEST_MANEUVER                                        = 2;
    public static final short ORIGIN_MANEUVER                                      = 3;
    public static final short MERGE_MANEUVER                                       = 4;
    /**
     * SAY_DISTANCE and DISPLAY_TURN_NOW are public, unlike most defaults here, and they seed
     * sayDistance and displayTurnNow.
     */
    public static final boolean        SAY_DISTANCE                                         = true;
    private static final double        START_THRESHOLD                                      = 250;
    public static final boolean        DISPLAY_TURN_NOW                                     = true;
    private static final double        HEADING_MARGIN                                       = 55;
    private static final double        MAX_ERROR_RADIUS                                     = 55;
    /* min error circle radius for initial match */
    private static final double        MIN_ERROR_RADIUS                                     = 40;
    private static final double        SIFTER_ERROR_RADIUS                                  = 100;
    private static final double        TURN_BUFFER                                          = 5;
    private static final double        TURN_THRESHOLD                                       = 45;
    private static final double        MIN_SPEED_VALID_HEADING                              = 5.5;
    private static final boolean       ELL_ERROR_ENABLE                                     = true;
    private static final int           HISTORY_SEPARATION                                   = 10;
    private static final int           OR_IGNORE                                            = 2;
    private static final int           OR_TOLERANCE_DIST                                    = 150;
    private static final double        PEDESTRIAN_UNCERTAINITY                              = 100;
    private static final int           POLYLINE_WINDOW                                      = 500;
    private static final int           MAX_MJO_VIEW_DIST                                    = 200;

    /**
     * Public, static and not final, so any code can reassign it and every reader sees the new
     * value. It is not part of the settings held by the instance.
     */
    public static double DEC_LIMIT = 100.0;

    /**
     * Default instruction thresholds.
     * */
    private static final Instruction[] DEFAULT_INSTRUCTIONS                                = {
                                                                                            new Instruction(7.999, 37.144, 6, 10, 4, 2, 1, 4, 4, 1000.0, 300.0, 1500.0, 450.0),
                                                                                            new Instruction(8, 40, 7, 15, 5, 3.5, 2, 5, 4, 1500.0, 450.0, 2000.0, 600.0),
                                                                                            new Instruction(7.999, 37.144, 4.5, 10, 3, 2, 1, 5, 4, 1000.0, 300.0, 1500.0, 450.0),
                                                                                            new Instruction(0, 100000, 1.4, 1.5, 1.2, 1, 1, 1.2, 4, 1000.0, 300.0, 1500.0, 450.0),
                                                                                            new Instruction(7.999, 37.144, 4.5, 10, 3, 2, 1, 5, 4, 1000.0, 300.0, 1500.0, 450.0),
                                                                                            new Instruction(13, 10, 5, 0, 0, 0, 1, 0, 1.15, 0, 0.0, 0.0, 0) };
    private static final int           WW_IGNORE                                            = 2;
    private static final double        MIN_CAMERA_INSTRUCT_DISTANCE                         = 200;
    private static final int           NUM_HISTORY_POINTS                                   = 2;

    private static final int           L1_HEADING_MARGIN                                    = 5;
    private static final double        L1_DISTANCE_THRESHOLD                                = 95;
    private static final int           L2_HEADING_MARGIN                                    = 10;
    private static final double        L2_DISTANCE_THRESHOLD                                = 90;
    private static final int           L3_HEADING_MARGIN                                    = 15;
    private static final double        L3_DISTANCE_THRESHOLD                                = 65;
    private static final int           L4_HEADING_MARGIN                                    = 20;
    private static final double        L4_DISTANCE_THRESHOLD                                = 55;
    private static final int           L5_HEADING_MARGIN                                    = 30;
    private static final double        L5_DISTANCE_THRESHOLD                                = 50;
    private static final double        L6_HEADING_MARGIN                                    = 40;
    private static final double        L6_DISTANCE_THRESHOLD                                = 45;
    private static final int           GPS_WARN_TIME                                        = 25;
    private static final double        HIDE_DISTANCE_THRESHOLD                              = 100;

    private static final double        MAX_MATCH_SPEED                                      = 55;
    /**
     * * how much last sample's data counts to make Avg data i.e.
     * AvgData=(1-A)*lastData+A*AvgData
     */
    private static final double        AVG_SPEED_A                                          = 0.97;
    private static final int           STARTUP_MIN_MATCHES                                  = 3;
    private static final double        DESTINATION_THRESHOLD                                = 35;
    private static final double        BOUNDING_BOX_BUFFER                                  = 0.003;
    /** instruction cache distance **/
    private static final double        UPDATE_DISTANCE                                      = 500;
    private static final int           NUM_PTS_FOR_VALID                                    = 5;
    private static final double        AVG_SPEED_THRESHOLD                                  = 5.5;
    private static final int           AVG_SPEED_MIN_UPDATE_BELOW                           = 60;
    private static final int           AVG_SPEED_MIN_UPDATE_ABOVE                           = 1;
    /**
     * Initialized from AVG_SPEED_THRESHOLD, so both defaults are 5.5 and this constant follows any
     * change to that one. The instance fields are separate afterwards: setAvgSpeedThreshold does
     * not change defaultManeuverSpeed.
     */
    private static final double        DEFAULT_MANEUVER_SPEED                               = AVG_SPEED_THRESHOLD;
    /**
     * maximum progress along a street per second that we'll accept for the
     * matched position
     */
    private static final double        MAX_TOWARD_DISTANCE_ANNOUNCE                         = 8046.72;
    /** The max size of the pronunciation cache */
    public static final int            PRONUNCIATION_CACHE_SIZE                             = 100;

    /**
     * How many times we will try to recalculate a route in NavigationMonitor
     * within DEFAULT_NAV_MAX_RECALCS_TIME_LIMIT seconds
     */
    private static final int           DEFAULT_NAV_MAX_RECALCS_IN_TIME                      = 3;
    /**
     * The period in seconds used for limiting route recalculations in
     * NavigationMonitor
     */
    private static final int           DEFAULT_NAV_MAX_RECALCS_TIME_LIMIT                   = 180;
    /** Default timeout for indicating that ECM probe is in progress **/
    private static final int           SHOW_ECM_WAIT_TIME                                   = 15000;

    /** Command and turn times metrics to be used by the AudioClient */
    private static final String[]      DEFAULT_NAV_TURN_TIMES_COMMANDS                      = {"", "TR.L", "TR.R", "EN.L", "EN.R", "UT.", "RE.", "NC."};
    /**
     * This array and DEFAULT_NAV_TURN_TIMES_COMMANDS both hold eight entries. setNavTurnTimes and
     * setNavTurnTimesCommands each replace one array on its own and check no length, so replacing
     * only one can leave the two arrays of different lengths.
     */
    private static final int[]         DEFAULT_NAV_TURN_TIMES                               = {15, 60, 30, 60, 30, 60, 30, 0};

    /**
     * Created as soon as the class loads. Static fields initialize in textual order, and the field
     * initializers of this object take DEFAULT_INSTRUCTIONS, DEFAULT_NAV_TURN_TIMES_COMMANDS and
     * DEFAULT_NAV_TURN_TIMES by reference, so this line must stay below those three arrays. If it
     * moved above them, the instance would capture null for each. Primitive and String constants
     * are compile-time constants and are inlined, so their position does not matter.
     */
    private static Preferences    instance                                          = new Preferences();

    /**
     * Both fields start as references to the static default arrays, so writes through
     * getNavTurnTimesCommands or getNavTurnTimes change the defaults too.
     */
    private String[]                   navTurnTimesCommands                                 = DEFAULT_NAV_TURN_TIMES_COMMANDS;
    private int[]                      navTurnTimes                                         = DEFAULT_NAV_TURN_TIMES;
    private int                        navMaxRecalcsInTime                                  = DEFAULT_NAV_MAX_RECALCS_IN_TIME;
    private int                        navMaxRecalcsTimeLimit                               = DEFAULT_NAV_MAX_RECALCS_TIME_LIMIT;

    private boolean                    isHeadingInterpolated                                = false;

    private boolean                    turnmaps                                             = true;
    private boolean                    autoturnmaps                                         = true;
    /**
     * Null until setTurnMapConfig is called, so getTurnMapConfig returns null before that.
     */
    private TurnMapConfig              turnMapConfig                                        = null;

    private static final int           TRAFFIC_NOTIFY_INITIAL_DELAY                         = 15000;
    private static final int           TRAFFIC_NOTIFY_RETRIES                               = 3;
    private static final int           TRAFFIC_NOTIFY_DELAY                                 = 180000;
    private static final int           MINIMUM_TIME_LEFT_FOR_TRAFFIC_UPDATE                 = 600;
    private static final double        MINIMUM_DISTANCE_BEFORE_TRAFFIC_INCIDENT_ANNOUNCEMENT = 10000;
    private static final double        MINIMUM_CONGESTION_LENGTH                            = 1609;

    /**
     * The same values appear as the TRAFFIC_NOTIFY_* constants above, but these fields are
     * initialized from literals. Changing a constant alone has no effect on these defaults.
     */
    private int                        traffic_notify_initial_delay                         = 15000;
    private int                        traffic_notify_retries                               = 3;
    private int                        traffic_notify_delay                                 = 180000;

    private int                        minimum_time_left_for_traffic_update                 = 600;

    /**
     * Not initialized from MINIMUM_DISTANCE_BEFORE_TRAFFIC_INCIDENT_ANNOUNCEMENT. Both read 10000
     * and must be kept equal by hand, as must 1609 on the next line and MINIMUM_CONGESTION_LENGTH.
     */
    private double                     minimumDistanceBeforeIncidentAnnouncement            = 10000; //10 kms
    private double                     minimumCongestionLength                              = 1609; // 1 mile.

    public static final short          NAV_TRAFFIC_FOR_ALERT_ONLY                           = 0;
    public static final short          NAV_TRAFFIC_FOR_NAVIGATION                           = 1;
    public static final short          NAV_TRAFFIC_NONE                                     = 2;

    //Default to traffic on for navigation
    private short                      navTrafficFor                                        = NAV_TRAFFIC_FOR_NAVIGATION;

    //Default upload of the fetch corridor to true.
    private boolean                    use_fetch_corridor                                   = true;

    /** min distance before which camera processing is started **/
    private double                     min_camera_instruct_distance                         = 200;

    /** time algo works for match if does not have a valid speed or if started asynchronosly **/
    private int                        min_time                                             = 0;

    /**
     * Despite constant-style names, these three are per-instance flags. They start false and
     * change only through their setters.
     */
    private boolean                    USE_SPEED_CAMERAS                                    = false;
    private boolean                    NAV_VECMAP                                           = false;
    private boolean                    USE_TRAFFIC_POLLING                                  = false;

    /** Distance (pixels) to start skipping upcoming maneuvers **/
    private int                        maneuverArrowPxBefore                                = 60;

    private boolean                    filterGPSFix                                         = true;

    private boolean                    calcHeading                                          = false;

    private double                     headingSpeed                                         = 0.64;
    private int                        headingDelay                                         = 3;

    /* Announce all types of announcements */
    private boolean                    announcing                                           = true;
    /* Announce "incoming turn" clips */
    private boolean                    announcingPrep                                       = true;
    /* Announce manager preparation clips */
    private boolean                    announcingManPrep                                    = true;
    /* Announce manager instruction clips */
    private boolean                    announcingManInstruct                                = true;

    /**
     * Zero until setScreenDimensions succeeds, and isLandscapeMode reports false while they are
     * zero.
     */
    private int                        screenWidth                                          = 0;
    private int                        screenHeight                                         = 0;

    private boolean                    metric                                               = false;

    /**
     * Zero until set, and getAspectRatio returns 1 while the width is 0.
     */
    private int                        vectorMapWidth                                       = 0;
    private int                        vectorMapHeight                                      = 0;
    /** Sliding vector map */
    private boolean                    slidingVectorMap                                     = true;

    /**
     * These values double as indices into cameraProjectionParams, so they must stay contiguous
     * from 0 and below CAMERA_PROJECTION_MAX.
     */
    public static final byte CAMERA_PROJECTION_VECTOR_3D_SLIDING                          = 0;

	public static final byte CAMERA_PROJECTION_VECTOR_2D_SLIDING                          = 1;

	public static final byte CAMERA_PROJECTION_VECTOR_3D_STATIC                           = 2;

	public static final byte CAMERA_PROJECTION_VECTOR_2D_STATIC                           = 3;

	public static final byte CAMERA_PROJECTION_ENHANCED_CONTENT_PORTRAIT                  = 4;

	public static final byte CAMERA_PROJECTION_ENHANCED_CONTENT_LANDSCAPE                 = 5;

	/**
	 * Sizes cameraProjectionParams and is the exclusive upper bound of every range check on a
	 * projection type. A new mode numbered 6 or above needs this raised. Otherwise the getters
	 * return null for it and the byte setter ignores it.
	 */
	private static final byte CAMERA_PROJECTION_MAX                                       = 6;
	/**
	 * View ids are 1 for 3D perspective, 2 for top 2D, 3 for dashboard and 4 for list.
	 * is3DPerspective and isDashboardView compare them with ==.
	 */
	public static final int PERSPECTIVE_3D_VIEW                                                     = 1;
	/**
	 * Starts false because the field has no initializer.
	 */
	private boolean turnMapPerspectiveMode;

	/**
	 * Default NavigationView. Other views are Top2D and  Dashboard view.
	 */
	private int defaultNavView                                                            = PERSPECTIVE_3D_VIEW;



	/**
	 * Camera projection parameters in use.
	 */
	private CameraProjectionParameters cameraProjectionParameters;


    /**
     * Top 2D view.
     */
    public static final int TOP_2D_VIEW                                                   = 2;
    /**
     * Dashboard view.
     */
    public static final int DASHBOARD_VIEW                                                = 3;

    /**
     * List view.
     */
    public static final int                LIST_VIEW                                                 = 4;

    /**
     * One slot per camera projection mode, indexed directly by the CAMERA_PROJECTION_* byte values
     * 0 to 5. Every slot starts null. Slots are filled only by getDefaultCameraSetting or the two
     * setCameraProjectionParameters overloads.
     */
    private CameraProjectionParameters[] cameraProjectionParams                           = new CameraProjectionParameters[CAMERA_PROJECTION_MAX];

    private int prefetchSizeOverheadSigns                                                 = 5;

    /** Default wait time for indicating that ECM is in progress */
    private int                        showECMWaitTime                                      = SHOW_ECM_WAIT_TIME;
    /** Maximum distance for MJO consider as in view */
    private int                        maxMJOViewDist                                       = 200;

    /**
     * Private, so getInstance is the only way to reach the settings, and every caller shares one
     * object.
     */
    private Preferences()
    {
    }

    /**
     * Returns the single instance of the preferences.
     * @return the preferences instance
     */
    public static Preferences getInstance()
    {
        // Never null once the class has loaded, because the instance is created during static
        // initialization.
        return instance;
    }

    /**
     * Returns the aspect ration of the map.  This is the ration of height / width.
     * @return the aspect ration of the map.
     */
    public double getAspectRatio()
    {
        // A width of 0, which holds until setVectorMapWidth is called, returns 1 instead of a
        // division result of Infinity or NaN. A negative width is not caught.
        if ( vectorMapWidth == 0 )
            return 1;

        // The cast makes this a floating-point division. For example, height 320 and width 240
        // give 1.333, where integer division would give 1.
        return (double) vectorMapHeight/vectorMapWidth;
    }

    /**
     * Returns the audio mode of this Preferences class.
     * @return audio mode of this Preferences class. The valid values are:
     *   {@link #NAV_AUDIO_NONE}, {@link #NAV_AUDIO_STREET},
     *   {@link #NAV_AUDIO_VOICE}, {@link #NAV_AUDIO_TONE}
     */
    public short getAudioMode()
    {
        return audioMode;
    }
    /**
     * Returns auto turnmaps preference.
     * @return preference for retrieving turnmaps throughout the course of navigation.
     */
    public boolean getAutoTurnMaps()
    {
        return autoturnmaps;
    }

    /**
     * Gets the value used by BICNavigation for the GPS coefficient for low-pass
     * filtering.
     *
     * @return the amount that the current GPS reading effects the reported
     *         speed.
     */
    public double getAvgSpeedA()
    {
        // By the formula given at AVG_SPEED_A, the default of 0.97 with an average of 10 and a new
        // reading of 20 gives 0.03 * 20 + 0.97 * 10 = 10.3. One reading therefore moves the
        // average by only 3 percent of the gap.
        return avgSpeedA;
    }

    /**
     * Gets the value used by the BICNavigation as a threshold for using the GPS
     * low pass filter.
     *
     * @return the speed below which BICNavigation lowpasses the reported speed
     */
    public double getAvgSpeedThreshold()
    {
        return avgSpeedThreshold;
    }

    /**
     * Gets the speed above which BICNavigation updates the current match at a
     * minimum of every getAvgSpeedUpdateBelow() number of ms.
     *
     * @return the speed below which BICNavigation does *not* update the current
     *         match once per getAvgSpeedUpdateBelow() number of ms.
     */
    public int getAvgSpeedUpdateAbove()
    {
        return avgSpeedMinUpdateAbove;
    }

    /**
     * Gets the speed in km/h below which BICNavigation updates the current
     * match at a minimum of every getAvgSpeedUpdateBelow() number of ms.
     *
     * @return the speed below which BICNavigation does update the current match
     *         once per getAvgSpeedUpdateBelow() number of ms.
     */
    public int getAvgSpeedUpdateBelow()
    {
        return avgSpeedMinUpdateBelow;
    }

    /**
    * Get the bounding box buffer distance in degrees
    *
    * @return buffer in degrees
    */
   public double getBoundingBoxBuffer()
   {
       return boundingBoxBuffer;
   }

    /**
     * Getter for cameraHeight2D.
     * @return the cameraHeight2D
     */
    public int getCameraHeight2D()
    {
        return cameraHeight2D;
    }

    /**
     * Getter for cameraHeight3D.
     * @return the cameraHeight3D
     */
    public int getCameraHeight3D()
    {
        return cameraHeight3D;
    }

    /**
     * Returns the camera projection parameters in use.
     * @return the camera projection parameters in use.
     */
    public CameraProjectionParameters getCameraProjectionParameters()
    {
        return cameraProjectionParameters;
    }
    /**
     * Returns camera projection parameters for given camera projection mode.
     * @param cameraProjection {@link #CAMERA_PROJECTION_VECTOR_2D_STATIC}
     * @return camera projection parameters, or null if unknown cameraProjection type.
     */
    public CameraProjectionParameters getCameraProjectionParameters(
                                                                    byte cameraProjection)
    {
        // Negative bytes and anything from 6 up return null instead of throwing
        // ArrayIndexOutOfBoundsException. An in-range slot that was never filled also returns
        // null.
        if ((cameraProjection >= CAMERA_PROJECTION_VECTOR_3D_SLIDING) && (cameraProjection < CAMERA_PROJECTION_MAX)) {
            return cameraProjectionParams[cameraProjection];
        }
        return null;
    }
    /**
     * Returns default camera settings for given camera projection mode.
     * @param cameraProjectionType
     * @return default camera settings for given camera projection mode
     */
    public CameraProjectionParameters getDefaultCameraSetting(byte cameraProjectionType)
    {
        // Stays null when the type is out of range or when the CameraProjectionParameters
        // constructor throws IllegalArgumentException.
        CameraProjectionParameters cpParams = null;
        if ((cameraProjectionType >= CAMERA_PROJECTION_VECTOR_3D_SLIDING)
            && (cameraProjectionType < CAMERA_PROJECTION_MAX))
        {
            // Every mode in range has a case below, so this height of 0 is always replaced.
            int height = 0;
            switch (cameraProjectionType)
            {
                case CAMERA_PROJECTION_VECTOR_3D_SLIDING:
                case CAMERA_PROJECTION_VECTOR_3D_STATIC:
                case CAMERA_PROJECTION_ENHANCED_CONTENT_PORTRAIT:
                case CAMERA_PROJECTION_ENHANCED_CONTENT_LANDSCAPE:
                    // The 3D modes and both enhanced content modes share cameraHeight3D, 150 by
                    // default. The 2D modes use cameraHeight2D, 400 by default.
                    height = cameraHeight3D;
                    break;
                case CAMERA_PROJECTION_VECTOR_2D_SLIDING:
                case CAMERA_PROJECTION_VECTOR_2D_STATIC:
                    height = cameraHeight2D;
                    break;
            }
            // An IllegalArgumentException from the constructor is swallowed and cpParams stays
            // null. The caller then sees null, and the cached slot is left as it was.
            try {
                // View distance and field of view are the same for every mode; only the height
                // differs. The cast truncates slidingModeFov, so for example 45.9 would become 45.
                cpParams = new CameraProjectionParameters(height,
                                                          slidingModeMaxViewDist,
                                                          (int)slidingModeFov);
            }
            catch (IllegalArgumentException e) {
            }
            // Writes only into an empty slot, so an earlier value is never overwritten here. The
            // returned object is always the freshly built one, which can differ from what
            // getCameraProjectionParameters(byte) returns for the same type.
            if (cameraProjectionParams[cameraProjectionType] == null && cpParams != null) {
                cameraProjectionParams[cameraProjectionType] = cpParams;
            }
        }
        return cpParams;
    }
    /**
     * The speed in meters/second used as a default if no speed is available.
     *
     * @return the default speed in meters/second.
     */
    public double getDefaultManeuverSpeed()
    {
        return defaultManeuverSpeed;
    }

    /**
     * Returns the default navigation view.
     * @return the default navigation view.
     *
     */
    public int getDefaultView()
    {
        return defaultNavView;
    }

    public double getDestinationThreshold()
    {
        return destinationThreshold;
    }

    /**
     * Returns true if ellipsoidal error radii algorithm is being used. Else
     * false.
     *
     * @return use ellipsoidal error radii
     */
    public boolean getEllErrorEnable()
    {
        return ellErrorEnable;
    }

    /**
     * The amount of time between when BICNavigation stops receiving GPS updates
     * from the GPSClient, and the warning threshold time.
     *
     * @return the amount of time between GPS updates and when BICNavigation
     *         sends a warning message to the navigation UI.
     */
    public int getGpsWarnTime()
    {
        return gpsWarnTime;
    }
    /**
     * Get wait time for indicating that ECM request is in progress
     * @return Wait time in milliseconds.
     */
    public int getShowECMWaitTime()
    {
        return showECMWaitTime;
    }

    /**
     * Returns the number of valid measurements to look for in the incoming sequence
     * of measurements to build a heading from.
     *
     * @return
     */
    public int getHeadingDelay()
    {
        return headingDelay;
    }

    public double getHeadingMargin()
    {
        return headingMargin;
    }

    /**
     * Returns threshold speed (m/s) above which we can engage the heading
     * calculation process.
     *
     * @return
     */
    public double getHeadingSpeed()
    {
        return headingSpeed;
    }

    public double getHideDistanceThreshold()
    {
        return hideDistanceThreshold;
    }

    /**
     * Get the distance in meters between successive points in the history.
     *
     * @return The distance in meters between successive points in the history.
     */
    public int getHistorySeparation()
    {
        return historySeparation;
    }

    /**
     * This is the delay in prefetch maneuvers after a new turnmap tile is fetched in
     * 2D and 3D sliding mode.
     * @return
     */
    public int getInitialPrefetchDelay()
    {
        return initialPrefetchDelay;
    }

    /**
     * returns the instruction thresholds.
     */
    public Instruction[] getInstructions()
    {
        // Returns the stored array itself. Callers share it with this object and, by default, with
        // DEFAULT_INSTRUCTIONS.
        return instructions;
    }

    public double getL1DistanceThreshold()
    {
        return l1DistanceThreshold;
    }

    public int getL1HeadingMargin()
    {
        return l1HeadingMargin;
    }

    public double getL2DistanceThreshold()
    {
        return l2DistanceThreshold;
    }

    public int getL2HeadingMargin()
    {
        return l2HeadingMargin;
    }

    public double getL3DistanceThreshold()
    {
        return l3DistanceThreshold;
    }

    public int getL3HeadingMargin()
    {
        return l3HeadingMargin;
    }

    public double getL4DistanceThreshold()
    {
        return l4DistanceThreshold;
    }

    public int getL4HeadingMargin()
    {
        return l4HeadingMargin;
    }

    public double getL5DistanceThreshold()
    {
        return l5DistanceThreshold;
    }

    public int getL5HeadingMargin()
    {
        return l5HeadingMargin;
    }

    public double getL6DistanceThreshold()
    {
        return l6DistanceThreshold;
    }

    public double getL6HeadingMargin()
    {
        return l6HeadingMargin;
    }

    /**
     * Getter for maneuverArrowPxBefore
     * @return the maneuverArrowPxBefore
     */
    public int getManeuverArrowPxBefore()
    {
        return maneuverArrowPxBefore;
    }

    public double getMaxErrorRadius()
    {
        return maxErrorRadius;
    }

    /**
     * Returns maximum distance for MJO consider as in view
     * @return Max view distance
     */
    public int getMaxMJOViewDist()
    {
        return maxMJOViewDist;
    }

    /**
     * Maximum speed accepted in BicNavAlgo
     *
     * @return the maximum speed accepted by GPSMatch.
     */
    public double getMaxMatchSpeed()
    {
        return maxMatchSpeed;
    }

    /**
     * Function to get max recalculations of route for NavigationMonitor in
     * getMaxRecalcsTimeLimit() seconds.
     *
     * @return number of possible recalcs
     */
    public int getMaxRecalcsInTime()
    {
        return navMaxRecalcsInTime;
    }

    /**
     * Function to get max recalculations time limit of route for
     * NavigationMonitor. Period of time in seconds when no more than
     * getMaxRecalcsInTime() number of recalcs can be done.
     *
     * @return time interval in seconds
     */
    public int getMaxRecalcsTimeLimit()
    {
        return navMaxRecalcsTimeLimit;
    }

    /**
     * maximum progress along a street per second that we'll accept for the
     * matched position
     */
    public double getMaxTowardDistanceAnnounce()
    {
        return maxTowardDistanceAnnounce;
    }

    /**
     * Returns the minimum distance from a maneuver at which camera processing is started
     *
     * @return
     */
    public double getMinCameraInstructDistance()
    {
        return min_camera_instruct_distance;
    }

    /**
     * Function to get the min error radius that bic will accept for an initial
     * match. Errors less than this will be set to this number.
     *
     * @return the minimal gps error (m) algo will accept for an initial match.
     */
    public double getMinErrorRadius()
    {
        return minErrorRadius;
    }

    /**
     * Minimum distance between two consecutive prefetch requests for turnmaps in
     * 2D and 3D sliding mode.
     * @return
     */
    public double getMinPrefetch_distance()
    {
        return minPrefetchDistance;
    }

    public double getMinSpeedValidHeading()
    {
        return minSpeedValidHeading;
    }

    /**
     * Returns the minimum time for which bicnav algorithm works.
     *
     * @return
     */
    public int getMin_time()
    {
        return min_time;
    }

    /**
     * The minimum distance before the announcement of the traffic incident is made.
     * @return
     */
    public double getMinimumDistanceBeforeTrafficAnnouncement()
    {
        return minimumDistanceBeforeIncidentAnnouncement;
    }

    /**
     * The minimum length of congestion before the announcement is made.
     * @return
     */
    public double getMinimumLengthOfCongestionRequired()
    {
        return minimumCongestionLength;
    }

    /**
     * This is the minimum time left for a traffic update to be performed.
     *
     * @return the time in seconds.
     */
    public int getMinimumTimeLeftForTrafficUpdate()
    {
        return minimum_time_left_for_traffic_update;
    }

    /**
     * Returns if traffic is turned for navigation, alert, or none.
     * @return short corresponding to type of notification.
     */
    public short getNavTrafficFor()
    {
        return navTrafficFor;
    }

    /**
     * Returns the turn times used by the audio client to encode.
     * @return
     */
    public int[] getNavTurnTimes()
    {
        // Returns the stored array, not a copy.
        return navTurnTimes;
    }

    /**
     * Returns the turn commands used by the audio client to encode.
     * @return
     */
    public String[] getNavTurnTimesCommands()
    {
        return navTurnTimesCommands;
    }

    public int getNumHistoryPoints()
    {
        return numHistoryPoints;
    }

    /**
     * Number of consecutive points needed to satisfy valid heading.
     * @return
     */
    public int getNumPointsForValid()
    {
        return numPtsForValid;
    }
    /**
     * Number of prefetch turnmap tiles to request in Lowco3d mapViewController. i.e Online3D map.
     * @return
     */
    public int getNumPrefetchTilesLC()
    {
        return numPrefetchTilesLC;
    }
    /**
     * Number of prefetch turnmap tiles in case of t2dmapView controller and dashboard view.
     * @return
     */
    public int getNumPrefetchTilesSliding()
    {
        return numPrefetchTilesSliding;
    }
    /**
     * Returns the same field as getNumPointsForValid. Both names read the one value that
     * setNumPtsForValid writes.
     */
    public int getNumPtsForValid()
    {
        return numPtsForValid;
    }

    /**
     * Returns or ignore. Ignore every so many OR dots on an
     * OR line since at freeway speeds we can do just as well with using 1/N OR
     * points.
     *
     * @return
     */
    public int getOrIgnore()
    {
        return orIgnore;
    }

    /**
     * Returns the "close-to-a-highway" distance tolerance.
     *
     * @return
     */
    public int getOrToleranceDist()
    {
        return orToleranceDist;
    }

    public double getPedUncertainity()
    {
        return pedestrian_uncertainity ;
    }

    /**
     * The maximum number of (+/-) distance that the end of the matched part of
     * the polyline will be allowed to travel per update.
     *
     * @return the polylineWindow
     */
    public int getPolylineWindow()
    {
        return polylineWindow;
    }


    public int getPrefetchSizeOverheadSigns()
    {
        return prefetchSizeOverheadSigns;
    }

    /**
     * This is the amount of overhead "in prefetching" that controls the sliding prefetching.
     * @return
     */
    public double getPrefetchTolerance()
    {
        return prefetchTolerance;
    }
    /**
     * Returns a double even though the default comes from the int 100.
     */
    public double getPronunciationCacheSize()
    {
        return pronunciationCacheSize;
    }

    public double getSifterErrorRadius()
    {
    	return sifterErrorRadius;
    }

    /**
     * Returns user preference for say distance if possible/available
     *
     * @return
     */
    public boolean isSayDistance()
    {
        return sayDistance;
    }

    public int getSlidingModeMaxViewDist()
    {
        return slidingModeMaxViewDist;
    }

    /**
     * This is the delay in prefetch maneuvers after a new turnmap tile is fetched in
     * 2D and 3D sliding mode.
     * @return
     */
    public int getSlidingPrefetchDelay()
    {
        return slidingPrefetchDelay;
    }
    public boolean isSlidingVecMapMode()
    {
        return slidingVectorMap;
    }

    public double getStartThreshold()
    {
        return startThreshold;
    }

    /**
     * Returns the startup min matches to be used by BicNavigation.
     * @return the startup min matches to be used by BicNavigation.
     */
    public int getStartupMinMatches()
    {
        return startupMinMatches;
    }

    /**
     * This is the delay in traffic notification after the previous one.
     * @return
     */
    public int getTrafficNotifyDelay()
    {
        return traffic_notify_delay;
    }

    /**
     * The initial delay at which the traffic notification is received.
     *
     * @return
     */
    public int getTrafficNotifyInitialDelay()
    {
        return traffic_notify_initial_delay;
    }

    /**
     * Number of traffic notification retries.
     * @return
     */
    public int getTrafficNotifyRetries()
    {
        return traffic_notify_retries;
    }

    public double getTurnBuffer()
    {
        return turnBuffer;
    }

    public TurnMapConfig getTurnMapConfig()
    {
        return turnMapConfig;
    }

    public boolean getTurnMapPrefetchSliding()
    {
        return turnMapPrefetchInSliding;
    }

    public boolean getTurnMaps()
    {
        return turnmaps;
    }

    /**
     * Returns the heading threshold used by auto detect.
     *
     * @return the heading threshold
     */

    public double getTurnThreshold()
    {
        return turnThreshold;
    }

    /**
     * Returns the Update distance.
     * @return
     */
    public double getUpdateDistance()
    {
        return updateDistance;
    }

    public double getVecmap_scale()
    {
        return vecmap_scale;
    }

    /**
     * Getter for vectorMapHeight.
     * @return the vectorMapHeight
     */
    public int getVectorMapHeight()
    {
        return vectorMapHeight;
    }

    /**
     * Getter for vectorMapWidth.
     * @return the vectorMapWidth
     */
    public int getVectorMapWidth()
    {
        return vectorMapWidth;
    }

    public int getVoiceCacheSize()
    {
        return voiceCacheSize;
    }

    public int getWwIgnore()
    {
        return wwIgnore;
    }
    /**
     * Number of maneuvers form the current maneuver' tile to prefetch in Dashboard view.
     * @return
     */
    public int get_num_prefetch_turnmap_maneuvers_dashboard_view()
    {
        return num_prefetch_turnmap_maneuvers_dashboard_view;
    }
    /**
     * Number of maneuvers form the current maneuver' tile to prefetch in 2D3D sliding mode, the two mapView controllers- T2D and Lowco3D
     * @return
     */
    public int get_num_prefetch_turnmap_maneuvers_sliding_mode()
    {
        return num_prefetch_turnmap_maneuvers_sliding_mode;
    }
    
    public int getmaxTileCache()
    {
        return max_tile_cache;
    }
    
    public int getmaxZclip()
    {
        return max_z_clip;
    }
    
    public int getminZclip()
    {
        return min_z_clip;
    }
    
    public int getnavQueryMaxViewDist()
    {
        return navQueryMaxViewDist;
    }

    public int getnavQueryNumTiles()
    {
        return navQueryNumTiles;
    }

    public int getrouteMapPasses()
    {
        return routeMapPasses;
    }
    public int getrouteMapTz()
    {
        return routeMapTz;
    }
    public double getslidingModeFov() {
        return slidingModeFov;
    }
    /**
     * @return if 3d perspective top view is turned on.
     */
    public boolean is3DPerspective()
    {
        // Only PERSPECTIVE_3D_VIEW gives true. TOP_2D_VIEW, DASHBOARD_VIEW, LIST_VIEW and any
        // unknown value give false.
        return defaultNavView == PERSPECTIVE_3D_VIEW ? true : false;
    }

    /**
     * @return true if announcements are enabled
     */
    public boolean isAnnouncing()
    {
        return announcing;
    }

    public boolean isAnnouncingManInstruct()
    {
        return announcingManInstruct;
    }

    public boolean isAnnouncingManPrep()
    {
        return announcingManPrep;
    }
    public boolean isAnnouncingPrep()
    {
        return announcingPrep;
    }

    /**
     * Determines whether or not headings will be calculated using the new
     * PreMatch algorithm. When set to true, the heading in the MapQuery is
     * ignored.
     *
     * @return
     */
    public boolean isCalcHeading()
    {
        return calcHeading;
    }

    /**
     * Returns if dashboardView is turned on.
     * @return true if the default view is the dashboard view
     */
    public boolean isDashboardView()
    {
        return defaultNavView == DASHBOARD_VIEW ? true : false;
    }
    /**
     * Returns if maneuvers 'turn Left now' or 'turn Right now' should be speak
     *
     * @return true if doing so
     */

    public boolean isDisplayTurnNow()
    {
        return displayTurnNow;
    }
    /**
     * Determines whether or not maneuver MJO/Camera clips needed to be sent if speed/direction is not good enough.
     * @return
     */
    public boolean isFilterGPSFix()
    {
        return filterGPSFix;
    }

    /**
     * Returns if the short interpolation is needed.
     *
     * @return
     */
    public boolean isHeadingInterpolated()
    {
        return isHeadingInterpolated;
    }
    /**
     * @return true if screen orientation is landscape else false
     */
    public boolean isLandscapeMode()
    {
        // Both screen fields start at 0, so this is false until setScreenDimensions succeeds. A
        // square screen also gives false.
        return (screenWidth > 0 && screenWidth > 0) ? screenWidth > screenHeight : false;
    }

    public boolean isMetric()
    {
        return metric;
    }

    /**
     * If NAV_VECMAP is true navpreferences will not save any vecmap data, and
     * will instead pass it off to VecMap.
     */
    public boolean isNAV_VECMAP()
    {
        return NAV_VECMAP;
    }

  	/**
  	 * Returns the value of pedestrian navigation.
  	 *
  	 * @return if pedestrian navigation is enabled.
  	 */

 	public boolean isPedestrianNavigation()
  	{
  		return pedestrianNavigation;
  	}
    /**
     * Returns if a street audio is needed
     *
     * @return true if this flag is set to NAV_AUDIO_STREET.
     */
    public boolean isStreetAudioNeeded()
    {
        // True only for NAV_AUDIO_STREET. NONE, VOICE, TONE and any other value give false.
        return audioMode == NAV_AUDIO_STREET ? true : false;
    }

    public boolean isTurnMapPerspective()
    {
        return turnMapPerspectiveMode;
    }

    public boolean isUSE_SPEED_CAMERAS()
    {
        return USE_SPEED_CAMERAS;
    }

    public boolean isUSE_TRAFFIC_POLLING()
    {
        return USE_TRAFFIC_POLLING;
    }

    public boolean isUse_fetch_corridor()
    {
        return use_fetch_corridor;
    }
    public void setAnnouncing(boolean announcing)
    {
        this.announcing = announcing;
    }

    public void setAnnouncingManInstruct(boolean announcingManInstruct)
    {
        this.announcingManInstruct = announcingManInstruct;
    }

    public void setAnnouncingManPrep(boolean announcingManPrep)
    {
        this.announcingManPrep = announcingManPrep;
    }

    public void setAnnouncingPrep(boolean announcingPrep)
    {
        this.announcingPrep = announcingPrep;
    }

    /**
     * Sets the audio mode of this Preferences class
     *
     * @param audioMode
     */
    public void setAudioMode(short audioMode)
    {
        this.audioMode = audioMode;
    }

    /**
     * Sets the value used by BICNavigation for the GPS coefficient for
     * low-pass filtering.
     *
     * @param avgSpeedA
     */
    public void setAvgSpeedA(double avgSpeedA)
    {
        this.avgSpeedA = avgSpeedA;
    }

    /**
     * Sets the speed above which BICNavigation updates the current match at a
     * minimum of every getAvgSpeedUpdateBelow() number of ms.
     *
     * @param avgSpeedMinUpdateAbove minimum number of ms between updates for speeds above the threshold
     */
    public void setAvgSpeedMinUpdateAbove(int avgSpeedMinUpdateAbove)
    {
        this.avgSpeedMinUpdateAbove = avgSpeedMinUpdateAbove;
    }

    /**
     * Sets the speed below which BICNavigation updates the current match once
     * per avgSpeedMinUpdateBelow number of ms.
     *
     * @param avgSpeedMinUpdateBelow minimum number of ms between updates for speeds below the threshold
     */
    public void setAvgSpeedMinUpdateBelow(int avgSpeedMinUpdateBelow)
    {
        this.avgSpeedMinUpdateBelow = avgSpeedMinUpdateBelow;
    }

    /**
     * Sets the speed in km/h above which BICNavigation lowpasses the current
     * speed data.
     *
     * @param avgSpeedThreshold the speed above which BICNavigation lowpasses the current speed data in km/h.
     */
    public void setAvgSpeedThreshold(double avgSpeedThreshold)
    {
        this.avgSpeedThreshold = avgSpeedThreshold;
    }

    /**
    * Set the bounding box buffer distance in degrees
    *
    * @param boundingBoxBuffer
    */
   public void setBoundingBoxBuffer(double boundingBoxBuffer)
   {
       this.boundingBoxBuffer = boundingBoxBuffer;
   }

    /**
     * See {@link #isCalcHeading()}
     *
     * @param calcHeading
     */
    public void setCalcHeading(boolean calcHeading)
    {
        this.calcHeading = calcHeading;
    }

    /**
     * Setter for cameraHeight2D.
     * @param cameraHeight2D the cameraHeight2D to set
     */
    public void setCameraHeight2D(int cameraHeight2D)
    {
        this.cameraHeight2D = cameraHeight2D;
    }

    /**
     * Setter for cameraHeight3D.
     * @param cameraHeight3D the cameraHeight3D to set
     */
    public void setCameraHeight3D(int cameraHeight3D)
    {
        this.cameraHeight3D = cameraHeight3D;
    }


    public void setCameraProjectionParameters(byte cameraProjectionType,CameraProjectionParameters cameraProjectionParameters) {
    	// Out-of-range types are ignored without error. A null argument clears the slot.
    	if((cameraProjectionType >= CAMERA_PROJECTION_VECTOR_3D_SLIDING) && (cameraProjectionType < CAMERA_PROJECTION_MAX))
        {
    		cameraProjectionParams[cameraProjectionType] = cameraProjectionParameters;
        }
    }


    /**
     * Sets the camera projection parameters.
     * @param cameraProjectionParameters the cameraProjectionParameters to set
     */
    public void setCameraProjectionParameters(CameraProjectionParameters cameraProjectionParameters)
    {
        // This overload also fills the ENHANCED_CONTENT_PORTRAIT slot with the same object.
        // getCameraProjectionParameters() and
        // getCameraProjectionParameters(CAMERA_PROJECTION_ENHANCED_CONTENT_PORTRAIT) then return
        // it until either is set again.
        this.cameraProjectionParameters = cameraProjectionParameters;
        // A later call to the byte overload for the portrait type replaces only this slot, not
        // cameraProjectionParameters.
        cameraProjectionParams[CAMERA_PROJECTION_ENHANCED_CONTENT_PORTRAIT] = cameraProjectionParameters;
    }


    /**
     * The speed in meters/second that is used whenever we set the speed as the
     * new maneuver speed.
     *
     * @param speed
     */
    public void setDefaultManeuverSpeed(double speed)
    {
        defaultManeuverSpeed = speed;
    }

    /**
     * Sets the default navigation view  which can be three-dimensional view, dashboard, or  2D view.
     * @param  defaultNavView default navigation view which can be three-dimensional view, dashboard, or 2D view.
     *
     */
    public void setDefaultView(int defaultNavView)
    {
        // Any int is accepted. A value other than the view constants makes both is3DPerspective
        // and isDashboardView return false.
        this.defaultNavView = defaultNavView;
    }

    /**
     * See {@link #getDestinationThreshold()}
     * @param destinationThreshold
     */
    public void setDestinationThreshold(double destinationThreshold)
    {
        this.destinationThreshold = destinationThreshold;
    }

    /**
     * Sets user preference for say now if possible/available
     *
     * @param dislayNow
     */
    public void setDisplayTurnNow(boolean dislayNow)
    {
        this.displayTurnNow = dislayNow;
    }

    /**
     * Sets usage of ellipsoidal error radii algorithm.
     *
     * @param enable setting to use ellipsoidal error radii
     */
    public void setEllErrorEnable(boolean enable)
    {
        this.ellErrorEnable = enable;
    }

    /**
     * Determines whether or not maneuver MJO/Camera clips needed to be sent if speed/direction is not good enough.
     * @param filterGPSFix
     */
    public void setFilterGPSFix(boolean filterGPSFix)
    {
        this.filterGPSFix = filterGPSFix;
    }

    /**
     * Set the amount of time between when BICNavigation stops receiving GPS
     * updates from the GPSClient, and the warning threshold time.
     *
     * @param gpsWarnTime
     */
    public void setGpsWarnTime(int gpsWarnTime)
    {
        this.gpsWarnTime = gpsWarnTime;
    }

    /**
     * See {@link #getHeadingDelay()}
     * @param headingDelay
     */
    public void setHeadingDelay(int headingDelay)
    {
        this.headingDelay = headingDelay;
    }

    /**
     * Set the maximum difference between the direction of travel and the direction of
     * a street segment for that segment to be usable as a match.  A value of 55 would
     * allow up to a 55 deg disparity between the heading of travel and street segment.
     *
     * @param headingMargin The maximum difference between the direction of travel and the direction of
     * a street segment for that segment to be usable as a match in degrees.
     */
    public void setHeadingMargin(double headingMargin)
    {
        this.headingMargin = headingMargin;
    }

    /**
     * See {@link #getHeadingSpeed()}
     * @param headingSpeed
     */
    public void setHeadingSpeed(double headingSpeed)
    {
        this.headingSpeed = headingSpeed;
    }

    public void setHideDistanceThreshold(double hideDistanceThreshold)
    {
        this.hideDistanceThreshold = hideDistanceThreshold;
    }

    /**
     * Set the distance in meters between successive points in the history.
     *
     * @param historySeparation
     *            The distance in meters between successive points in the
     *            history.
     */
    public void setHistorySeparation(int historySeparation)
    {
        this.historySeparation = historySeparation;
    }

    /**
     * See {@link #getInitialPrefetchDelay()}
     * @param initialPrefetchDelay
     */
    public void setInitialPrefetchDelay(int initialPrefetchDelay)
    {
        this.initialPrefetchDelay = initialPrefetchDelay;
    }

    /**
     * sets the instruction thresholds
     * @param instructions
     */
    public void setInstructions(Instruction[] instructions)
    {
        // Keeps the caller's array reference, so later changes the caller makes to that array show
        // through getInstructions. A null argument is stored as is.
        this.instructions = instructions;
    }

    public void setL1DistanceThreshold(double l1DistanceThreshold)
    {
        this.l1DistanceThreshold = l1DistanceThreshold;
    }

    public void setL1HeadingMargin(int l1HeadingMargin)
    {
        this.l1HeadingMargin = l1HeadingMargin;
    }

    public void setL2DistanceThreshold(double l2DistanceThreshold)
    {
        this.l2DistanceThreshold = l2DistanceThreshold;
    }

    public void setL2HeadingMargin(int l2HeadingMargin)
    {
        this.l2HeadingMargin = l2HeadingMargin;
    }

    public void setL3DistanceThreshold(double l3DistanceThreshold)
    {
        this.l3DistanceThreshold = l3DistanceThreshold;
    }

    public void setL3HeadingMargin(int l3HeadingMargin)
    {
        this.l3HeadingMargin = l3HeadingMargin;
    }

    public void setL4DistanceThreshold(double l4DistanceThreshold)
    {
        this.l4DistanceThreshold = l4DistanceThreshold;
    }

    public void setL4HeadingMargin(int l4HeadingMargin)
    {
        this.l4HeadingMargin = l4HeadingMargin;
    }

    public void setL5DistanceThreshold(double l5DistanceThreshold)
    {
        this.l5DistanceThreshold = l5DistanceThreshold;
    }

    public void setL5HeadingMargin(int l5HeadingMargin)
    {
        this.l5HeadingMargin = l5HeadingMargin;
    }

    public void setL6DistanceThreshold(double l6DistanceThreshold)
    {
        this.l6DistanceThreshold = l6DistanceThreshold;
    }

    public void setL6HeadingMargin(double l6HeadingMargin)
    {
        this.l6HeadingMargin = l6HeadingMargin;
    }

    /**
     * Setter for maneuverArrowPxBefore
     * @param maneuverArrowPxBefore the maneuverArrowPxBefore to set
     */
    public void setManeuverArrowPxBefore(int maneuverArrowPxBefore)
    {
        this.maneuverArrowPxBefore = maneuverArrowPxBefore;
    }

    /**
     * See {@link #getMaxErrorRadius()}
     * @param maxErrorRadius
     */
    public void setMaxErrorRadius(double maxErrorRadius)
    {
        this.maxErrorRadius = maxErrorRadius;
    }

    /**
     * Sets maximum distance for MJO consider as in view
     * @param maxMJOViewDist  Max view distance
     */
    public void setMaxMJOViewDist(int maxMJOViewDist)
    {
        this.maxMJOViewDist = maxMJOViewDist;
    }

    /**
     * Maximum speed accepted in BicNavAlgo
     *
     * @param speed
     *            maximum speed to accept in m/s.
     */
    public void setMaxMatchSpeed(double speed)
    {
        this.maxMatchSpeed = speed;
    }

    /**
     * maximum progress along a street per second that we'll accept for the
     * matched position
     */
    public void setMaxTowardDistanceAnnounce(double maxTowardDistanceAnnounce)
    {
        this.maxTowardDistanceAnnounce = maxTowardDistanceAnnounce;
    }

    /**
     * Sets the measurement system setting
     *
     * @param bMetric if true, then metrics is used else english.
     */
    public void setMetric(boolean bMetric)
    {
        metric = bMetric;
    }
    /**
     * Set the minimum distance from a maneuver at which camera processing is started
     * @param min_camera_instruct_distance
     */
    public void setMinCameraInstructDistance(
                                                double min_camera_instruct_distance)
    {
        this.min_camera_instruct_distance = min_camera_instruct_distance;
    }

    /**
     * Set the min error radius that bic will accept for an initial match.
     * Errors less than this will be set to this number.
     *
     * @param minErrorRadius
     */
    public void setMinErrorRadius(double minErrorRadius)
    {
        this.minErrorRadius = minErrorRadius;
    }

    /**
     * Sets the turn maneuvers prefetch distance in 2d3d sliding mode.
     * @param minPrefetchDistance
     */
    public void setMinPrefetch_distance(double minPrefetchDistance)
    {
        this.minPrefetchDistance = minPrefetchDistance;
    }

    /**
     *  Sets the speed above which gps heading data is valid.
     * @param minSpeedValidHeading
     */
    public void setMinSpeedValidHeading(double minSpeedValidHeading)
    {
        this.minSpeedValidHeading = minSpeedValidHeading;
    }

    /**
     * Sets the minimum time for which the bicnav algorithm works.
     *
     * @param min_time
     */
    public void setMin_time(int min_time)
    {
        this.min_time = min_time;
    }

    /**
     * Sets the NAV_VECMAP flag.
     */
    public void setNAV_VECMAP(boolean nav_vecmap)
    {
        NAV_VECMAP = nav_vecmap;
    }

    /**
     * Sets the navTrafficFor flag to different values indicating different behavior.
     *
     * @param navTrafficFor The valid values are {{@link #NAV_TRAFFIC_FOR_ALERT_ONLY},
     *                       {@link #NAV_TRAFFIC_FOR_NAVIGATION} and {@link #NAV_TRAFFIC_NONE}
     */
    public void setNavTrafficFor(short navTrafficFor)
    {
        // Stores any short. Nothing here checks it against the three NAV_TRAFFIC_* values.
        this.navTrafficFor = navTrafficFor;
    }

    /**
     * Set the turn times used by the audio client to encode.
     * @param new_turnTimes
     */
    public void setNavTurnTimes(int[] new_turnTimes)
    {
        // Stores the reference without copying it and without checking its length or for null.
        navTurnTimes = new_turnTimes;
    }

    /**
     * Set the turn commands used by the audio client to encode.
     * @param new_TurnTimesCommands
     */
    public void setNavTurnTimesCommands(String[] new_TurnTimesCommands)
    {
        navTurnTimesCommands = new_TurnTimesCommands;
    }

    public void setNumHistoryPoints(int numHistoryPoints)
    {
        this.numHistoryPoints = numHistoryPoints;
    }

    /**
     * Sets the number of prefetch turnmap tiles to request in Lowco3d mapViewController. i.e Online3D map.
     * @param numPrefetchTilesLC
     */
    public void setNumPrefetchTilesLC(int numPrefetchTilesLC)
    {
        this.numPrefetchTilesLC = numPrefetchTilesLC;
    }

    /**
     * Sets the number of prefetch tiles in case of t2dmapView controller.
     * @param numPrefetchTilesSliding
     */
    public void setNumPrefetchTilesSliding(int numPrefetchTilesSliding)
    {
        this.numPrefetchTilesSliding = numPrefetchTilesSliding;
    }

    public void setNumPtsForValid(int numPtsForValid)
    {
        this.numPtsForValid = numPtsForValid;
    }

    /**
     * Or ignore. Ignore every so many OR dots on an OR line
     * since at freeway speeds we can do just as well with using 1/N OR points.
     *
     * @param orIgnore
     */
    public void setOrIgnore(int orIgnore)
    {
        this.orIgnore = orIgnore;
    }

    /**
     * Sets distance (m) we will use to check if a point is to close to a secondary road for
     * "close-to-a-highway" test.
     *
     * @param orToleranceDist
     */
    public void setOrToleranceDist(int orToleranceDist)
    {
        this.orToleranceDist = orToleranceDist;
    }

    public void setPedUncertainity(double pedestrian_uncertainity)
    {
    	this.pedestrian_uncertainity = pedestrian_uncertainity;
    }

    /**
     * Sets the pedestrian navigation flag.
     *
     * @param PedestrianNavEnabled
     */
    public void setPedestrianNavigation(boolean PedestrianNavEnabled)
    {
 		this.pedestrianNavigation = PedestrianNavEnabled;
    }

    /**
     * Changing this may cause matching and display issues.
     *
     * @param polylineWindow the polylineWindow to set
     */
    public void setPolylineWindow(int polylineWindow)
    {
        this.polylineWindow = polylineWindow;
    }

    /**
     * Sets the prefetch size for overhead signs.
     * @param prefetchSizeOverheadSigns
     */
    public void setPrefetchSizeOverheadSigns(int prefetchSizeOverheadSigns)
    {
        this.prefetchSizeOverheadSigns = prefetchSizeOverheadSigns;
    }

    public void setPrefetchTolerance(double prefetchTolerance)
    {
        this.prefetchTolerance = prefetchTolerance;
    }

    public void setPronunciationCacheSize(double pronunciationCacheSize)
    {
        this.pronunciationCacheSize = pronunciationCacheSize;
    }


    /**
     * Sets user for say distance if possible/available
     *
     * @param sayDistance
     */
    public void setSayDistance(boolean sayDistance)
    {
        this.sayDistance = sayDistance;
    }

    /**
     * Sets the screen dimensions.
     *
     * @param width Screen width.
     * @param height Screen height.
     */
    public void setScreenDimensions(int width, int height)
    {
        // A rejected call logs the error and throws before either field is assigned, so the
        // previous dimensions stay in place.
        if (width <= 0 || width <= 0) {
            String error = "Wrong screen dimensions set. ScreenWidth=" + width + " ScreenHeight=" + height;
            Logger.navError(error);
            throw new IllegalArgumentException(error);
        }

        Logger.navInfo("Screen dimensions updated. width=" + width + " height=" + height);

        // Width and height are stored together here, and isLandscapeMode reads both.
        this.screenWidth = width;
        this.screenHeight = height;
    }
    public void setShowECMWaitTime(int showECMWait)
    {
        // Negative wait times are clamped to 0. The default is 15000.
        showECMWaitTime = Math.max(0, showECMWait);
    }

    public void setSifterErrorRadius(double sifterErrorRadius)
    {
    	this.sifterErrorRadius = sifterErrorRadius;
    }
    public void setSlidingModeMaxViewDist(int slidingModeMaxViewDist)
    {
        this.slidingModeMaxViewDist = slidingModeMaxViewDist;
    }

    /**
     * See {@link #getSlidingPrefetchDelay()}
     * @param slidingPrefetchDelay
     */
    public void setSlidingPrefetchDelay(int slidingPrefetchDelay)
    {
        this.slidingPrefetchDelay = slidingPrefetchDelay;
    }

     /**
     * Sets the value of Vector Map Sliding.
     */
    public void setSlidingVecMapMode(boolean slidingVectorMap)
    {
        this.slidingVectorMap = slidingVectorMap;
    }

    public void setStartThreshold(double startThreshold)
    {
        this.startThreshold = startThreshold;
    }

	/**
	 * Sets the startup min matches to be used by BicNavigation.
	 *
	 * @param startupMinMatches
	 *            startup min matches to be used by BicNavigation.
	 */
	public void setStartupMinMatches(int startupMinMatches)
	{
		this.startupMinMatches = startupMinMatches;
	}

    /**
     * Set the delay between the previous traffic notification and this one.
     * @param traffic_notify_delay
     */
    public void setTrafficNotifyDelay(int traffic_notify_delay)
    {
        this.traffic_notify_delay = traffic_notify_delay;
    }

    /**
     * Sets the number of traffic notification retries.
     * @param traffic_notify_retries
     */
    public void setTrafficNotifyRetries(int traffic_notify_retries)
    {
        this.traffic_notify_retries = traffic_notify_retries;
    }

    public void setTurnBuffer(double turnBuffer)
    {
        this.turnBuffer = turnBuffer;
    }

    public void setTurnMapConfig(TurnMapConfig config)
    {
        turnMapConfig = config;
    }

    /**
     * See {@link #isTurnMapPerspective()}
     * @param isPerspective
     */
    public void setTurnMapPerspective(boolean isPerspective)
    {
        this.turnMapPerspectiveMode = isPerspective;
    }

    /**
     * Whether turn maps should be prefetched while on slide mode or not.
     * @param turnMapPrefetchInSliding
     */
    public void setTurnMapPrefetchSliding(boolean turnMapPrefetchInSliding)
    {
        this.turnMapPrefetchInSliding = turnMapPrefetchInSliding;
    }
    public void setTurnThreshold(double turnThreshold)
    {
        this.turnThreshold = turnThreshold;
    }

    /**
     * sets the flag to enable/disable the speed camera feature
     * @param cameras_enabled
     */
    public void setUSE_SPEED_CAMERAS(boolean cameras_enabled)
    {
        this.USE_SPEED_CAMERAS = cameras_enabled;
    }

    /**
     * sets the flag to enable/disable traffic polling.
     * @param value
     */
    public void setUSE_TRAFFIC_POLLING(boolean value)
    {
        this.USE_TRAFFIC_POLLING = value;
    }

    /**
     * Set the Update distance.
     * @param updateDistance
     */
    public void setUpdateDistance(double updateDistance)
    {
        this.updateDistance = updateDistance;
    }

    /**
     * sets the flag to enable/disable usage of fetch corridor
     * @param use_fetch_corridor
     */
    public void setUse_fetch_corridor(boolean use_fetch_corridor)
    {
        this.use_fetch_corridor = use_fetch_corridor;
    }

    public void setVecmap_scale(double vecmap_scale)
    {
        this.vecmap_scale = vecmap_scale;
    }

    /**
     * Sets the height for small map.
     * @param vectorMapHeight the vectorMapHeight to set
     */
    public void setVectorMapHeight(int vectorMapHeight)
    {
        this.vectorMapHeight = vectorMapHeight;
    }

    /**
     * Sets the width for small map.
     * @param vectorMapWidth the vectorMapWidth to set
     */
    public void setVectorMapWidth(int vectorMapWidth)
    {
        this.vectorMapWidth = vectorMapWidth;
    }

    /**
     * How much history should be kept for Pronuncation caching.
     *
     * @param voiceCacheSize
     */
    public void setVoiceCacheSize(int voiceCacheSize)
    {
        this.voiceCacheSize = voiceCacheSize;
    }

    public void setWwIgnore(int wwIgnore)
    {
        this.wwIgnore = wwIgnore;
    }
    /**
     * Sets number of maneuvers form the current maneuver' tile to prefetch in Dashboard view.
     * @param num_prefetch_turnmap_maneuvers_dashboard_view
     */
    public void set_num_prefetch_turnmap_maneuvers_dashboard_view(
                                                                  int num_prefetch_turnmap_maneuvers_dashboard_view)
    {
        this.num_prefetch_turnmap_maneuvers_dashboard_view = num_prefetch_turnmap_maneuvers_dashboard_view;
    }
    /**
     * Sets number of maneuvers form the current maneuver' tile to prefetch in 2D3D sliding mode, the two mapView controllers- T2D and Lowco3D
     * @param num_prefetch_turnmap_maneuvers_sliding_mode
     */
    public void set_num_prefetch_turnmap_maneuvers_sliding_mode(
                                                                int num_prefetch_turnmap_maneuvers_sliding_mode)
    {
        this.num_prefetch_turnmap_maneuvers_sliding_mode = num_prefetch_turnmap_maneuvers_sliding_mode;
    }
    public void setmaxTileCache(int max_tile_cache)
    {
        this.max_tile_cache = max_tile_cache;
    }
    
    public void setmaxZclip(int max_z_clip)
    {
        this.max_z_clip = max_z_clip;
    }
    
    public void setminZclip(int min_z_clip)
    {
        this.min_z_clip = min_z_clip;
    }

    public void setnavQueryMaxViewDist(int navQueryMaxViewDist)
    {
        this.navQueryMaxViewDist = navQueryMaxViewDist;
    }

    public void setnavQueryNumTiles(int navQueryNumTiles)
    {
        this.navQueryNumTiles = navQueryNumTiles;
    }

    public void setrouteMapPasses(int routeMapPasses)
    {
        this.routeMapPasses = routeMapPasses;
    }
    public void setrouteMapTz(int routeMapTz)
    {
        this.routeMapTz = routeMapTz;
    }
    /**
     * Takes an int, so a field of view stored through this setter is always a whole number even
     * though the field is a double.
     */
    public void setslidingModeFov(int fov) {
        this.slidingModeFov = fov;
    }

}
