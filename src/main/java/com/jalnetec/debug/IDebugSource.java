package com.jalnetec.debug;

/**
 * Defines the sources of debugging information for the SDK.
 */
public interface IDebugSource
{
    //  NOTE: The values are set to powers of two so that they
    //  can be used as part of a bitmap when filtering debug output.  To add a 
    //  new source, continue the current numbering scheme starting with the 
    //  next consecutive power of two and define the new source's value as 
    //  that power of two.  To find the next power of two, start with the
    //  prior (immediately previous) power of two and multiply by 2.
    
	/**
	 * Lowest possible value for any source.
	 * Do NOT use this as a valid value for initializing information. The purpose
	 * of this source is to allow objects to essentially clear their debugging.
	 */
	public static final long DEBUG_SOURCE_NONE = 0x0000L;
	/**
	 * Highest possible value for a source.
	 * Using this as an initializer ensures that all debugging information is
	 * accepted.
	 */
	public static final long DEBUG_SOURCE_ALL = 0xFFFFFFFFFFFFFFFFL;
	
	/**
	 * The source is related to the Geocoder.
	 */
	public static final long DEBUG_SOURCE_GEOCODE = 0x1L;
	/**
	 * The source is related to the Local Search.
	 */
	public static final long DEBUG_SOURCE_LOCAL_SEARCH = 0x2L;	
	/**
	 * The source is related to the Fuel Search.
	 */
	public static final long DEBUG_SOURCE_FUEL_SEARCH = 0x4L;
	/**
     * The source is related to the Venue Search.
     */
    public static final long DEBUG_SOURCE_VENUE_SEARCH = 0x80L;  	
	/**
	 * The source is related to the WeatherSearch.
	 */
	public static final long DEBUG_SOURCE_WEATHER_SEARCH = 0x8L;
	/**
     * The source is related to the MovieSearch.
     */
    public static final long DEBUG_SOURCE_MOVIE_SEARCH = 0x10L;
    /**
     * The source is related to the EventSearch.
     */
    public static final long DEBUG_SOURCE_EVENT_SEARCH = 0x20L;  
    /**
     * The source is related to the TheaterSearch.
     */
    public static final long DEBUG_SOURCE_THEATER_SEARCH = 0x40L;
    /**
	 * The source is related to the Map package common code.
	 */
	public static final long DEBUG_SOURCE_MAP = 0x100L;
	/**
	 * The source is related to the Traffic package common code.
	 */
	public static final long DEBUG_SOURCE_TRAFFIC = 0x200L;
	/**
	 * The source is related to the Navigation package common code.
	 */
	public static final long DEBUG_SOURCE_NAVIGATION = 0x400L;
	/**
	 * The source is related to the Announcement package common code.
	 */
	public static final long DEBUG_SOURCE_ANNOUNCEMENT = 0x800L;
	/**
     * The source is related to the Vector Tiles package common code.
     */
    public static final long DEBUG_SOURCE_VECTOR_TILES = 0x1000L;  
	/**
	 * The source is related to the DS package common code.
	 */
	public static final long DEBUG_SOURCE_DS = 0x2000000L;	
	/**
	 * The source is related to the Place Messaging package common code.
	 */
	public static final long DEBUG_SOURCE_PLACE_MESSAGE = 0x2000L;
    /**
     * The source is related to the Map Tile package common code.
     */
    public static final long DEBUG_SOURCE_MAPTILE = 0x10000000L;
    /**
	 * Paid Search debug source.
	 */
	public static final long DEBUG_SOURCE_PAID_SEARCH = 0x20000L;	
	/**
	 * Request level debug.
	 */
	public static final long DEBUG_SOURCE_REQUEST = 1152921504606846976L;
	/**
	 * The source is related to the Settings package common code.
	 */
	public static final long DEBUG_SOURCE_SETTINGS = 134217728L;
	/**
	 * The source is related to the UI package common code.
	 */
	public static final long DEBUG_SOURCE_UI = 0x40000L;
	/**
     * The source is related to the QALogger package common code.
     */
    public static final long DEBUG_SOURCE_QALOGGER = 0x100000L;
	/**
	 * The source is related to the Audio package common code.
	 */
	public static final long DEBUG_SOURCE_AUDIO = 9007199254740992L; 	
	/**
    * The source is related to the Application level functionality.
    */
    public static final long DEBUG_SOURCE_APPLICATION = 0x80000L;
	
	
	/**
     * The source is related to the Meta data source package common code.
     */
    public static final long DEBUG_SOURCE_METADATASOURCE = 68719476736L;
    
    /**
     * The source is related to the EnhancedDataManager package common code.
     */
    public static final long DEBUG_SOURCE_ENHANCED_DATA_MANAGER = 274877906944L;  
    
    /**
     * The source is related to the CellID common code.
     */
    public static final long DEBUG_SOURCE_CELLID = 0x800000000L;   
	
	/**
	 * The source is related to
	 * com.jalnetec.util.fileset.FilesetStore class.
	 */
	public static final long DEBUG_SOURCE_FILESET = 0x4000L;  
	/**
    * The source is related to the Sync package common code.
    */
    public static final long DEBUG_SOURCE_SYNC = 65536L;
    /**
     * The source is related to the Traffic Protocol package common code.
     */
    public static final long DEBUG_SOURCE_TPS = 4611686018427387904L;
    /**
     * The source is related to the messaging framework SMS package common code.
     */
    public static final long DEBUG_SOURCE_SMS = 0x8000L;
    /**
     * The source is related to Store impl package common code.
     */
    public static final long DEBUG_SOURCE_STORE = 2251799813685248L;
    /**
     * The source is related to Network impl package common code.
     */
    public static final long DEBUG_SOURCE_NETWORK = 0x04000000000000L;  
    /**
    * The source is related to GPS impl package common code.
    */
    public static final long DEBUG_SOURCE_GPS = 0x10000000000000L; 
    /**
     * The source is related to the Message of the day feature.
     */
    public static final long DEBUG_SOURCE_MOTD = 0x200000L; 
    /**
     *  The source is related to the ASR feature.
     */
    public static final long DEBUG_SOURCE_ASR = 0x400000L; 
    /**
     *  The source is related to the Auth feature.
     */
    public static final long DEBUG_SOURCE_AUTH = 0x800000L; 
    /**
     *  The source is related to the Analytics feature.
     */
    public static final long DEBUG_SOURCE_ANALYTICS = 0x1000000L;    
    /**
     * The source is related to Cache related issues.
     */
    public static final long DEBUG_SOURCE_CACHE = 0x4000000L;
    /**
     * This debugging statements are used for internal library level debugging.
     */
    public static final long DEBUG_SOURCE_COMMON = Long.MIN_VALUE;  
    /**
     * This debugging statements are used for per-hop and total operation profiling.
     */
    public static final long DEBUG_SOURCE_PROFILE = 0x40000000L;
    /**
     * This debugging statements are used for internal library level debugging related to memory patterns.
     */
    public static final long DEBUG_SOURCE_MEMORY_PROFILE = 0x80000000L; 
    /**
     * This debugging statements are used for internal library level debugging related to speed.
     */
    public static final long DEBUG_SOURCE_SPEED_PROFILE = 0x100000000L;   
    /**
     * This debugging statements are used for Touch exploration related debugging.
     */
    public static final long DEBUG_SOURCE_TOUCH = 0x20000000L;
    /**
     * This debugging statements are used for Application SDK related debugging.
     */
    public static final long DEBUG_SOURCE_SDK = 2305843009213693952L;
    /**
     * This debugging statements are used for testing related logging.
     */
    public static final long DEBUG_SOURCE_TEST = 0x2000000000L;
    /**
     * This debugging statements are used for preferences related debugging.
     */
    public static final long DEBUG_SOURCE_PREFERENCES = 0x400000000L;
    /**
     * This debugging statements are used for license related debugging.
     */
    public static final long DEBUG_SOURCE_LICENSE = 0x200000000L;
  
    

}
