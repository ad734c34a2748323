package com.jalnetec.debug;

import java.io.IOException;
import java.io.InputStream;

/**
 *
 * <p> Defines the record identifiers and the write methods of a binary logger.
 *
 */
public interface ILogger 
{
   /**
    * Navigation lifecycle codes stored as single bytes, kept apart from the short record
    * identifiers below. Their values 1 to 5 overlap RECORD_ID_FILE_HASH through RECORD_ID_NAV_POS.
    * A 3 therefore means NAV_INTERNAL_DESTROYED only where a byte code of this group is expected.
    * Each of the five must stay distinct from the others.
    */
   public static final byte  NAV_INTERNAL_SUSPENDED = (byte)0x01;
   public static final byte  NAV_INTERNAL_REACTIVATED = (byte)0x02;
   public static final byte  NAV_INTERNAL_DESTROYED = (byte)0x03;
   public static final byte  NAV_PAUSED = (byte)0x04;
   public static final byte  NAV_RESUMED = (byte)0x05;
    

    /**
     * Every real identifier is 0 or greater, so -1 can stand for no particular record without
     * clashing with one. As a 16-bit short its bit pattern is 0xFFFF.
     */
    public static final short RECORD_ID_NONE = -1;                            //n/a                       Not specified, any or no record
                                                                                 
    /*** Application Records ***/                                               
    public static final short RECORD_ID_FILE_HEADER            = 0;           //Application               File header
    public static final short RECORD_ID_FILE_HASH              = 1;           //Application               Hash over file
    public static final short RECORD_ID_GPS_CONFIG             = 2;           //GPS                       GPS configuration
    public static final short RECORD_ID_GPS_FIX                = 3;               //GPS                       GPS fix
    /**
     * Later layouts of this record got new numbers (71 and 77) instead of reusing 4, so both old
     * and new layouts stay identifiable. The same holds for GPS_CONFIG and GPS_CONFIG2, NAV_POS
     * and NAV_POS2, and the other numbered pairs below.
     */
    public static final short RECORD_ID_NAV_STATE              = 4;          //navigation                Localization (navigation) state
    public static final short RECORD_ID_NAV_POS                = 5;          //navigation                Localization state
    public static final short RECORD_ID_NAV_STARTUP		    = 6;	       //navigation			   Startup initiated
    public static final short RECORD_ID_POI_SEARCH             = 7;           //POI                       POI search command
    public static final short RECORD_ID_MAP_DOWNLOAD           = 8;           //Map                       Map download
    public static final short RECORD_ID_ROUTE_ID               = 9;           //navigation				   Starting route information
    public static final short RECORD_ID_NAV_ERROR		    = 10;		   //navigation			   Navigation error
    public static final short RECORD_ID_NET_ERROR		    = 11;		   //navigation			   Network error
    public static final short RECORD_ID_FATAL_ERROR		    = 12; 		   //navigation		     	   Fatal error
    /**
     * PLACE2 (25), PLACE3 (27) and PLACE4 (28) each extend this record under their own number; 13
     * keeps its original meaning.
     */
    public static final short RECORD_ID_PLACE                  = 13;          //Place                     Place object
    public static final short RECORD_ID_APP_STATE              = 14;          //navigation                Application suspend and reactivate
    public static final short RECORD_ID_TAPI_STATUS            = 15;          //navigation                TAPI status and state
    public static final short RECORD_ID_SEGMATCH               = 16;          //Segment match             Server version and Map release name, region id and
                                                                               //                          initial segment in snapped route
    public static final short RECORD_ID_DNS_RESULT             = 17;          //DNS                       Result of DNS lookup
    public static final short RECORD_ID_OFFROUTE               = 18;          //navigation				   Off-route details
    public static final short RECORD_ID_QCP_BASE               = 19;          //navigation				   QCP base record
    public static final short RECORD_ID_QCP_PRONUN             = 20;          //navigation				   QCP pronun record
    public static final short RECORD_ID_QCP_CACHE_LOOKUP       = 21;          //navigation				   QCP cache lookup
    public static final short RECORD_ID_MEDIA_ERROR            = 22;		   //Media					   Media Error
    public static final short RECORD_ID_KEY                    = 23;          //Security                  Encryption key
    /**
     * Second layout of the segment match record at 16; both numbers stay valid.
     */
    public static final short RECORD_ID_SEGMATCH2              = 24;          //Segment match calls		   Map release name, region id and initial segment
                                                                               //                          in snapped route (new)
    public static final short RECORD_ID_PLACE2                 = 25;          //Place                     Place object with search type
    public static final short RECORD_ID_NAV_STARTUP2		   = 26;	       //navigation				   Startup initiated with startup reason
    public static final short RECORD_ID_PLACE3                 = 27;          //navigation				   Place object with search type and magic number
    public static final short RECORD_ID_PLACE4                 = 28;          //Place                     Place object with search type, magic number,
                                                                               //                          display name and time
    public static final short RECORD_ID_VOICECACHE			   = 29;		   //cache voice			   Voice cache data details
    public static final short RECORD_ID_GPS_CONFIG2            = 30;          //GPS                       GPS configuration
    public static final short RECORD_ID_GPS_FIX_REQUEST        = 31;           //GPS                      GPS Fix request
    public static final short RECORD_ID_APP_EXIT               = 32;          //Application               Application exit
    public static final short RECORD_ID_UPLOAD_FILE            = 33;		   //navigation				 Upload File command
    public static final short RECORD_ID_VOICECACHE2			   = 34;		   //cache voice				 Voice cache data details including url and UID
    public static final short RECORD_ID_GPS_FIX_FILTERED       = 35;          //GPS           	         GPS fix that was filtered
    public static final short RECORD_ID_GPS_FILTER_STATE       = 36;          //GPS                       GPS filter state
    public static final short RECORD_ID_EVENT				   = 37;			//navigation				 Logged event
    public static final short RECORD_ID_GPS_FIX_ORIGIN         = 38;          //GPS                       Origin of a GPS fix
    public static final short RECORD_ID_NET_EVENT			   = 39;		//navigation				 Network event
    public static final short RECORD_ID_NAV_POS2               = 40;          //navigation                Localization state with origin
    public static final short RECORD_ID_GPS_BEGIN_TRACK        = 41;          //n/a                       Marks beginning of track
    public static final short RECORD_ID_GPS_END_TRACK          = 42;          //n/a                       Marks end of track
    public static final short RECORD_ID_GPS_ERROR			    = 43;		//GPS					    GPS Error
    public static final short RECORD_ID_QCP_CACHE_LOOKUP2      = 44;          //navigation				   QCP cache lookup (updated)
    public static final short RECORD_ID_SYNC_STATE			   = 45;		   //navigation				   Synchronization state
    public static final short RECORD_ID_NOTIFY_STATE		   = 46;			//navigation				   Notification state
    public static final short RECORD_ID_TILE_REQUEST		   = 47;			//map			   			   Tile request
    public static final short RECORD_ID_TILE_RECEIVED		   = 48;			//map			   			   Tile reply
    public static final short RECORD_ID_TILE_STATE	           = 49;           //navigation                 Tile State
    public static final short RECORD_ID_SMS                    = 50;           //spls    	   		   SMS
    public static final short RECORD_ID_TRAFFIC_INCIDENT	   = 51;		   //traffic                    Traffic Incident
    public static final short RECORD_ID_TRAFFIC_FLOW		   = 52;		   //traffic                    Traffic Flow
    public static final short RECORD_ID_TRAFFIC_SESSION        = 53;           //traffic                    Traffic Session
    public static final short RECORD_ID_CONGESTION_WARNING     = 54;           //traffic                    Traffic Congestion Warning
    public static final short RECORD_ID_INCIDENT_WARNING       = 55;           //traffic                    Traffic Incident Warning
    public static final short RECORD_ID_TRAFFIC_UPDATE         = 56;           //traffic                    Traffic Update Flow
    public static final short RECORD_ID_VECTOR_MAP_PROFILE	   = 57;		   //vector map profile	       Map profile
    public static final short RECORD_ID_LOG_FUNCTION		    = 58;		   //log function		       Log Functions
    public static final short RECORD_ID_DEV_GPSINIT		    = 59;		   //DEV GPS                   DEV GPS init Record
    public static final short RECORD_ID_DEV_GPSFIXREQUEST      = 60;          //DEV GPS                   DEV GPS fix request Record
    public static final short RECORD_ID_DEV_GPSGETCONFIG       = 61;          //DEV GPS                   DEV GPS get config Record
    public static final short RECORD_ID_DEV_GPSSETCONFIG	   = 62;		   //DEV GPS				   DEV GPS set config Record
    public static final short RECORD_ID_DEV_GPSPOSITION	    = 63;		   //DEV GPS                   DEV GPS Position Record
    public static final short RECORD_ID_DEV_GPSDEVICESTATE	= 64;	   //DEV GPS                   DEV GPS Device State
    public static final short RECORD_ID_PREFETCH_AREA          = 65;          //navigation				   Prefetched area
    public static final short RECORD_ID_TILE_DISCARDED         = 66;          //map			   			   Discarded map tile
    public static final short RECORD_ID_PREFETCH_POINT         = 67;          //navigation				   Prefetch point
    /**
     * 68 is skipped, so the numbering is not contiguous. Code must not derive identifiers by
     * counting from a known one, nor index a dense array by identifier without allowing for gaps.
     */
    public static final short RECORD_ID_NET_QUERY              = 69;            //navigation				   Network query request
    public static final short RECORD_ID_NET_REPLY              = 70;            //navigation				   Network query reply
    public static final short RECORD_ID_NAV_STATE2             = 71;            //navigation		           Localization (navigation) state - extended
    /**
     * 72 to 76 are skipped between NAV_STATE2 and this one.
     */
    public static final short RECORD_ID_NAV_STATE3             = 77;            //navigation		           Localization (navigation) state
    public static final short RECORD_ID_ANALYTICS				=  78;	   //Analytics					   Analytics session record
    public static final short RECORD_ID_ANALYTICS_CONFIGURATION =  79;	   //Analytics				       Analytics configuration
    public static final short RECORD_ID_MAPTILE_SOURCE_REQUEST  =  80;	   //Map Tile					   Tile Source Request record
    public static final short RECORD_ID_MAPTILE_SOURCE_REPLY	=  81;	   //Map Tile					   Tile Source reply record
	public static final short RECORD_ID_MAPTILE_CENTER_CHANGED	=  82;	   //Map Tile					   Tile center change event record
	public static final short RECORD_ID_MAPTILE_ZOOM_CHANGED	=  83;	   //Map Tile					   Tile zoom change event record
	public static final short RECORD_ID_MAPTILE_REQUEST			=  84;	   //Map						   Map Tile Request record
	public static final short RECORD_ID_MAPTILE_RECEIVED		=  85;	   //Map Tile					   Map Tile reply record
	public static final short RECORD_ID_MAPTILE_CACHE_STATE		=  86;	   //Map Tile					   Map Tile Cache state record
	public static final short RECORD_ID_MAPTILE_EVENT			=  87;	   //Map Tile					   Other map tile event
	public static final short RECORD_ID_NETWORK_QUERY_EXTENDED	=  88;	   //Network					   Network request record (extended)
	public static final short RECORD_ID_NETWORK_REPLY_EXTENDED	=  89;	   //Network					   Network reply record (extended)
	/**
	 * Together with 91, the "extended" network error record has two numbered layouts. Each layout
	 * keeps its own identifier.
	 */
	public static final short RECORD_ID_NETWORK_ERROR_EXTENDED	=  90;	   //Network					   Network error record (extended)
	public static final short RECORD_ID_NETWORK_ERROR_EXTENDED2	=  91;	   //Network					   Network error record (extended, second version)
	public static final short RECORD_ID_ROUTE_QUERY				=  92;	   //Navigation				   Route query details
	public static final short RECORD_ID_ROUTE_REPLY			=  93;	   //Navigation				   Route reply details
	public static final short RECORD_ID_NAV_SESSION_START		=  94;	   //Navigation				   Navigation session start
	public static final short RECORD_ID_NAV_SESSION_ROUTE		=  95;	   //Navigation				   Navigation session route
	public static final short RECORD_ID_NAV_SESSION_END			=  96;	   //Navigation				   Navigation session end
	public static final short RECORD_ID_NAV_SESSION_RECALC		=  97;	   //Navigation				   Navigation session route recalculation
	public static final short RECORD_ID_MAPTILE_SCREENSTATE     =  98;     //Map Tile                   Map screen state
	public static final short RECORD_ID_MAPTILE_TILESTATE       =  99;     //Map Tile                   Map Tile status
	
    public static final short RECORD_ID_ASR_START_RECORDING	    = 100;		   //ASR						ASR start recording event
    public static final short RECORD_ID_ASR_STOP_RECORDING	    = 101;		   //ASR						ASR stop recording event
    public static final short RECORD_ID_ASR_REQUEST	          	= 102;		   //ASR	 					ASR request
    public static final short RECORD_ID_ASR_RECOGNIZED_REPLY   	= 103;		   //ASR						ASR recognized reply
    public static final short RECORD_ID_ASR_AMBIGUOUS_REPLY   	= 104;		   //ASR						ASR ambiguous reply
    public static final short RECORD_ID_SEARCH_ALONG_ROUTE    	= 105;		   //SPLS						Search along route query
    public static final short RECORD_ID_STARTUP_REGION     	    = 106;	       //navigation				Startup Region
    public static final short RECORD_ID_MAPTILE_PERFORMANCE_EVENT   =107;	       //Map Tile                  Performance event
    public static final short RECORD_ID_PRONUN_DOWNLOAD         =  108;	   //pronun                    Pronunciation download
    public static final short RECORD_ID_GUIDANCE_MSG_TRIGERED	    = 109; 		//MSG Triggered				Guidance messages triggered
    public static final short RECORD_ID_GUIDANCE_MSG_RETRIEVED  	= 110; 		//GuidanceMsgs Retrieved 	Guidance messages retrieved
    public static final short RECORD_ID_GUIDANCE_MSG_PLAYED     	= 111; 		//MSG Played    			Guidance messages played
    
    public static final short RECORD_ID_CELLID_REQUEST		    = 112; 		//CellId request               CellId request
    public static final short RECORD_ID_CELLID_WIFI_REQUEST		= 113; 		//Position request             CellId Wi-Fi based request
    public static final short RECORD_ID_CELLID_REPLY		    = 114; 		//CellId reply                 CellId reply
    public static final short RECORD_ID_REV_GEOCODE_REQUEST		= 115; 		//RevGeoCode request           RevGeoCode request
    
    /**
     * 116 to 119 are not assigned here; the CellId and geocode group ends at 115.
     */
    public static final short RECORD_ID_NBI_API_CALL            = 120;          //NBI API call                 NBI API call
	public static final short RECORD_ID_NBI_LOCATION_EVENT      = 121;          //NBI location event           Callback event
	public static final short RECORD_ID_NBI_NETWORK_LOCATION_REQUEST = 122;     //NBI network location request Location query request
	public static final short RECORD_ID_NBI_NETWORK_LOCATION_REPLY   = 123;     //NBI network location reply   Location query reply
	public static final short RECORD_ID_NBI_WIFI_PROBES_EVENT   = 124;          //NBI Wi-Fi probes event
	 
    /**
     * 125 to 129, and 134 and 135 between LICENSE_REPLY and TRAFFIC_STATE, are not assigned here.
     */
    public static final short RECORD_ID_AUTH_REQUEST			= 130;		   //Auth						 Authorization Request
    public static final short RECORD_ID_AUTH_REPLY				= 131;		   //Auth						 Authorization Reply
    public static final short RECORD_ID_LICENSE_REQUEST			= 132;		   //License					 License Request
    public static final short RECORD_ID_LICENSE_REPLY			= 133;		   //License					 License Reply
    public static final short RECORD_ID_TRAFFIC_STATE			= 136;		   //Traffic					 Traffic State
    public static final short RECORD_ID_TRAFFIC_REGION			= 137;		   //Traffic					 Traffic Regions
    public static final short RECORD_ID_TRAFFIC_FLOW2			= 138;		   //Traffic					 Traffic Flow 2
    public static final short RECORD_ID_ROFILE_SETTING			= 139;		   //Profile					 Profile setting
    public static final short RECORD_ID_TRAFFIC_EVENT			= 140;		   //Traffic					 Traffic Event
    public static final short RECORD_ID_APP2APP_COMMAND 		= 141;		   //Application				 APP to APP command
	public static final short RECORD_ID_CLIENT_SESSION_ID       = 142;         //Session                      Client session id
	public static final short RECORD_ID_WIFI_PROBES_ANALYTICS_CONFIGURATION= 143; //      Wi-Fi probes analytics configuration
	public static final short RECORD_ID_METADATA_SOURCE_REQUEST = 144;         //Metadata provider            Metadata source request
	public static final short RECORD_ID_WANTED_CONTENT          = 145;         //Metadata provider            Wanted content set
	public static final short RECORD_ID_METADATA_SOURCE_RESPONSE= 146;         //Metadata provider            Metadata source response
	public static final short RECORD_ID_METADATA_SOURCE_TEMPLATE= 147;         //Metadata provider            Metadata source template
	public static final short RECORD_ID_MANIFEST_REQUEST        = 148;         //Metadata provider            Manifest request
	public static final short RECORD_ID_MANIFEST_RESPONSE       = 149;         //Metadata provider            Manifest response
	public static final short RECORD_ID_MANIFEST_RESPONSE_CONTENT=150;         //Metadata content manager     Manifest response content
	public static final short RECORD_ID_SAR_INFO                = 151;         //SAR						 SAR info
	public static final short RECORD_ID_SAR_STATE               = 152;         //SAR                          SAR state
	public static final short RECORD_ID_EC_INFO                 = 153;         //EC						 EC info
	public static final short RECORD_ID_EC_DOWNLOAD             = 154;         //EC                           EC download
	public static final short RECORD_ID_EC_DOWNLOAD_RESULT      = 155;         //EC                           EC download result
	public static final short RECORD_ID_WIFI_PROBES_EVENT       = 156;         //Wi-Fi                        Wi-Fi probes event
	public static final short RECORD_ID_NAV_SESSION_STATE       = 157;         //Navigation				     Navigation session state
	/**
	 * Second layouts of the EC download records at 154 and 155, which keep their original meaning.
	 */
	public static final short RECORD_ID_EC_DOWNLOAD2            = 158;         //EC                           EC download (second version)
	public static final short RECORD_ID_EC_DOWNLOAD_RESULT2     = 159;         //EC                           EC download result (second version)
	/**
	 * Second layout of the authorization reply at 131.
	 */
	public static final short RECORD_ID_AUTH_REPLY2				= 160;		   //Auth                         Authorization reply (second version)
	/**
	 * Currently the highest identifier. A new one needs a number not already used in this list,
	 * and it must fit in a short.
	 */
	public static final short RECORD_ID_PROJECTED_POSITIONS     = 161;         //Projected position
   

    /* Traffic event types */
    public static final int TRAFFIC_EVENT_ADD		= 0;
    /**
     * Plain ints, not record identifiers. ADD and REMOVE equal RECORD_ID_FILE_HEADER and
     * RECORD_ID_FILE_HASH numerically, so their meaning comes only from where they are read.
     */
    public static final int TRAFFIC_EVENT_REMOVE	= 1;

    /**
     * Writes data[offset] through data[offset + length - 1]; that range is expected to lie inside
     * data.
     */
    public void write(byte[] data, int offset, int length);

    /**
     * Writes the whole array.
     */
    public void write(byte[] data);

    /**
     * Each call appends one value. A record's layout is the order of these calls, so any reader
     * must follow the same sequence and types as the writer.
     */
    public void writeByte(byte aByte);

    public void writeShort(short aShort);

    public void writeInt(int aInt);

    public void writeDouble(double aDouble);
    
    public void writeFloat(float aFloat);
    
    public void writeLong(long aLong);

    /**
     * maxlen bounds the string as stored in the record; how a longer string is handled is left to
     * the implementation.
     */
    public void writeString(String aString, int maxlen);

    /**
     * Called before the writes that make up one record and paired with onEndRecord, which follows
     * the last of them. Writes outside such a pair belong to no record.
     */
    public void onStartRecord();
    
    public void onEndRecord();

    /**
     * Can fail with IOException, which callers must handle or pass on.
     */
    public void close() throws IOException;
    
    public InputStream getInputStream();
    
	/**
	 * The size is an int, so it cannot report more than Integer.MAX_VALUE.
	 */
	public int getSize();
	public void clear();
	

}
