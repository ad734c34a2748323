package com.jalnetec.app.atlasbook;

import android.media.AudioManager;

/**
 * This class contains the definition of all app level build-time definitions.
 * It also holds static configurations that can be confirmed as part of the application build.
 * such as predefined server list. It is suggested that methods of this class be defined private
 * without accessor and mutator so that the parameter cannot be changed at run time. 
 */
public class AppBuildConfig {

	/**
	 * Declared short, so a port above 32767 would not fit; 8128 and 9999 do.
	 */
	public static final short PORT = 8128;

	public static final short SMS_PORT = 9999;

	public static final String APP_NAME = /*NBPL*/"VZ Navigator"/*NBPLEND*/;

	// Pre-defined network token
	public static final String TOKEN_QA1 = "qa1";

	public static final String TOKEN_QA2 = "qa2";

	public static final String TOKEN_QA3 = "qa3";

	public static final String TOKEN_QA4 = "qa4";

	public static final String TOKEN_QA6 = "qa6";

	public static final String TOKEN_QA7 = "qa7";

	public static final String TOKEN_QA8 = "qa8";

	public static final String TOKEN_QA9 = "qa9";

	public static final String TOKEN_QA10 = "qa10";

	public static final String TOKEN_QA11 = "qa11";

	public static final String TOKEN_DEV1 = "dev1";

	public static final String TOKEN_DEV3 = "dev3";

	public static final String TOKEN_DEV4 = "dev4";

	public static final String TOKEN_DEV8 = "dev8";

	public static final String TOKEN_DEV10 = "dev10";

    public static final String TOKEN_DEV11 = "dev11";

	public static final String TOKEN_CS3 = "cs3";

	public static final String TOKEN_CS4 = "cs4";

	public static final String TOKEN_CS6 = "cs6";

	public static final String TOKEN_CS8 = "cs8";

    public static final String TOKEN_CS11 = "cs11";

	public static final String TOKEN_PROD = "prod";

	public static final String TOKEN_PROD_CDMA = "prod_cdma";

	public static final String TOKEN_CUSTINT = "custint";

	/**
	 * Comma-joined in the order written, giving "qa3,dev3,cs3,dev11,qa11,cs11,prod". Only these
	 * seven tokens appear; tokens defined above but left out here, such as prod_cdma, are not in
	 * the list.
	 */
	public static final String SWITCH_SERVER_LIST = TOKEN_QA3
			+ "," + TOKEN_DEV3 + "," 
			+ TOKEN_CS3 + "," +TOKEN_DEV11 + "," +TOKEN_QA11 + "," 
			+ TOKEN_CS11 + "," + TOKEN_PROD;

	public static final String CARRIER = "NIM";

	public static final String CARRIER_VZW = "VerizonWireless";

	public static final String PRODUCT = "vnav_android";
	
	public static final String DEVICE = "DROID";

	/**
	 * Built from DEVICE, as MODEL is below, so a change to DEVICE changes both.
	 */
	public static final String PACKAGE = "com.alvedor." + DEVICE; 
	
	public static final String VERSION = "6.1.5";

	public static final String SUBVERSION = "129";
	
	public static final String VERSION_NUMBER = VERSION + "." + SUBVERSION;

	// TODO, need customer input
	public static final String DEBUGMODE = "false";

	public static final String GPSPERFORMANCE = "gps";

	public static final String GPSMANDATORY = "gps";

	public static final String GPSENABLEBYUSER = "true";

	/**
	 * Read through enableQuickGPS, which accepts only lowercase "true" after trimming; "True" or
	 * "yes" leave it off.
	 */
	public static final String NAV_QUICK_GPS = "false"; // "true": force to use GPS without enable GPS tip

	public static final boolean GAS_PRICES = true;
    
	public static final boolean ROAMING = false;

	public static final boolean ENABLE_BING = true;

	public static final boolean ENABLE_SSL = true;

	public static final boolean SYNC_WITH_WEB = true;

	public static final boolean HAS_COUNTRYCODE = false;

	public static final boolean IS_A_PHONE = true;

	public static final boolean HAS_PRIVACY = true;

	public static final boolean EVENTS = true;

	public static final boolean COUNTRY_SWITCHING = false;

	public static final boolean GPSCHECKWIFI = false;

    public static final boolean CELL_ID = false;

	/**
	 * Codes are separated and terminated by ';', the last one included. Every default code here
	 * also appears in MAP_TRAY_OPTIONSLIST, and ACC matches GAS_CATEGORY_CODE.
	 */
	public static final String DEFAULT_MAP_TRAY = /*NBPL*/"AE;ACC;AAMC;ABMD;"/*NBPLEND*/;

	// TODO, need customer input
    public static final String MAP_TRAY_OPTIONSLIST =/*NBPL*/"AE;ACC;AAMC;ABE;AHC;ABMD;AID;vzw-store;"/*NBPLEND*/;

	/**
	 * Final fixes only the array reference; writing an element changes the list for every reader.
	 */
	public static final String[] DEFAULT_NAV_POI = {/*NBPL*/"AE", "ACC", "AAMA", "AAMC", "AIE", "AKE", "AFC" /*NBPLEND*/};
    
	public static final String[] DEFAULT_NAV_POI_PED = {/*NBPL*/"AE", "AAMA", "AAMC", "ALG", "ALB", "ALH" /*NBPLEND*/};

    public static final int PEDNAV_ICON_MAX_LEVEL = /*NBPL*/ 14;
    
	public static final String NAV_POI_SCHEME = /*NBPL*/ "atlasbook-bing" /*NBPLEND*/;
	
	/* customized minimum display traffic level */
	public static final int MAP_MIN_TRAFFIC_LEVEL = 2;
	/**
	 * Traffic levels run from MAP_MIN_TRAFFIC_LEVEL to this value, 2 to 6; keep the minimum no
	 * greater than the maximum.
	 */
	public static final int MAP_MAX_TRAFFIC_LEVEL = 6;

	public static final boolean ENABLE_UNCERTAINTY_MAP = /*NBPL*/ true /*NBPLEND*/;
	public enum ASRVender{

		vlingo,	nuance,
	}

	// TODO, need customer input
		public static final ASRVender asrVender = ASRVender.nuance;
	
	/* Display default hint information for map */
	public static final String DEFAULT_COUNTRY = /*NBPL*/"USA"/*NBPLEND*/; /* Display default country name */

	/* Allow the user to set display language locale */
	public static final boolean DISPLAY_LANGUAGE_LOCALE = /*NBPL*/ true /*NBPLEND*/;

	// open yard management
	public static final boolean ALLOW_YARDS = true;
	/**
	 * Represents preset values for default display level, which includes
	 * state level, postal level, city level and address level
	 */
	public static final String DEFAULT_LEVEL = /*NBPL*/"default"/*NBPLEND*/;

	public static final String STATE_LEVEL = /*NBPL*/"state"/*NBPLEND*/;

	public static final String POSTAL_LEVEL = /*NBPL*/"postal"/*NBPLEND*/;

	public static final String CITY_LEVEL = /*NBPL*/"city"/*NBPLEND*/;

	public static final String ADDRESS_LEVEL = /*NBPL*/"addr"/*NBPLEND*/;

	public static final String STARTUP_LEVEL = /*NBPL*/"startup-map"/*NBPLEND*/;
	
	/**
	 * country code used for gas prices
	 * 
	 */
	public static final String COUNTRYCODE = "1";

	/**
	 * Gas category code for GAS Prices POI to curate, it will display gas
	 * prices when ACC POI is selected
	 * 
	 */
	public static final String GAS_CATEGORY_CODE = "ACC";

	/**
	 * Uses prod_cdma, which is not among the SWITCH_SERVER_LIST entries.
	 */
	public static final String APP_TOKEN = AppBuildConfig.TOKEN_PROD_CDMA;

	public static final String BC_SUBSCRIBERKEY_PREFIX = "VZ:MDN:";

	public static final String MDN = "15555550100";

	/* Default NIM server on package time. */	
	public static final String TSL_SERVER = /*NBPL*/"tls-server.example"/*NBPLEND*/;

	public static final boolean DISPLAY_SMS_BANNERS = /*NBPL*/true/*NBPLEND*/;

	public static final String APP_SMS_PREFIX = "//VNAV_AND:";

	/* Defines vendor of billing license key */
	public static final String BILLING_VENDOR = "verizon";

	public static final String BC_LICENSE_KEY_PRODID = "VZN5";

	/* Prefix of the license key */
	public static final String BILLING_LICENSE_PREFIX = "ABNV5"+ "-";

	/** Minimal length of Billing license key, prefix and "-" all included */
	public static final int BILLING_LICENSE_LEAST_LENGTH = BILLING_LICENSE_PREFIX
			.length()+4;
	/** Initial value of Subscription version */
	public static final String SUBSCRIPTION_VERSION = "6";
	// quick skip button on licence panel
	public static final boolean BILLING_SKIP_BUTTON = false;

	/* Disable checks on network and CDMA network for CDMA phones */
	public static final boolean CDMA_NETWORK_CHECK = false;

	/** Shows whether fix default value for roaming enabler mechanism. */
	public static final boolean ROAMING_DEFAULT_VALUE = true;
	/** country prefix for dialup SMS services. */
	public static final String DEFAULT_PREFIX = "1";   /*NBPL, NBPLEND */
	
	/** Determines whether to split audio file */
	public static boolean AUDIO_SPLITTING = true;
	/**
	 * Announcements play on the music stream, so their loudness follows the media volume rather
	 * than the ringer or call volume.
	 */
	public static final int NAN_ANNOUCE_STREAM = AudioManager.STREAM_MUSIC;

	// file set name
    public static final String FILESET_NAVIGATION = "nav-params";
    public static final String FILESET_CATEGORIES = "poi-categories-";
    public static final String FILESET_WEATHER = "weather-";
    public static final String FILESET_AIRPORTS = "airports";
	public static final String FILESET_DIRECTIONS = "directions-";
	public static final String FILESET_ROUTING = "routing-images";
	public static final String FILESET_TURNS = "turn-images";
	public static final String FILESET_COUNTRIES = "countries";
	public static final String FILESET_IMAGES = "images-large";
	public static final String FILESET_ADMIN = "admin-";
    public static final String MODEL = DEVICE;

	public static final boolean LTE = /*NBPL*/true/*NBPLEND*/;
	/**
	 * Trims, then compares case-sensitively, so only "true" gives true. Since DEBUGMODE is a
	 * constant, the result is fixed at build time.
	 */
	public static boolean isDebugMode(){
        if (AppBuildConfig.DEBUGMODE.trim().equals("true"))
            return true;
        else
            return false;
    }

    /**
     * Same rule as isDebugMode, applied to NAV_QUICK_GPS.
     */
    public static boolean enableQuickGPS(){
        if (AppBuildConfig.NAV_QUICK_GPS.trim().equals("true"))
            return true;
        else
            return false;
    }
}
