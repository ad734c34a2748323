/*
 * Collects the application's fixed values as static members: a few top-level values plus nested
 * static classes for each area. The areas are numeric command codes for the app's features, dialog
 * and activity request ids, intent and bundle extra keys, and preference key names. They also
 * cover cache and POI type tags, SQL keyword fragments, text symbols and a few UI values. Many
 * command groups reserve a numeric block through MIN and MAX members, so the block a code falls in
 * tells which group it belongs to. Nearly every member is a compile-time constant, which Java
 * copies into each class that reads it, so changing a value means rebuilding those readers. The
 * two route colours in UI are the exception: they are computed when UI is initialised.
 */
package com.jalnetec.app.atlasbook;

import android.graphics.Color;

/**
 * This class contains constant value and it has no runtime cost.
 * 
 */
public final class Constant {

	// the path were the poi cat config file
	public static final String CUSTOMPOIPATH = "custom-poi/catconfig-custom-1.0-en-US-vga";

	// the name of the database
	public static final String DATABASE_NAME = "ABV4";

	// the file text delimiter
	public static final String DELIMITER = ";";

	/**
	 * One below BaseCallbackDialogIDs.PROGRESS_DIALOG_ID (3927451), so this id and the callback
	 * dialog ids form one run of numbers. Dialog ids are told apart only by value, so any new id
	 * near 3927450 must be checked against both places to keep every dialog id distinct.
	 */
	public static final int EXIT_CONFIRM_DIALOG = 3927450;

	public static final String NOOP = "";

	public static final String METRIC = "metric";

	// the max number of the icon on inbox
	public static final double INBOX_MAX_COUNT = 100;

	public static final int MAP_TOP_FOR_BUBBLE = 50;

	// It is used for setting height and width of small POI icons
	public static final int SMALLICON_HEIGHT = 25;
	/**
	 * Equal to SMALLICON_HEIGHT, so small POI icons come out square at 25 by 25; change both
	 * together to keep that shape.
	 */
	public static final int SMALLICON_WIDTH = 25;

	// marks a weather degree value as invalid
	public static final double invalidWeatherdegree = -999.0;

	// The weather info of the current-day view class
	public static final class WEATHER {
		/**
		 * Unlike most groups here, these key strings are lower case. Whoever stores a value under
		 * one of them and whoever reads it back should both name the constant, since the text must
		 * match exactly.
		 */
		public static final String CODE = "code";

		public static final String DAY_ICON = "day_icon";
		public static final String NIGHT_ICON = "night_icon";

		/**
		 * The big-icon keys are separate names from DAY_ICON and NIGHT_ICON, so each icon size has
		 * its own key rather than sharing one.
		 */
		public static final String DAY_ICON_BIG = "day_icon_big";
		public static final String NIGHT_ICON_BIG = "night_icon_big";

		/**
		 * Shares its simple name with the enclosing class, so outside code reaches it as
		 * Constant.WEATHER.WEATHER.
		 */
		public static final String WEATHER = "weather";
		public static final String ITEM = "item";
	}

	// request code for startActivityForResult
	public static final class REQUESTCODE {
		/**
		 * Android hands this code back unchanged to onActivityResult, which is how the returning
		 * GPS settings screen is matched to this request. It must differ from any other request
		 * code the same activity uses, such as DetailView.REQUEST_CODE (0).
		 */
		public static final int GPS_SETTING = 5000; // show up GPS setting before
													// trip planning
	}

	// bundle name
	public static final class Bundle {
		/**
		 * The stored text is the field name spelled letter for letter. Sender and receiver stay in
		 * step only by both naming this constant rather than retyping the string.
		 */
		public static final String CELL_ID_LOACTION = "CELL_ID_LOACTION";

	}

	/**
	 * DB constant
	 */
	public static final class DB {

		// sql statement constant.

		// it is assumed that "ASC" is assumed if no value is specified after a
		// column name
		public static final String ASCENT = "asc";
		/**
		 * Unlike the keywords below, ASCENT and DESCENT carry no surrounding spaces, so callers
		 * add their own. For example "name" + " " + DESCENT gives "name desc", while "name" +
		 * DESCENT would give "namedesc".
		 */
		public static final String DESCENT = "desc";

		/**
		 * Keywords in this block are padded with a space on each side so they can be joined
		 * straight onto table and column names. For example UPDATE + "t" + SET + "c" + EQUAL + "1"
		 * builds " update t set c = 1".
		 */
		public static final String UPDATE = " update ";
		public static final String SET = " set ";
		public static final String EQUAL = " = ";

		/**
		 * Same padding rule: WHERE + "c" + IS_NULL builds " where c is null ", and using
		 * IS_NOT_NULL instead gives " where c is not null ". Because both ends are padded, further
		 * text can follow without an extra space.
		 */
		public static final String WHERE = " where ";
		public static final String IS_NOT_NULL = " is not null ";
		public static final String IS_NULL = " is null ";

		/**
		 * A file name with its extension, unlike the top-level DATABASE_NAME, which has none.
		 */
		public static final String AIRPORT_DB_NAME = "airport.db";

	}

	/**
	 * Use it when the text need to add signal.
	 */
	public static final class SIGNAL {
		/**
		 * As a char, 176 is U+00B0. It becomes text only when a String is already to its left: ""
		 * + 25 + DEGREE gives "25°", but 25 + DEGREE alone is int arithmetic and yields 201.
		 */
		public static final char DEGREE = 176; // degree sign
		/**
		 * A single space, so "a" + BLANK + "b" gives "a b" with exactly one space between the
		 * parts.
		 */
		public static final String BLANK = " ";
		public static final String QUESTION = "?";
		public static final String COLON = ":";
		public static final String COMMA = ",";
		/**
		 * Same text as the top-level DELIMITER, so the two are interchangeable as values.
		 */
		public static final String SEMICOLON = ";";
		public static final String SUBTRACT = "-";
		public static final String MINUS_MINUS = "--";
		public static final String SLASH = "/";
		public static final String SINGLE_QUOT = "'";

		public static final String PLACE_HOLDER = "PLACE_HOLDER";
	}

	public static final class FEATURE {
		/**
		 * Plain ints 0 and 1, far from the 70000-range FeatureCmd codes. Many other constants in
		 * this document are also 0 or 1, so the value alone does not say which set it came from.
		 */
		public static final int LICENSE_REQUEST = 0;
		public static final int AUTH_REQUEST = 1;

		/**
		 * These three share their names with int codes in FeatureCmd (70000, 70002 and 70001) but
		 * hold Strings. Importing both classes' members on demand makes the simple names
		 * ambiguous, so qualify them with FEATURE or FeatureCmd.
		 */
		public static final String OPEN_MYACCOUNT_VIEW = "OPEN_MYACCOUNT_VIEW";
		public static final String OPEN_PRICE_VIEW = "OPEN_PRICE_VIEW";
		public static final String OPEN_PURCHASE_VIEW = "OPEN_PURCHASE_VIEW";
	}

	public static final class SUBSCRIPTION {

		/**
		 * Held as strings, so compare them with equals rather than ==. Comparing them as text
		 * matches numeric order only while both stay single digits.
		 */
		public final static String V5 = "5";
		public final static String V6 = "6";
	}

	public static final class ASR {
		/**
		 * Each key's text equals its field name. If a field is renamed, it should keep its old
		 * string so that values written under that string can still be found.
		 */
		public static final String AMBIGUOUS_LIST = "AMBIGUOUS_LIST";

		public static final String SEL_ITEM = "SEL_ITEM";

		public static final String AMBIGUOUS_TITLE = "AMBIGUOUS_TITLE";

		public static final String AMBIGUOUS_NAMES = "AMBIGUOUS_NAMES";
	}

	// begin----------------media player control constant-----------------
	/**
	 * media player control command.
	 * 
	 */
	public static final class Services {

		// the command name
		public static final String MEDIA_PLAYER_CMD = "media_player_cmd";

		// the command value
		public static final byte MEDIA_PLAYER_PLAY = 1;
		/**
		 * Command values start at 1, leaving 0 outside the set. A reader that falls back to 0 when
		 * MEDIA_PLAYER_CMD is absent therefore gets no command at all.
		 */
		public static final byte MEDIA_PLAYER_STOP = 2;
		public static final byte MEDIA_PLAYER_PAUSE = 3;

		// the media file name
		public static final String MEDIA_PLAYER_FILE = "media_player_file";

		// time we will wait the SDK request thread to stop
		public static final int TIME_TO_STOP_SDK_REQUEST_THREAD = 10;
	}

	// begin---------------dialog Id constant------------------
	/**
	 * Dialog id when have call back methods
	 * 
	 */
	public static final class BaseCallbackDialogIDs {

		/**
		 * The theater ids are these ids plus 10 (3927461 to 3927463), so both sets keep progress,
		 * timeout and error in the same order within the 3927450 run.
		 */
		public static final int PROGRESS_DIALOG_ID = 3927451;
		public static final int TIMEOUT_DIALOG_ID = 3927452;
		public static final int ERROR_DIALOG_ID = 3927453;

		// theater feature's dialog
		public static final int THEATER_PROGRESS_DIALOG_ID = 3927461;
		public static final int THEATER_TIMEOUT_DIALOG_ID = 3927462;
		public static final int THEATER_ERROR_DIALOG_ID = 3927463;

		// the reason for the progress dialog
		public static final byte PROCESSING_GPS = 0;
		/**
		 * These reason codes are bytes 0 and 1, kept apart from the dialog ids above, so they need
		 * not avoid the 39274xx numbers. A reason of 0 means GPS work and 1 a download.
		 */
		public static final byte PROCESSING_DOWNLOAD = 1;
	}

	// begin-----------------exception prompt message------------------
	/**
	 * Exception prompt message
	 * 
	 */
	public static final class ExceptionMessage {

		public static final String UNKNOWN_MODE = "Unknown mode .";
		public static final String WRONG_CASE = "Wrong Case .";

	}

	/**
	 * Navigation related constants.
	 * 
	 */
	public static final class Navigation {
		// String extras for navigation actions
		public static final String NAV_ACTION_PLAN_TRIP = "plan_trip";
		/**
		 * Action strings are lower case. An equality test for fill_new_dest does not match the
		 * separate fill_new_dest_app2app value below, so a handler that accepts both must test for
		 * both.
		 */
		public static final String NAV_ACTION_START_NAV = "start_nav";
		public static final String NAV_ACTION_FINISH = "finish";
		public static final String NAV_ACTION_FILL_NEW_DEST = "fill_new_dest";
		public static final String NAV_ACTION_FILL_NEW_DEST_APP2APP = "fill_new_dest_app2app";
		public static final String NAV_ACTION_RESUME_IF_ANY = "resume_if_any";

		/**
		 * A double, while the detour distance below is an int. The name gives meters, so 10000
		 * here is 10 km, forty times the 250 of TRAFFIC_INCIDENT_DETOUR_DISTANCE.
		 */
		public static final double INCIDENT_SHOWING_THRESHOLD_METER = 10000;

		// define the incident detour length
		public static final int TRAFFIC_INCIDENT_DETOUR_DISTANCE = 250;
	}

	/**
	 * The standard for DetailView.
	 */
	public static final class DetailView {
		public static final String PHONE_NUMBER = "PHONE_NUMBER";

		/**
		 * Request code 0 for startActivityForResult. It differs from REQUESTCODE.GPS_SETTING
		 * (5000), so one activity can launch both and still tell the results apart.
		 */
		public static final int REQUEST_CODE = 0;
	}

	/**
	 * favorite edit intent constants
	 * 
	 */
	public static final class FavoriteEditIntents {
		public static final String favorite_type = "favorite_type";
		public static final String favorite_place_store_id = "favorite_place_store_id";

		public static final String favorite_place_edit = "favorite_place_edit";
		public static final String favorite_place_phonenumber = "favorite_place_phonenumber";
	}

	/**
	 * Constant for the location wizard
	 * 
	 */
	public static final class LocWizard {
		/**
		 * Upper-case key text, unlike the lower-case field names that refer to it.
		 */
		public static final String loc_wizard_text = "LOC_WIZARD_TEXT";
		public static final String loc_wizard_type = "LOC_WIZARD_TYPE";

		// the type for the loc wizard
		// user do search
		public static final byte TYPE_SERCH = 1;
		// user receive message
		public static final byte TYPE_MESSAGE = 2;
		// user do navigation
		public static final byte TYPE_NAVIGATION_START = 3;
		/**
		 * Types run 1 to 5 with 0 unassigned, so a type of 0 read back from a missing value
		 * matches none of them.
		 */
		public static final byte TYPE_NAVIGATION_DESTINATION = 4;

		public static final byte TYPE_FACEBOOK = 5;

		// the navgation status for loc wizard
		public static final byte NAV_STATUS_NOT_NAVING = 0;
		/**
		 * Navigation statuses reuse the small numbers 0 to 2. A byte of 1 means TYPE_SERCH in a
		 * type field but NAV_STATUS_PLAN_TRIP in a status field, so the two kinds of value must be
		 * kept in separate variables.
		 */
		public static final byte NAV_STATUS_PLAN_TRIP = 1;
		public static final byte NAV_STATUS_NAVING = 2;

		public static final String from_favorite_detail_activity = "from_favorite_detail_activity";
	}

	/**
	 * Keys of the file sets
	 */
	public static final class FileSetNameKey {
		/**
		 * Keys run densely from 0 to 9 with no gaps, so they can index a ten-slot array; a new key
		 * with value 10 would need an eleventh slot.
		 */
		public static final int FILESET_LANGUAGE_KEY = 0;
		public final static int FILESET_ADMIN_KEY = 1;
		public final static int FILESET_DIRECTIONS_KEY = 2;

		public final static int FILESET_ROUTE_IMAGES_KEY = 3;
		public final static int FILESET_CATEGORIES_KEY = 4;
		public final static int FILESET_VOICE_KEY = 5;

		public final static int FILESET_AIRPORTS_KEY = 6;
		public final static int FILESET_WEATHER_KEY = 7;
		public final static int FILESET_COUNTRIES_KEY = 8;

		public static final int FILESET_CONFIG_KEY = 9;

	}

	// begin----------------------cache constant----------------------------
	public static final class CacheOperation {
		/**
		 * Short codes 0 for append and 1 for create. A caller that defaults an unset operation to
		 * 0 ends up appending rather than creating.
		 */
		public static final short OPERATION_APPEND = 0;
		public static final short OPERATION_CREATE = 1;
	}

	/**
	 * Use it as the signal to identity the cell type when put the object to the
	 * cache.
	 * 
	 */
	public static final class CacheType {
		/**
		 * Cache tags are bytes, so every value must stay within -128 to 127. Search and location
		 * tags use 0 to 17, while 18 and 19 are unassigned just below the main-view block that
		 * starts at 20.
		 */
		public static final byte SEARCH_BUSINUSS = 0;
		public static final byte SEARCH_FULE = 1;
		public static final byte SEARCH_MOVIE = 2;
		public static final byte SEARCH_EVENT = 3;
		public static final byte SEARCH_THEATER = 4;
		public static final byte SEARCH_GEOCODE = 5;
		public static final byte SEARCH_VENUE = 6;
		public static final byte LOC_NORMAL_LOCATION = 7;
		public static final byte LOC_AIRPORTS = 8;
		public static final byte LOC_PLACEPOI = 9;
		public static final byte SHARE_PLACEMSG = 10;
		public static final byte MAP_LOCATION = 11;
		public static final byte SEARCH_WEATHER = 12;
		/**
		 * Traffic incident tags take 13 to 17, the top of the first run, so a new tag of this kind
		 * has to use 18, 19 or a value above 31.
		 */
		public static final byte SEARCH_TRAFFIC_INCIDENT = 13;
		public static final byte SEARCH_NAVIGATION_TRAFFIC_INCIDENT = 14;
		public static final byte SEARCH_TRAFFIC_TEMPORARY = 15;
		public static final byte SEARCH_INCIDENT_MAINVIEW = 16;
		public static final byte SEARCH_INCIDENT_TRIPSUMMARY = 17;

		/**
		 * MIN (20) and MAX (26) are markers, not tags. The main-view tags 21 to 25 lie strictly
		 * between them, so type > MAINVIEW_CACHETYPE_MIN && type < MAINVIEW_CACHETYPE_MAX picks
		 * out exactly those five.
		 */
		public static final byte MAINVIEW_CACHETYPE_MIN = 20;

		public static final byte MAINVIEW_SEARCH_FUEL = 21;

		public static final byte MAINVIEW_SEARCH_MOVIE = 22;
		public static final byte MAINVIEW_SEARCH_EVENT = 23;
		public static final byte MAINVIEW_SEARCH_WEATHER = 24;
		public static final byte MAINVIEW_SEARCH_THEATER = 25;
		public static final byte MAINVIEW_CACHETYPE_MAX = 26;

		/**
		 * 27 sits just above MAINVIEW_CACHETYPE_MAX, so the strict main-view range test leaves it
		 * out. Raising MAX past 27 to fit a new main-view tag would pull NAVIGATION_DESTINATION
		 * into that range.
		 */
		public static final byte NAVIGATION_DESTINATION = 27;
		public static final byte NAVIGATION_OUT_STATE = 28;

		public static final byte ANALYTIC_POI = 29;

		public static final byte ANALYTIC_POI_SEARCH_FILTER = 30;

		/*
		 * the cache type for checking incident show map from Mainview or show
		 * incident after search in mainview
		 */
		public static final byte SHOW_NAV_INCIDENT_MAP = 31;

		/**
		 * Byte.MAX_VALUE is 127, the largest value a byte holds, set well apart from the tags 0 to
		 * 31. The values 32 to 126 remain unassigned between them.
		 */
		public static final byte TEMP_CACHE = Byte.MAX_VALUE;
	}

	/**
	 * POI types.
	 * 
	 */
	public static final class POIType {
		/**
		 * POI types are ints 0 to 11 and do not line up with CacheType. FUEL_POI and SEARCH_FULE
		 * are both 1, but THEATER_POI is 2 while SEARCH_THEATER is 4, so one set cannot stand in
		 * for the other.
		 */
		public static final int BUSINESS_POI = 0;
		public static final int FUEL_POI = 1;
		public static final int THEATER_POI = 2;
		public static final int VENUE_POI = 3;
		public static final int AIRPORT_LOCATION = 4;
		public static final int NORMAL_LOCATION = 5;
		public static final int MOVIE_CONTENT = 6;
		public static final int EVENT_CONTENT = 7;
		public static final int PLACE_MESSAGE = 8;
		public static final int FAVORITE_POI = 9;
		public static final int RECENT_POI = 10;
		public static final int TRAFFIC_POI = 11;
	}

	public static final class SearchCondition {
		/**
		 * Conditions start at 1 and NONE is 8 rather than 0, so a zero value is not a member of
		 * this set.
		 */
		public static final int WHERE_MY_POSITION = 1;
		public static final int SPECIFIC_LOCATION = 2;
		public static final int PREVIOUS_SEARCH_LOCATION = 3;
		public static final int ALONG_CURRENT_ROUTE = 4;
		public static final int AROUND_CURRENT_STEP = 5;
		public static final int AROUND_SPECIFIC_MANUEVER = 6;
		public static final int AT_NAV_DESTINATION = 7;
		public static final int NONE = 8;
	}

	// begin-----------------------------the SMS Command--------------------
	/**
	 * 
	 * define SMS command.
	 * 
	 * 
	 */
	public static final class SMSCmd {
		/**
		 * 80000 is above every other command block in this document, the 70000 feature codes
		 * included.
		 */
		public static final int SHOW_PEDING_PLACEMESSAGE = 80000;
	}

	// begin----------------Feature list Command----------

	public static final class FeatureCmd {

		/**
		 * Codes run 70000 to 70011 without gaps. Unlike the groups with MIN and MAX members, no
		 * bounds mark this block.
		 */
		public static final int OPEN_MYACCOUNT_VIEW = 70000;

		public static final int OPEN_PURCHASE_VIEW = 70001;

		public static final int OPEN_PRICE_VIEW = 70002;

		public static final int DO_SUBSCRIPTION = 70003;

		public static final int LIST_FEATURE = 70004;

		public static final int DO_UNSUBSCRIPTION = 70005;

		public static final int CANCEL_LIST_FEATURE = 70006;

		public static final int CANCEL_DO_SUBSCRIPTION = 70007;

		public static final int CANCEL_DO_UNSUBSCRIPTION = 70008;

		public static final int BACK_FROM_PURCHASE = 70009;

		public static final int LICENSE_COMPLETE = 70010;

		/**
		 * CLEAR is also the name of AnalyticsCmd.CLEAR (50008), so refer to each through its own
		 * class.
		 */
		public static final int CLEAR = 70011;

	}

	public static final class SubscriptionCmd {
		/**
		 * MIN itself is not a command; codes start one above it, giving 60001 activate, 60002
		 * authenticate and 60003 cancel. With MAX at 60100, the values 60004 to 60099 inside the
		 * block stay unassigned.
		 */
		public static final int MIN_SUBSCRIPTION_CMD = 60000;

		public static final int SUBSCRIPTION_ACTIVATE = MIN_SUBSCRIPTION_CMD + 1;
		public static final int SUBSCRIPTION_AUTHENTICATE = MIN_SUBSCRIPTION_CMD + 2;
		public static final int SUBSCRIPTION_CANCEL = MIN_SUBSCRIPTION_CMD + 3;

		public static final int MAX_SUBSCRIPTION_CMD = 60100;
	}

	public static final class PrivacyCmd {
		/**
		 * Here the first command equals MIN (50031 + 0), so a range test for this group must
		 * include the lower bound. The block starts 23 above AnalyticsCmd.CLEAR (50008), so the
		 * two do not overlap.
		 */
		public final static int MIN_PRIVACYSTART_UP = 50031;
		public final static int PRIVACYSTART_UP_APP = MIN_PRIVACYSTART_UP + 0;
		/**
		 * The block 50031 to 50040 has room for ten codes, and only its first value is assigned.
		 */
		public final static int MAX_PRIVACYSTART_UP = 50040;
	}

	// begin----------------ANALYTICS Command----------

	public static final class AnalyticsCmd {

		/**
		 * Analytics codes fill 50000 to 50008 in order, and the group has no MIN or MAX member.
		 * The privacy block starting at 50031 sits just above.
		 */
		public static final int UPLOAD = 50000;
		public static final int START_PROFILE_LOG = 50001;
		public static final int START_PROFILE_CANCEL = 50002;
		public static final int LOG_ROUTE_STATE = 50003;
		public static final int LOG_GPS_POSITION = 50004;
		public static final int LOG_POI = 50005;
		public static final int LOG_POI_BY_ORIGIN = 50006;
		public static final int LOG_WIFI_PROBES = 50007;
		public static final int CLEAR = 50008;

	}

	// begin----------------ASR Command----------

	public static final class ASRCmd {

		/**
		 * The only code in this group outside the 40000 to 40007 run. At 0 it equals
		 * MapCmd.MIN_MAP_CMD and other zero constants, so its value alone does not say which group
		 * it belongs to.
		 */
		public static final int RMOVE_SMS_LISTENER = 0;

		public static final int OPEN_ASR_ACTIVITY = 40001;

		public static final int DO_RECOGNITION = 40002;

		public static final int DO_CANCEL = 40003;

		public static final int DO_DISABUSE = 40004;

		public static final int DO_LOCAL_SEARCH = 40005;

		/**
		 * Declared after the others but the lowest in the run: 40000 DO_START through 40007
		 * DO_END, with 40001 to 40006 for the steps between.
		 */
		public static final int DO_START = 40000;

		public static final int DO_DATA_STORE = 40006;

		public static final int DO_END = 40007;
	}

	// begin-----------------------------StartupController Command--------------------
	public static final class StartupCmd {
		/**
		 * As in PrivacyCmd, the first command equals MIN: 30031 start, 30032 next, 30033 exit and
		 * 30034 complete subscription. That leaves 30035 to 30039 unassigned below MAX.
		 */
		public final static int MIN_START_UP = 30031;
		public final static int START_UP_APP = MIN_START_UP + 0;

		public final static int START_UP_DO_NEXT = MIN_START_UP + 1;

		public final static int EXIT_STARTUP = MIN_START_UP + 2;

		public final static int COMPLETE_SUBSCRIPTION = MIN_START_UP + 3;

		public final static int MAX_START_UP = 30040;
	}

	public static final class SyncType {

		/**
		 * Two sync kinds, 0 for recent places and 1 for favorites. They travel apart from the
		 * 20021-range sync message commands below.
		 */
		public static final int SYNC_RECENT = 0;

		public static final int SYNC_FAVORITE = 1;

	}

	public static final class SyncMessageCmd {

		/**
		 * MIN and SYNC_ADD_INBOX are both written as the literal 20021, and the later codes as
		 * literals too. Moving the block means changing every number by hand rather than only MIN.
		 */
		public static final int MIN_SYNC_MSG = 20021;

		public static final int SYNC_ADD_INBOX = 20021;

		public final static int SYNC_INBOX = 20022;

		public final static int SYNC_INBOX_CANCEL = 20023;

		public static final int SYNC_FAV_AND_RECENT = 20024;

		public static final int SYNC_FAV_AND_RECENT_CANCELLED = 20025;

		/**
		 * Codes use 20021 to 20025, so 20026 to 20029 remain unassigned below this bound.
		 */
		public static final int MAX_SYNC_MSG = 20030;

	}

	// end--------------------SyncMessageService Command----------------------

	// begin-----------------------------Facebook Command--------------------
	/**
	 * 
	 * define Facebook command.
	 * 
	 * 
	 */
	public static final class FacebookCmd {

		/**
		 * Codes are MIN plus an offset: 11001, 11002, then 11004 to 11009 with 11003 unassigned,
		 * all under MAX at 11010.
		 */
		public static final int MIN_FACEBOOK_CMD = 11000;
		public final static int FACEBOOK_START = MIN_FACEBOOK_CMD + 1;
		public final static int FACEBOOK_START_ACTIVATE = MIN_FACEBOOK_CMD + 2;
		public final static int FACEBOOK_ACTIVATE = MIN_FACEBOOK_CMD + 4;
		public final static int FACEBOOK_ACTIVATE_CANCEL = MIN_FACEBOOK_CMD + 5;
		public final static int FACEBOOK_UPDATE = MIN_FACEBOOK_CMD + 6;
		public final static int FACEBOOK_UPDATE_CANCEL = MIN_FACEBOOK_CMD + 7;
		public final static int FACEBOOK_GET_KEY = MIN_FACEBOOK_CMD + 8;
		public final static int FACEBOOK_GET_KEY_CANCEL = MIN_FACEBOOK_CMD + 9;
		public final static int MAX_FACEBOOK_CMD = 11010;

	}

	// begin-----------------------------PlaceMessage Command--------------------
	public static final class PlaceMessageCmd {
		/**
		 * Offsets 0 to 16 give 10000 to 10016, but offset 11 is skipped, so 10011 is unassigned.
		 * MAX at 10020 leaves 10017 to 10019 for further codes.
		 */
		public final static int MIN_PLACE_MSG_CMD = 10000;
		public final static int SEND_SPECIFIC_LOCATION_MSG = MIN_PLACE_MSG_CMD + 0;
		public final static int SEND_CURRENT_LOCATION_MSG = MIN_PLACE_MSG_CMD + 1;
		public final static int GET_TOTAL_RECEIVE_NUM = MIN_PLACE_MSG_CMD + 2;
		public final static int CLEAR_INBOX = MIN_PLACE_MSG_CMD + 3;
		public final static int CLEAR_SENTBOX = MIN_PLACE_MSG_CMD + 4;
		public final static int GET_UNREAD_MSG_NUM = MIN_PLACE_MSG_CMD + 5;
		public final static int GET_SEND_MSG_NUM = MIN_PLACE_MSG_CMD + 6;
		public final static int GET_INBOX_LIST = MIN_PLACE_MSG_CMD + 7;
		public final static int GET_SENT_LIST = MIN_PLACE_MSG_CMD + 8;
		public final static int OPEN_PLACE_MSG_DETAIL = MIN_PLACE_MSG_CMD + 9;
		public final static int DEL_PLACE_MSG = MIN_PLACE_MSG_CMD + 10;
		public final static int SHOW_MSG_ONMAP = MIN_PLACE_MSG_CMD + 12;
		public final static int CANCEL_SEND_MSG = MIN_PLACE_MSG_CMD + 13;
		public final static int MESSAGE_OPEN_LIST_CMD = MIN_PLACE_MSG_CMD + 14;
		public final static int CLEAR_ALL = MIN_PLACE_MSG_CMD + 15;
		public final static int SHOW_PLACE_MESSAGE_NOTIFICATION = MIN_PLACE_MSG_CMD + 16;
		public final static int MAX_PLACE_MSG_CMD = 10020;
	}

	public static final class SearchCmd {
		/**
		 * Offsets are not declared in numeric order. Those in use are 1 to 6, 9 to 47 and 51 to
		 * 55, so 8055 is the highest, and 0, 7, 8 and 48 to 50 are unassigned. Check this list
		 * before picking a new offset, which must stay at 999 or below to remain within
		 * MAX_SEARCH_CMD.
		 */
		public final static int MIN_SEARCH_CMD = 8000;
		public final static int SEARCH_REVGEOCODE = MIN_SEARCH_CMD + 1;
		public final static int SEARCH_FUELSEARCH = MIN_SEARCH_CMD + 2;
		public final static int SEARCH_GEOCODE = MIN_SEARCH_CMD + 3;
		public final static int SEARCH_LOCALSEARCH = MIN_SEARCH_CMD + 4;
		public final static int SEARCH_WEATHERSEARCH = MIN_SEARCH_CMD + 5;
		public final static int SEARCH_EVENTSEARCH = MIN_SEARCH_CMD + 6;
		public final static int SEARCH_TRAFFIC_INCIDENTS = MIN_SEARCH_CMD + 46;
		public final static int SEARCH_TRAFFIC_INCIDENTS_CANCEL = MIN_SEARCH_CMD + 47;
		public final static int LOCAL_SEARCH_NEXT = MIN_SEARCH_CMD + 12;
		public final static int LOCAL_SEARCH_PREV = MIN_SEARCH_CMD + 13;
		public final static int OPEN_DETAIL_VIEW = MIN_SEARCH_CMD + 9;
		public final static int READ_DATA_CACHE = MIN_SEARCH_CMD + 10;
		public final static int OPEN_BUSINESS_LIST = MIN_SEARCH_CMD + 11;
		public static final int OPEN_GAS_LIST = MIN_SEARCH_CMD + 14;
		public static final int OPEN_MOVIE_LIST = MIN_SEARCH_CMD + 17;
		public final static int FUEL_SEARCH_NEXT = MIN_SEARCH_CMD + 15;
		public final static int FUEL_SEARCH_PREV = MIN_SEARCH_CMD + 16;
		public final static int MOVIE_SEARCH_NEXT = MIN_SEARCH_CMD + 18;
		public final static int MOVIE_SEARCH_PREV = MIN_SEARCH_CMD + 19;
		public static final int OPEN_EVENT_LIST = MIN_SEARCH_CMD + 23;
		public static final int OPEN_THEATER_LIST = MIN_SEARCH_CMD + 20;
		public static final int THEATER_SEARCH_NEXT = MIN_SEARCH_CMD + 33;
		public static final int THEATER_SEARCH_PREV = MIN_SEARCH_CMD + 34;
		public static final int EVENT_SEARCH_NEXT = MIN_SEARCH_CMD + 21;
		public static final int EVENT_SEARCH_PREV = MIN_SEARCH_CMD + 22;
		public static final int ADDRESS_SEARCH_NEXT = MIN_SEARCH_CMD + 28;
		public static final int ADDRESS_SEARCH_PREV = MIN_SEARCH_CMD + 29;
		public static final int OPEN_ADDRESS_LIST = MIN_SEARCH_CMD + 25;
		public final static int SEARCH_CANCEL_REQUEST = MIN_SEARCH_CMD + 24;
		// task cancel
		public final static int SEARCH_GEOCODE_CANCEL = MIN_SEARCH_CMD + 45;
		/**
		 * Cancel codes pair with their searches by name only: SEARCH_REVGEOCODE is 8001 but its
		 * cancel is 8037, and SEARCH_FUELSEARCH is 8002 with cancel 8039. No fixed distance links
		 * a search to its cancel.
		 */
		public final static int SEARCH_REVGEOCODE_CANCEL = MIN_SEARCH_CMD + 37;
		public final static int SEARCH_FUELSEARCH_CANCEL = MIN_SEARCH_CMD + 39;
		public final static int SEARCH_MOVIESEARCH_CANCEL = MIN_SEARCH_CMD + 40;
		public final static int SEARCH_WEATHERSEARCH_CANCEL = MIN_SEARCH_CMD + 41;
		public final static int SEARCH_THEATERSEARCH_CANCEL = MIN_SEARCH_CMD + 42;
		public final static int SEARCH_EVENTSEARCH_CANCEL = MIN_SEARCH_CMD + 44;
		public final static int SEARCH_LOCALSEARCH_CANCEL = MIN_SEARCH_CMD + 43;

		public static final int OPEN_DETAIL_FROM_MAP = MIN_SEARCH_CMD + 27;
		public static final int PREPARE_OPEN_MAP = MIN_SEARCH_CMD + 26;
		public static final int OPEN_MAP_FROM_DETAIL = MIN_SEARCH_CMD + 30;
		public static final int SEARCH_MOVIESEARCH = MIN_SEARCH_CMD + 35;
		public static final int SEARCH_THEATERSEARCH = MIN_SEARCH_CMD + 32;
		public static final int SEARCH_GET_GPS_LOCATION = MIN_SEARCH_CMD + 36;

		public static final int OPEN_WEATHER_RESULT = MIN_SEARCH_CMD + 31;
		public static final int OPEN_AIRPORT_LIST = MIN_SEARCH_CMD + 51;

		// book mark for weather service
		public static final int OPEN_WEATHER_BY_KEY = MIN_SEARCH_CMD + 38;

		// bookmark for weather detail info view
		public static final int OPEN_WEATHER_DETAIL = MIN_SEARCH_CMD + 52;

		// sorting cache rows
		public static final int LOCAL_SEARCH_SORT_DISTANCE = MIN_SEARCH_CMD + 53;
		public static final int LOCAL_SEARCH_SORT_RELEVANCE = MIN_SEARCH_CMD + 54;

		// local search with suggested string
		public static final int LOCAL_SEARCH_SUGGESTED = MIN_SEARCH_CMD + 55;

		public final static int MAX_SEARCH_CMD = 8999;
	}

	public static final class NavigationCmd {
		/**
		 * Offsets 0 to 7 and 10 to 23 are in use, giving 7000 to 7023 with 7008 and 7009
		 * unassigned, all well under MAX at 7999.
		 */
		public final static int MIN_NAVIGATION_CMD = 7000;
		public final static int GET_NAV_SUMMARY = MIN_NAVIGATION_CMD + 0;
		public final static int START_NAV_TRACING = MIN_NAVIGATION_CMD + 1;
		public final static int PAUSE_NAVIGATION = MIN_NAVIGATION_CMD + 2;
		public final static int RESUME_NAVIGATION = MIN_NAVIGATION_CMD + 3;
		public final static int FEED_NEW_GPS_FIX = MIN_NAVIGATION_CMD + 4;
		public final static int CANCEL_BEGINE_NAV = MIN_NAVIGATION_CMD + 5;
		public final static int DO_DETOUR = MIN_NAVIGATION_CMD + 6;
		public final static int CANCEL_GET_SUMMARY = MIN_NAVIGATION_CMD + 7;
		public final static int START_TRACKING_GPS = MIN_NAVIGATION_CMD + 10;
		public final static int STOP_GPS_LISTENING = MIN_NAVIGATION_CMD + 11;
		public final static int PLAY_ANNOUNCE = MIN_NAVIGATION_CMD + 12;
		public final static int CANCEL_DO_DETOUR = MIN_NAVIGATION_CMD + 13;
		public final static int START_DETOUR = MIN_NAVIGATION_CMD + 14;
		public final static int STOP_CLEAR_MEMORY = MIN_NAVIGATION_CMD + 15;
		public final static int TRIGGER_RECALCULATE = MIN_NAVIGATION_CMD + 16;
		public final static int GET_TRIP_INFO = MIN_NAVIGATION_CMD + 17;
		public final static int REGISTER_NAV_CALLBACK = MIN_NAVIGATION_CMD + 18;
		public final static int REGISTER_BACKGROUND_RUNNING_LISTENER = MIN_NAVIGATION_CMD + 19;

		public final static int CHANGE_NAVIGATION_VOLUME = MIN_NAVIGATION_CMD + 20;

		/*
		 * Main purpose is to warm up location provider and collect gps fix
		 * without display map
		 */
		public final static int WARM_UP_GPS = MIN_NAVIGATION_CMD + 21;

		public final static int START_TRACKING_WITH_ACCURACY_CHECK = MIN_NAVIGATION_CMD + 22;

		public final static int CLEAR_DETOUR_PARAMS = MIN_NAVIGATION_CMD + 23;

		public final static int MAX_NAVIGATION_CMD = 7999;
	}

	public static final class MovieCmd {
		/**
		 * Only bounds: the block 6000 to 6999 is reserved, and no movie command is defined inside
		 * it here.
		 */
		public final static int MIN_MOVIE_CMD = 6000;
		public final static int MAX_MOVIE_CMD = 6999;
	}

	public static final class MessageCmd {
		/**
		 * Request and cancel codes alternate: 5001 checks status and 5002 cancels that check,
		 * while 5003 gets a message and 5004 cancels the get.
		 */
		public final static int MIN_MESSAGE_CMD = 5000;
		public final static int CHECK_SERVER_MESSAGE_STATUS = MIN_MESSAGE_CMD + 1;
		public final static int CHECK_SERVER_MESSAGE_STATUS_CANCEL = MIN_MESSAGE_CMD + 2;
		public final static int GET_SERVER_MESSAGE = MIN_MESSAGE_CMD + 3;
		public final static int GET_SERVER_MESSAGE_CANCEL = MIN_MESSAGE_CMD + 4;
		public final static int MAX_MESSAGE_CMD = 5999;
	}

	// begin-----------------------------GeoPoke Command--------------------
	public static final class GeoPokeCmd {

		public final static int MIN_GEOPOKE_CMD = 1000;

		public final static int MAX_GEOPOKE_CMD = 1999;
	}

	// end-----------------------------GeoPoke Command----------------------

	// begin-----------------------------LocalAd Command--------------------
	public static final class LocalAdCmd {
		// constants for command
		public static final int MIN_LOCALAD_CMD = 2000;
		/**
		 * Like GeoPokeCmd and LocWizardCmd, only bounds are given. Counting MapCmd (0 to 999), the
		 * reserved blocks run in steps of one thousand from 0 up to SearchCmd's 8999 without
		 * overlapping.
		 */
		public static final int MAX_LOCALAD_CMD = 2999;
	}

	// end-----------------------------LocalAd Command----------------------

	// begin-----------------------------LocWizard Command--------------------

	public static final class LocWizardCmd {
		public final static int MIN_LOCWIZARD_CMD = 3000;

		public final static int MAX_LOCWIZARD_CMD = 3999;

	}

	// end-----------------------------LocWizard Command----------------------

	// begin-----------------------------MainView Command--------------------
	public static final class MainViewCmd {

		/**
		 * Theme names are lower case, while the carousel values below are upper case with a
		 * CAROUSEL_VALUE_ prefix. GAS holds the text CAROUSEL_VALUE_FUEL, so code matching stored
		 * values must use the constant, not its name.
		 */
		public static final String CAROUSEL_THEME = "carousel";
		public static final String MAP_THEME = "map";

		public static final String GAS = "CAROUSEL_VALUE_FUEL";
		public static final String TIPS = "CAROUSEL_VALUE_TIPS";
		public static final String WEATHER = "CAROUSEL_VALUE_WEATHER";
		public static final String MOVIE = "CAROUSEL_VALUE_MOVIE";

		public static final String ROAMING = "ROAMING";
		public static final String ADDRESS = "ADDRESS";

		/**
		 * Offsets in use are 1, 2, 3, 5, 7, 8, 12 to 16 and 18 to 22, plus 103 to 105 for
		 * callbacks. The highest code is therefore 4105, still under MAX at 4999.
		 */
		public static final int MIN_MAINVIEW_CMD = 4000;
		public static final int MAINVIEW_START_CMD = MIN_MAINVIEW_CMD + 1;
		public static final int MAINVIEW_PAUSE_CMD = MIN_MAINVIEW_CMD + 2;
		public static final int MAINVIEW_STOPWHOLEAPP_CMD = MIN_MAINVIEW_CMD + 3;
		public static final int MAINVIEW_UPDATE_ALL_DATA = MIN_MAINVIEW_CMD + 5;
		public static final int MAINVIEW_GEOCODE_GPS = MIN_MAINVIEW_CMD + 7;
		public static final int MAINVIEW_GET_CONTENT = MIN_MAINVIEW_CMD + 8;
		public static final int MAINVIEW_ROAMING_MODE = MIN_MAINVIEW_CMD + 12;
		public static final int MAINVIEW_UNREGISTER_OBSERVER = MIN_MAINVIEW_CMD + 13;
		public static final int MAINVIEW_REGISTER_OBSERVER = MIN_MAINVIEW_CMD + 14;

		public static final int MAINVIEW_OPEN_RESULT = MIN_MAINVIEW_CMD + 15;
		public static final int MAINVIEW_REFRESH_DATA = MIN_MAINVIEW_CMD + 16;

		/**
		 * The pair 4020 and 4021 is declared before 4018 and 4019, so declaration order is not
		 * numeric order here either.
		 */
		public static final int MAINVIEW_START_OTA = MIN_MAINVIEW_CMD + 20;
		public static final int MAINVIEW_CANCEL_OTA = MIN_MAINVIEW_CMD + 21;

		public static final int MAINVIEW_PREFERENCE_CHANGE = MIN_MAINVIEW_CMD + 18;
		public static final int MAINVIEW_OPEN_MAP = MIN_MAINVIEW_CMD + 19;
		public static final int MAINVIEW_START_EULA = MIN_MAINVIEW_CMD + 22;

		/**
		 * Callback codes jump to offsets 103 to 105, leaving 4023 to 4102 unassigned between the
		 * commands and the callbacks.
		 */
		public final static int MAINVIEW_CACHEMAP_CALLBACK = MIN_MAINVIEW_CMD + 103;
		public final static int MAINVIEW_CURRENTGPS_CALLBACK = MIN_MAINVIEW_CMD + 104;
		public final static int MAINVIEW_UPDATE_LOCATION = MIN_MAINVIEW_CMD + 105;

		public static final int MAX_MAINVIEW_CMD = 4999;
	}

	public static final class MapCmd {
		/**
		 * MIN is 0 but codes start at offset 101: 101 request, 103 show POI and 104 cancel.
		 * Offsets 105 to 118 cover the GPS, address, tile and incident commands, and 102 is
		 * unassigned; all stay under MAX at 999.
		 */
		public final static int MIN_MAP_CMD = 0;
		public final static int MAP_REQUEST_CMD = MIN_MAP_CMD + 101;
		public final static int MAP_CANCEL_CMD = MIN_MAP_CMD + 104;
		public final static int MAP_SHOWPOI_CMD = MIN_MAP_CMD + 103;
		public final static int MAP_CURRENT_GPS_CMD = MIN_MAP_CMD + 105;
		public final static int MAP_CURRENT_ADDRESS_CMD = MIN_MAP_CMD + 108;
		public final static int MAP_CANCEL_CURRENT_ADDRESS_CMD = MIN_MAP_CMD + 109;
		public final static int MAP_CONSTANT_GPS_CMD = MIN_MAP_CMD + 106;
		public final static int MAP_STOP_GPS_CMD = MIN_MAP_CMD + 107;
		public final static int MAP_TILE_REQUEST_TILES = MIN_MAP_CMD + 110;
		public final static int MAP_TILE_CANCEL_REQUEST_TILES = MIN_MAP_CMD + 111;
		public final static int MAP_TILE_CLEAR = MIN_MAP_CMD + 112;
		public final static int MAP_TILE_RETURN_TILE = MIN_MAP_CMD + 113;
		public final static int MAP_TILE_RETURN_BOOLEAN_TILEAVAILABLE = MIN_MAP_CMD + 114;
		public final static int MAP_TILE_RETURN_BOOLEAN_TRAFFICAVAILABLE = MIN_MAP_CMD + 115;
		public final static int MAP_TILE_REGISTER_MAP = MIN_MAP_CMD + 116;
		public final static int MAP_TILE_UNREGISTER_MAP = MIN_MAP_CMD + 117;
		public final static int MAP_SHOWINCIDENT_CMD = MIN_MAP_CMD + 118;
		// end--------------------calling MAP COMMAND-----------------------------
		// max command pool, modify it before adding command

		public final static int MAX_MAP_CMD = 999;

	}

	public static final class PAL {
		/**
		 * Relative paths with no leading slash, so they only name a location once joined to a base
		 * directory by whoever reads them.
		 */
		public static final String TEMPLATE_PATH = "data/n1";
		public static final String QA_TEMPLATE_PATH = "data/n3";
		public static final String FILE_TEMPLATE_PATH = "data/n2";
	}

	/**
	 * Service control constant.
	 * 
	 */
	public static final class ServiceControl {
		/**
		 * Negative, so it lies below every command code in this document, all of which are zero or
		 * above.
		 */
		public static final int SERVICE_CONTROL = -1;
	}

	/**
	 * The standard for the search intent need after put and get.
	 * 
	 */
	public static final class SearchIntents {

		/**
		 * Key texts are upper case and mostly match their field names, but some differ letter for
		 * letter, such as search_condition_catecode. Code on both ends should name the constant
		 * instead of typing the text.
		 */
		public static final String search_condition = "SEARCH_CONDITION";
		public static final String search_condition_venueid = "SEARCH_CONDITION_VENUEID";
		public static final String search_condition_where = "SEARCH_CONDITION_WHERE";
		public static final String search_condition_latitude = "SEARCH_CONDITION_LATITUDE";
		public static final String search_condition_longitude = "SEARCH_CONDITION_LONGITUDE";
		public static final String search_condition_when = "SEARCH_CONDITION_WHEN";
		public static final String search_condition_catecode = "SEARCH_CODITION_CATECODE";
		public static final String search_condition_searchfilter = "SEACH_CONDITION_SEARCHFILTER";
		public static final String search_condition_searchtext = "SEARCH_CONDITION_SEARCHTEXT";
		public static final String sorted_by_distance = "SORTED_BY_DISTANCE";
		public static final String from_search_nearby = "FROM_NEARBY";
		public static final String search_spelling_suggestion = "SPELLING_SUGGESTION";

		public static final String place_name = "NAME";
		public static final String place_address = "ADDRESS";
		public static final String place_tel = "TEL";
		public static final String place_icon = "ICON";
		public static final String place_category = "CATEGORY";
		public static final String place_geocode = "GEOCODE";
		public static final String place_distance = "DISTANCE";
		public static final String result_list_outstate_first = "RESULT_LIST_OUTSTATE_FIRST";
		public static final String result_list_outstate_last = "RESULT_LIST_OUTSTATE_LAST";
		public static final String HAS_MORE = "HAS_MORE";

		public static final String movie_name = "MOVIE_NAME";
		public static final String movie_level = "MOVIE_LEVEL";
		public static final String movie_rating_star = "MOVIE_RATING_STAR";
		public static final String movie_play_time = "MOVIE_PLAY_TIME";

		public static final String event_search_time = "EVENT_SEARCH_TIME";
		public static final String event_search_day = "EVENT_SEARCH_DAY";

		public static final String location_from_theatre = "location_from_theatre";

		public static final String gps_debug_mode = "GPS_DEBUG_MODE";

		public static final String key_of_cache = "KEY_OF_CACHE";

		public static final String map_activity_type = "MAPACTIVITY_TYPE";
		public static final String search_detail_type = "SEARCH_DETAIL_TYPE";
		public static final String search_detail_position = "SEARCH_DETAIL_POSITION";
		public static final String search_detail_first = "SEARCH_DETAIL_FIRST";

		// for country shown
		public static final String search_address_country_selection = "SEARCH_ADDRESS_COUNTRY_SELECTION";
		public static final String search_address_place_mode = "SEARCH_ADDRESS_PLACE_MODE";
		/**
		 * Same text, "country_code", as Preferences.preference_country_code. One is an intent
		 * extra key and the other a preference key, and nothing in the code connects the two uses.
		 */
		public static final String country_code = "country_code";

		public static final String category_name = "category_name";

		public static final String local_search = "LOCAL_SEARCH";

		public static final String search_weather_loctext = "SEARCH_WEATHER_LOCTEXT";

		public static final String progress_bar_message = "PROGRESSBAR_MESSAGE";

		public static final String fule_search_avg = "FULE_SEARCH_AVG";
		public static final String fule_search_low = "FULE_SEARCH_LOW";
		public static final String fule_search_currency = "FULE_SEARCH_CURRENCY";

		public static final String weather_index = "WEATHER_INFORMATION";
		public static final String extra_event_sum = "event_sum";

		// this message use to show searchBy enforce dialog
		public static final String search_from_nav = "FROM_NAV";

		public static final String enable_bing_title = "ENABLE_BY_BING";

		// this message use to show shutdown app
		public static final String SHUTDOWN_APP = "SHUTDOWN_APP";

		// this message use to show shutdown app from masterclear
		public static final String SHUTDOWN_APP_FROM_MASTERCLEAR = "SHUTDOWN_APP_FROM_MASTERCLEAR";

		public static final String loc_wizard_selected_position = "LOC_WIZARD_SELECTED_POSITION";
		// search type
		public static final int WHEREAMI = 0;
		public static final int FOLLOWME = 1;

		public static final int FAVORITEPLACE = 1;
		public static final int PLACEMAP = 2;
		public static final int AIRPORT = 2;
		public static final int MYSEARCHES = 3;
		public static final int RECENTPLACE = 0;
		public static final String CONTACT_ADDRESS = "CONTACT_ADDRESS";

		public static final String activity_style = "ACTIVITY_STYLE";
		public static final String activity_text = "ACTIVITY_TEXT";
		public static final String activity_title = "ACTIVITY_TITLE";
	}

	// begin-----------------------------Preferences Command--------------------
	public static final class Preferences {

		// general
		public static final String preference = "com.alvedor.DROID_preferences";

		public static final String sync_message_preference = "sync_place_inbox";

		public static final String preference_country_code = "country_code";
		/**
		 * Each synced kind has its own pair of ID and Gen keys. Recent and favorite use prefixed
		 * names, while message sync uses the bare "lastID" and "lastGen".
		 */
		public static final String preference_sync_recent_lastid = "recent_lastID";
		public static final String preference_sync_recent_lastgen = "recent_lastGen";

		public static final String preference_sync_favorite_lastid = "favorite_lastID";
		public static final String preference_sync_favorite_lastgen = "favorite_lastGen";

		public static final String preference_sync_message_lastid = "lastID";
		public static final String preference_sync_message_lastgen = "lastGen";

		public static final String preference_position_latitude = "latitude";
		public static final String preference_position_longitude = "longitude";
		public static final String preference_position_address = "address";

		public static final String preference_app2app_country = "app2app_default_country";

		public static final String preference_copy_qalog = "button_copyqalog";
		public static final String preference_upload_qalog = "button_uploadqalog";

		public static final String preference_dump_heap = "button_dumpheap";

		public static final String notify_sync = "notify_sync";

		public static final String preference_share_traffic_has_accepted = "share_traffic_has_accepted";

		/**
		 * Stored as text, with "0" meaning enabled and "1" disabled. ROAMING_ON and ROAMING_OFF
		 * below use the same pairing, so "1" does not mean on for either setting.
		 */
		public static final String SHARE_TRAFFIC_ENABLE = "0";
		public static final String SHARE_TRAFFIC_DISABLE = "1";

		// --------------------navigation option captions-------------
		public static final String navigation_option_prefs = "com.alvedor.DROID.NAV_PREFER";

		/**
		 * Navigation option keys begin with "nav_". The route type and its image have separate
		 * keys, so updating one does not change the other.
		 */
		public static final String navigation_option_type_key = "nav_type";
		public static final String navigation_option_type_img_key = "nav_type_img";

		public static final String navigation_option_show_cameras_key = "nav_cameras";
		public static final String navigation_option_show_places_key = "nav_places";
		public static final String navigation_option_traffic_key = "nav_traffic";

		public static final String navigation_option_avoid_ferries_key = "nav_avoid_ferries";
		public static final String navigation_option_avoid_highway_key = "nav_avoid_highway";
		public static final String navigation_option_avoid_toll_key = "nav_avoid_toll";
		public static final String navigation_option_avoid_hov_key = "nav_avoid_hov";
		public static final String navigation_option_route_key = "nav_route";

		// -------------------carousel opreferences------------
		public static final String PREF_CAROUSEL = "preferences.carousel";
		public static final String PREF_PRIVACY = "preferences.privacy";

		/*
		 * Preference Constants
		 */
		public static final String loc_wizard_prefs = "com.alvedor.DROID.LOC_WIZARD_PREFS";

		public static final String category_key = "map_category";

		public static final String guid_preference = "guid";

		public static final String first_boot = "first_boot";

		// the preference for the startup
		public static final String startup_controller_preference = "StartupController";

		// the country and language shown
		public static final String language_country_preference = "PREFERENCES";

		public static final String preference_first_boot = "first_boot";

		// the preference for the license service
		public static final String license_preference = "license";
		public static final String preference_license = "license_key";
		public static final String preference_license_link = "license_link";
		public static final String preference_license_ts = "license_ts";
		public static final String preference_license_token = "license_token";
		/**
		 * The token's length has a key of its own next to the token, as the guid's length does
		 * with preference_guid_length.
		 */
		public static final String preference_license_token_length = "license_token_length";
		public static final String preference_license_status = "license_status";

		public static final String facebook_preference = "facebook";
		public static final String preference_is_facebook_activate = "facebook_is_activate";

		public static final String preference_guid_length = "guid_length";

		public static final String preference_lastgen = "lastGen";

		public static final String preference_lastMDN = "mdn_lastused";

		public static final String preference_dpi = "dpi";

		public static final String preference_check_for_update = "check_update";

		public static final String preference_country = "Country";
		public static final String preference_language = "Language";

		public static final String preference_unreadsms_content = "unread_sms_content";
		public static final String preference_unreadsms_count = "unread_sms_count";

		public static final String preference_main_menu_theme = "home";

		public static final String preference_gps_boolean = "checkbox_gps";
		public static final String preference_cellid_boolean = "checkbox_cellid";
		public static final String preference_billing_boolean = "checkbox_billing";

		public static final String preference_msg_sync_state = "sync_state";

		public static final String preference_updated_favorite = "deleted_favorite";
		public static final String preference_deleted_favorite = "deleted_favorite";

		public static final String preference_deleted_recent = "deleted_recent";

		/**
		 * Text with a capital letter and a space, unlike the key names around it. Any comparison
		 * against it must match that spelling exactly.
		 */
		public static final String ALL_EVENTS = "All Events";

		public static final String preference_bluetooth_setting = "bluetooth_setting";
		public static final String preference_placemsg_delete = "placemsg_delete";

		public static final String preference_server_msg_ids = "serverMsgIds";

		public static final String ROAMING_OFF = "1";// turn off the roaming
		public static final String ROAMING_ON = "0";// turn on the roaming
		/**
		 * A key of its own, separate from the ROAMING_ON and ROAMING_OFF values above, which are
		 * the values stored rather than keys.
		 */
		public static final String preference_roaming_mock = "roaming_mock";

		public static final String preference_eula = "button_eula";
		public static final String preference_hide_eula = "hide_eula";

		public static final String preference_servlets_mapping = "servlets_mapping";

		public static final String preference_qalog_boolean = "checkbox_usingqalog";

		/**
		 * Key text and field name are identical.
		 */
		public static final String preference_support_carousel = "preference_support_carousel";

		public static final String FILE_SET_NODE_ALL = "All";

	}

	// begin-----------------------------UI Command--------------------

	public static final class UI {
		public static final int DEFAULT_LIST_DURATION = 10;
		public static final int DEFAULT_ZOOM_IN_UNCERTAIN_GPS = 16;

		/**
		 * 505 lies far below the 3927450 dialog run, so it cannot collide with those ids.
		 */
		public static final int help_dialog_id = 505;
		public static final int DIVIDER_WIDTH_PIXEL = 1;

		public static final int splash_pending_time = 1500;

		/**
		 * Color.argb packs alpha, red, green and blue into one int with alpha in the top byte, so
		 * (255, 150, 90, 150) gives 0xFF965A96, fully opaque. With the top bit set the int is
		 * negative. Being a method call, it is evaluated when UI is initialised rather than copied
		 * into readers at compile time.
		 */
		public static final int navigation_current_route_color = Color
				.argb(255, 150, 90, 150);

		/**
		 * Same packing: (255, 255, 100, 0) gives 0xFFFF6400, again fully opaque and also evaluated
		 * when UI is initialised.
		 */
		public static final int navigation_detour_route_color = Color.argb(255,
				255, 100, 0);

	}

	// end-----------------------------UI Command----------------------

	/**
	 * Add extras for intents within SMS Notificaiotn Service
	 * 
	 * 
	 */
	public static final class SmsIntents {

		// sending the new message for about
		public static final String sms_receive = "sms_receive";

		// SMSNotification service related
		public static final String sms_body = "smsbody";

		// for custom poi option to inbox sms
		public static final String custompoi_insert = "custompoi_insert";
		/**
		 * Name and description of a custom POI travel under two separate keys, beside the insert
		 * key above.
		 */
		public static final String custompoi_name = "custompoi_name";
		public static final String custompoi_desc = "custompoi_desc";

		public static final int sms_new_msg_action = 0;

		// set up the three care about the notification action constant
		public static final String notification_action_type = "notification_action_type";
		/**
		 * The value text differs from the field name in places: notification_sender holds
		 * "notification_text". Both ends should use the constant.
		 */
		public static final String notification_send_data = "notification_data";
		public static final String notification_sender = "notification_text";

		public static final String notification_total_number = "notification_total_number";

		public static final String notification_recent_pkgname = "notification_recent_pkgname";

		// will start the sync procdue when receive the new inbox
		public static final String start_sync_new = "sync_new_message";

	}

	/**
	 * Use to show the dialog.
	 * 
	 */
	public static final class DialogActivity {
		/**
		 * Dialog content can come either as literal text or as a resource id, each under its own
		 * key.
		 */
		public static final String CONTENT_TEXT = "content_text";
		public static final String CONTENT_RESID = "content_resid";
	}

	public static final class Intents {

		// alert dialog extras
		public static final String alertdialog_btn1 = "btn1";
		public static final String alertdialog_btn2 = "btn2";
		public static final String alertdialog_message = "message";

		public static final String map_feature_type = "map_feature_type";
		/**
		 * Feature types run 0 to 2, with location as the 0 value declared last. A reader that
		 * defaults a missing type to 0 treats it as location.
		 */
		public static final int map_feature_localsearch = 1;
		public static final int map_feature_app2app = 2;
		public static final int map_feature_location = 0;

		public static final String map_show_traffic = "map_show_traffic";

		public static final String map_location_zoomlevel = "location_level";

		// the extra for the custom poi
		public static final String map_POIContent = "POIContent";

		// the poi style
		public static final String map_poiStyle = "poiStyle";

		// the center POI
		public static final String map_centerPOI = "centerPOI";

		// used to restore the order of incident
		public static final String map_incidents_sort = "map_incidents_sort";

		// using for POI to indicate the type that POI should show
		public static final String map_poi_handle_type = "map_poi_handle_type";
		/**
		 * Handle types run 0 to 5. The last one, map_poi_incident, drops "handle" from its name
		 * but continues the same run of values.
		 */
		public static final int map_poi_handle_search = 0;
		public static final int map_poi_handle_message = 1;

		public static final int map_poi_handle_detailview = 2;

		public static final int map_poi_handle_traffic_incident_detailview = 3;

		public static final int map_poi_handle_idmode = 4;

		public static final int map_poi_incident = 5;

		public static final String traffic_incident_detour_start = "incident_detour_start";

		/**
		 * Key texts in this incident group differ from their field names, for example
		 * "incident_data_type" here, so use the constants on both ends.
		 */
		public static final String traffic_incident_activity_data = "incident_data_type";

		public static final String traffic_incident_activity_index = "incident_data_index";

		public static final String traffic_incident_which = "incident_which";

		public static final String traffic_incident_activity_mode = "incident_show_mode";

		public static final String filter_featureId = "filter_featureId";

		public static final String filter_countrycode = "filter_countrycode";

		public static final String map_showpoi_ignore_premium = "map_showpoi_ignore_premium";

		public static final String map_showpoi_single = "map_showpoi_single";

		public static final String map_list_raw_index = "map_list_raw_index";

		public static final String map_display_zoom_level = "map_display_zoom_level";

		public static final String exception_code = "exception_code";

		// share to about
		// default share place message box title
		public static final String share_place_box_title = "box_title";
		/**
		 * Generic key texts "position" and "type". Another extra with the same text in the same
		 * intent would overwrite the value stored under them.
		 */
		public static final String share_place_msg_position = "position";
		public static final String share_place_msg_type = "type";

		// for the call and email when press save to contact
		public static final String contact_person_name = "contact_person_name";
		public static final String contact_person_id = "contact_person_id";
		public static final String contact_address_type = "contact_address_type";

		// set up the what of the search intent to choose the search
		public final static String search_what_extra = "search_what";

		public final static String searchCatCode = "searchCatCode";

		// init account
		public static final String share_clean_wizard = "clean_wizard";

		// call for startup screen from beginning
		public static final String app2pp_enable_mainview = "app2pp_enable_mainview";

		// when the location intent
		public static final String location_intent = "location_intent";
		public static final String location_from_contact = "location_from_contact";

		// app2app start navigation through startupscreen
		public static final String app2app_start_nav = "app2app_start_nav";

		/**
		 * Upper-case key text, unlike the lower-case extras around it.
		 */
		public static final String app2app_version_name = "APPVERSION";

		public static final String navigation_start_from_upgrade = "navigation_start_from_upgrade";

		// synchronization operaton
		// automatic means the should be begin check time to sync
		// immediate means sync as soon as possible
		public static final String automatic_sync = "automatic_sync";
		public static final String immediate_sync = "immediate_sync";

		public static final String handle_sync_result = "handle_sync";

		// for attach message operation
		public static final String share_msg_content = "msg_content";
		public static final String share_phone_num = "phone_number";

		// for location service operation
		public static final String location_service = "location_service";

		// the sms notification start for about
		public static final String sms_start_sync_recents_favorites = "sms_start_sync_recents_favorites";

		public final static String name_of_bundle = "name_of_bundle";

		// for the extra about the image number
		public final static String photo_number = "PHOTO_NUMBER";
		/**
		 * Each launch source has its own startupscreen key: app2app, SMS and custom POI, plus a
		 * key for an SMS count.
		 */
		public final static String app2app_start_startupscreen = "app2app_start_startupscreen";
		public final static String sms_start_startupscreen = "sms_start_startupscreen";

		public final static String cpoi_start_startupscreen = "cpoi_start_startupscreen";
		public final static String sms_count_startupscreen = "sms_count_startupscreen";
		/**
		 * The key texts drop the app2app prefix that the field names carry, giving
		 * "geocode_address" and "geocode_cachekey".
		 */
		public final static String app2app_geocode_address = "geocode_address";
		public final static String app2app_geocode_cachekey = "geocode_cachekey";

		public final static String navigation_exit_to = "nav_exit_to";
	}

	// define the expression for GPSFeatures Item
	// begin---------------------GPSFeaturesMap----------------------------
	public static final class GPSFeaturesMap {
		/**
		 * Feature names are lower case with no separators between words.
		 */
		public static final String ABN_WHEREAMIMAP = "whereamimap";

		public static final String ABN_FOLLOWMEMAP = "followmemap";

		public static final String ABN_NORMALMAP = "normalmap";

		public static final String ABN_TRACKNAV = "tracknav";

		public static final String ABN_INITIALNAV = "initialnav";

		public static final String ABN_LOCALSEARCH = "localsearch";

		public static final String ABN_MESSAGE = "message";

	}

	// end-----------------------------GPSFeaturesMap----------------------

	// begin-----------------------------Actions Service--------------------

	/**
	 * Define the common used Action for the Activity Intent
	 * 
	 */
	public static final class Actions {

		// the extra for the app2app call from outside source
		public static final String APP2APP = "com.nim.AlveDor.app2app";
		/**
		 * The extra name "context" accompanies the APP2APP action string.
		 */
		public static final String APP2APPExtra = "context";

		public static final String APP2APPURI = "nim_atlasbooknavigator_app2app";

		/**
		 * A separate action string for the internal SMS notification, distinct from the APP2APP
		 * action above.
		 */
		public static final String SMSNOTIFICATION = "com.nim.navbuilder.internal.sms";
	}

}
