package com.jalnetec.debug;

import com.jalnetec.debug.internal.DefaultQALogger;
import com.jalnetec.debug.internal.QALoggerImpl;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.internal.CoreTPSUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The QALogger class contains methods to create log records. It is intended for
 * QA testing purpose.
 * 
 */
public class QALogger {

    /** Constant for logging the entry of a route request */
    private static final short ROUTE_ID_RECORD = 9;

    /** Constant for logging a platform error */
    private static final short LOG_PLATFORM_ERROR = 10;

    /** Constant for logging a network error. */
    private static final short LOG_NETWORK_ERROR = 11;

    /** Constant for logging a fatal error */
    private static final short LOG_FATAL_ERROR = 12;

    /** Constant for a GPS Fix */
    private static final short GPS_FIX_RECORD = 3;

    /** Constant for filtered GPS Fix */
    private static final short GPS_FIX_FILTERED_RECORD = 35;

    /** Constant for the origin of a GPS Fix */
    private static final short GPS_FIX_ORIGIN_RECORD = 38;

    /** Constant for enabling or disabling GPS fix */
    private static final short GPS_FIX_REQUEST = 31;

    /** Constant for starting a GPS tracking */
    private static final short START_GPS_TRACKING = 41;

    /** Constant for logging a GPS error */
    private static final short LOG_GPS_ERROR = 43;

    /** Constant for ending a GPS tracking */
    private static final short END_GPS_TRACKING = 42;

    /* Constants for net events */
    /** Constant for logging the occurrence of a network event. */
    private static final short LOG_NETWORK_EVENT = 39;

    /** Constant for logging a http query. */
    private static final short LOG_NETWORK_QUERY = 69;

    /** Constant for logging a reply to a http query */
    private static final short LOG_NETWORK_RESPONSE = 70;

    /** Constant for logging a http query with additional information. */
    private static final short LOG_NETWORK_QUERY_EXTENDED = 88;

    /** Constant for logging a reply with additional information. */
    private static final short LOG_NETWORK_RESPONSE_EXTENDED = 89;

    /** Constant for logging an extended network error. */
    private static final short LOG_NETWORK_ERROR_EXTENDED2 = 91;

    /** Constant for logging an off route event. */
    private static final short LOG_OFF_ROUTE = 18;

    /** Constant for logging analytic information */
    private static final short LOG_ANALYTICS = 78;

    /** Constant for logging the client session ID */
    private static final short LOG_CLIENT_SESSION_ID = 142;

    /** Constant for SMS */
    private static final short SMS_RECORD = 50;

    /** Constant for starting a QCP_BASE */
    private static final short QCP_BASE_START = 19;

    /** Constant for the rom cache look-up for QCP_BASE component */
    private static final short QCP_BASE_CACHE_LU = 44;

    /** Constant for the start of the QCP_PRONUN component */
    private static final short QCP_PRONUN_START = 20;

    /** Constant for a pronun download */
    private static final short LOG_PRONUN_DOWNLOAD = 108;

    /** Constant for a triggered guidance message */
    private static final short GUIDANCE_MSG_TRIGGER = 109;

    /** Constant for a retrieved guidance message */
    private static final short GUIDANCE_MSG_RETRIEVED = 110;

    /** Constant for a played guidance message */
    private static final short GUIDANCE_MSG_PLAYED = 111;

    /** Constant for the raster cache state */
    private static final short LOG_RASTER_CACHE_STATE = 86;

    /** Constant for core tps projected positions */
    private static final short CORE_TPS_PROJ_POSITION = 161;

    /** Constant for the begin of traffic session */
    private static final short TRAFFIC_SESSION = 53;

    /** Constant for update to traffic */
    private static final short TRAFFIC_UPDATE = 56;

    /** Constant for traffic state */
    private static final short LOG_TRAFFIC_STATE = 136;

    /** Constant for traffic region */
    private static final short LOG_TRAFFIC_REGION = 137;

    /** Constant for traffic flow */
    private static final short LOG_TRAFFIC_FLOW_2 = 138;

    /** Constant for Application State */
    private static final short APPLICATION_STATE = 14;

    /** Application exit constant */
    private static final short APPLICATION_EXIT = 32;

    /** Length of an audio file name in guidance records */
    private static final int MAX_FILE_NAME_LEN = 32;

    /** Seconds between the UTC epoch (1970) and the GPS epoch (1980) */
    private static final long GPS_UTC_OFFSET = 315964800L;

    /** Packing factor for latitude and longitude */
    private static final double LATLON_PACK_FACTOR = 5.36441803e-06;

    /** Packing factor for heading */
    private static final double HEADING_PACK_FACTOR = 0.3515625;

    /** Packing factor for speed */
    private static final double SPEED_PACK_FACTOR = 0.25;

    /** Packing factor for the uncertainty angle */
    private static final double NGC_DIR_PACK_FACTOR = 5.625;

    /** Maximum message length */
    public static final int NET_EVENT_MSG_LEN = 64;

    /** File name length */
    public static final int FILE_NAME_LEN = 64;

    /** Function name length */
    public static final int FUNTION_NAME_LEN = 64;

    /** Place label length */
    public static final int PLACE_LABEL_LEN = 16;

    /** Search category code length */
    public static final int SEARCH_CATEGORY_CODE_LENGTH = 11;

    /** Maximum number of categories */
    public static final int SEARCH_MAX_CATEGORIES = 32;

    /** Application state length */
    public static final int APP_STATE_MSG_LEN = 32;

    /** Maximum length of a NIM location string */
    public static final int NIM_LOC_STR_MAX_LEN = 400;

    /** Maximum length of state code in NAV */
    public static final int NAV_STATE_CODE_LEN = 8;

    /** Maximum length of a NAV state */
    public static final int NAV_STATE_MAX_LEN = 50;

    /** Maximum length of a street in NAV state */
    public static final int NAV_STATE_STREET_LEN = 50;

    /** The code for receiving the first group of tiles. */
    public static final int RECEIVE_TILE_INITIAL = 0;

    /**
     * Default logger.
     */
    protected static ILogger logger;

    /** Flag to indicate whether the logger has been initialized. */
    private static boolean logInitialized;

    /** For writing log messages to screen rather than the QA tracking file. */
    private static IDebug debug;

    /** Guidance event type no guidance */
    public static final byte GUIDANCE_MSG_TYPE_NONE = 0;

    /** Guidance event type Guidance */
    public static final byte GUIDANCE_MSG_TYPE_GUIDANCE = 1;

    /** Guidance event type camera */
    public static final byte GUIDANCE_MSG_TYPE_CAMERA = 2;

    /** Guidance event type traffic */
    public static final byte GUIDANCE_MSG_TYPE_TRAFFIC = 3;

    /** Guidance event source automatic */
    public static final byte GUIDANCE_MSG_SOURCE_AUTOMATIC = 0;

    /** Guidance event source recalc */
    public static final byte GUIDANCE_MSG_SOURCE_RECALC = 1;

    /** Guidance event source button */
    public static final byte GUIDANCE_MSG_SOURCE_BUTTON = 2;

    /** Guidance event source lookahead */
    public static final byte GUIDANCE_MSG_SOURCE_LOOKAHEAD = 3;

    /** Guidance event source traffic button */
    public static final byte GUIDANCE_MSG_SOURCE_TRAFFIC_BUTTON = 4;

    /** Length of the position action string in NAV */
    public static final int NAV_POS_ACTION_LEN = 10;

    static {
        // initialize the parameter
        logger = new DefaultQALogger();
        // All guarded log methods are no-ops until init succeeds.
        logInitialized = false;
        // Failures inside the log methods are reported through this debug channel rather than the
        // log itself.
        debug = Debug.getDebug(Debug.DEBUG_SOURCE_QALOGGER);
    }

    /**
     * The uninstantiatable constructor.
     */
    protected QALogger() {

    }

    /**
     * Clear the QA Logger
     */
    public static synchronized void clear() {
        // Before init, or after close, clear does nothing.
        if (logInitialized) {
            try {
                logger.clear();
                // Re-writes the session ID so a cleared log still starts with it, just as a new
                // one does.
                logClientSessionId((int) NBInternal.CLIENT_SESSION);
            } catch (Exception e) {
                logToDebug("clear " + e.getMessage());
            }
        }
    }

    /**
     * Close the QA Logger
     */
    public static synchronized void close() {
        if (true == logInitialized) {
            try {
                logger.close();
            } catch (Exception e) {
                logToDebug("close " + e.getMessage());
            }
            // The flag is cleared even when close throws, so logging stops and a later init can
            // build a fresh logger.
            logInitialized = false;
        }
    }

    /**
     * Get the GPS time in UTC time
     *
     * @return The GPS time in UTC time
     */
    public static final long getCurrentGPSTime() {
        // Get the UTC time in seconds from 1970
        long utcTime = System.currentTimeMillis() / 1000;
        // Get the GPS time in seconds from 1980
        long gpsTime = utcTime - GPS_UTC_OFFSET;
        // For example, 1,000,000,000 UTC seconds gives 684,035,200. Only the epoch shift is
        // applied, and record headers narrow the result to int.
        return gpsTime;
    }

    /**
     * Get log input stream
     *
     * @return The input stream
     */
    public static InputStream getInputStream() {
        // This reads from whichever logger is current; before init that is the DefaultQALogger.
        return logger.getInputStream();
    }

    /**
     * Get log size
     *
     * @return Size of the log in bytes
     */
    public static int getSize() {
        // Same as getInputStream: the size comes from the logger that is current at the time of
        // the call.
        return logger.getSize();
    }

    /**
     * The init method initializes the QALogger.
     *
     * @param filesystem
     *            file system
     * @param destPath
     *            log file path
     * @param maxSize
     *            The maximum size of the file in bytes.
     * @param prefix
     *            The prefix of the file name.
     * @param keepInMemory
     *            Flag indicating whether log is stored in memory only
     *
     * @exception IOException
     *                Thrown when an error occurred when access the log file.
     * @exception IllegalStateException
     *                Thrown when NBContext has not been initialized or when no
     *                PAL Store is available for non memory logging.
     */
    public static synchronized void init(String filesystem, String destPath,
            long maxSize, String prefix, boolean keepInMemory)
            throws IOException, IllegalStateException {

        // A second init while initialized is ignored, including its arguments. Call close first to
        // reopen with new settings.
        if (false == logInitialized) {
            NBInternal internalImpl = NBInternal.getNBInternal();
            // Verify NBContext has been initialized
            if (null == internalImpl) {
                throw new IllegalStateException("NBContext not yet initialized");
            }

            // Verify the Store Factory is initialized
            if (false == keepInMemory) {
                // This check runs only for file-backed logging; memory-only logging skips the
                // store check.
                if (internalImpl.getPAL().getStoreFactory() == null) {
                    throw new IllegalStateException(
                            "PAL Store required to store non memory logging");
                }
            }
            // The flag has to be set before the session ID record below is written, because
            // logRecordHeader writes a header only while logInitialized is true.
            logInitialized = true;

            // The new logger replaces the DefaultQALogger used before init, so the session ID
            // below goes to it.
            logger = new QALoggerImpl(filesystem, destPath, maxSize, prefix,
                    keepInMemory);

            // Every freshly opened log starts with the client session ID record.
            logClientSessionId((int) NBInternal.CLIENT_SESSION);
        }
    }

    /**
     * Log analytic OTA information.
     *
     * @param navDataSent
     *            The tally of the nav data sent OTA.
     * @param pcdDataSent
     *            The tally of the PCD data sent OTA
     * @param ubtDataSent
     *            The tally of the UBT data sent OTA.
     * @param analyticRequestStatus
     *            Status indicating whether an analytic request was successful
     * @param analyticReason
     *            Code indicating the reason for sending the analytic report
     */
    public static synchronized void logAnalytics(int navDataSent,
            int pcdDataSent, int ubtDataSent, byte analyticRequestStatus,
            byte analyticReason) {
        if (true == logInitialized) {
            try {
                // Body is three ints (12) plus two bytes, 14 bytes in all.
                logRecordHeader(LOG_ANALYTICS, 14);
                logger.writeInt(navDataSent);
                logger.writeInt(pcdDataSent);
                logger.writeInt(ubtDataSent);
                logger.writeByte(analyticRequestStatus);
                logger.writeByte(analyticReason);
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logAnalytics : " + e.getMessage());
            }
        }
    }

    /**
     * Log Application to exit.
     */
    public static synchronized void logAppExit() {
        if (true == logInitialized) {
            try {
                logRecordHeader(APPLICATION_EXIT, 0);
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logAppExit : " + e.getMessage());
            }
        }
    }

    /**
     * Log application state
     *
     * @param str
     *            String description of the application state
     */
    public static synchronized void logAppState(String str) {
        if (true == logInitialized) {
            try {

                // A null message is logged as an empty string, which keeps the 32-byte field in
                // place.
                if (null == str) {
                    str = "";
                }
                logRecordHeader(APPLICATION_STATE, APP_STATE_MSG_LEN);
                logger.writeString(str, APP_STATE_MSG_LEN);
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logAppState : " + e.getMessage());
            }
        }
    }

    /**
     * Log Nav client session ID
     *
     * @param id
     *            client session id
     */
    public static synchronized void logClientSessionId(int id) {
        // There is no init check here; init and clear call this right after the logger is ready.
        try {
            logRecordHeader(LOG_CLIENT_SESSION_ID, 4);
            logger.writeInt(id);
            onEndRecord();
        } catch (Exception e) {
            logToDebug("logClientSessionId > " + e.getMessage());
        }
    }

    /**
     * Log GPS tracking has ended.
     */
    public static synchronized void logEndGPSTracking() {
        if (logInitialized == true) {
            try {
                logRecordHeader(END_GPS_TRACKING, 0);
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logEndGPSTracking : " + e.getMessage());
            }
        }
    }

    /**
     * This will log a fatal error condition.
     *
     * @param errorCode
     *            The error code of the error that occurred
     * @param pathName
     *            The path of the file where the error occurred.
     * @param functionName
     *            The function name where the error occurred,
     * @param line
     *            The line number where the error occurred.
     */
    public static synchronized void logFatalError(int errorCode,
            String pathName, String functionName, int line) {
        if (true == logInitialized) {
            try {
                // Body is 4 + 64 + 64 + 4 = 136 bytes: the error code followed by the file
                // location.
                logRecordHeader(LOG_FATAL_ERROR, 2 * FILE_NAME_LEN + 8);
                logger.writeInt(errorCode);
                logFileLocation(logger, pathName, functionName, line);
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logFatalError : " + e.getMessage());
            }
        }
    }

    private static synchronized void logFileLocation(ILogger logger,
            String pathName, String functionName, int line) {
        // Writes 2 * 64 + 4 = 132 bytes. Callers size this part as 2 * FILE_NAME_LEN + 4, which
        // holds only while FUNTION_NAME_LEN equals FILE_NAME_LEN.
        logger.writeString(pathName, FILE_NAME_LEN);
        logger.writeString(functionName, FUNTION_NAME_LEN);
        logger.writeInt(line);
    }

    /**
     * Log GPS error.
     *
     * @param gpsError
     *            log GPS error
     */
    public static synchronized void logGPSError(String gpsError) {
        if (logInitialized == true) {
            try {
                logRecordHeader(LOG_GPS_ERROR, 64);
                logger.writeString(gpsError, 64);
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logGpsError : " + e.getMessage());
            }
        }
    }

    /**
     * Log GPS fix.
     *
     * @param gpsFix
     *            GPS fix
     */
    public static synchronized void logGpsFix(GPSPosition gpsFix) {
        logGpsFixInternal(GPS_FIX_RECORD, gpsFix);
    }

    /**
     * Log filtered GPS fix.
     *
     * @param filteredGpsFix
     *            filtered GPS fix
     */
    public static synchronized void logGpsFixFiltered(GPSPosition filteredGpsFix) {
        logGpsFixInternal(GPS_FIX_FILTERED_RECORD, filteredGpsFix);
    }

    private static synchronized void logGpsFixInternal(short recordType,
            GPSPosition gpsFix) {
        if (true == logInitialized) {
            try {
                // The 31-byte body is time 4, status 4, lat 4, lon 4, altitude 2, heading 2, speed
                // 2, two zero bytes 2, valid 2, angle 1, axis 1, perp 1 and residual 2. The
                // declared length must change with any field added here.
                logRecordHeader(recordType, 31);
                // Time and status are narrowed to int.
                logger.writeInt((int) gpsFix.getTime());
                logger.writeInt((int) gpsFix.getStatus());
                logger
                        .writeInt((int) (gpsFix.getLatitude() / LATLON_PACK_FACTOR));
                logger
                        .writeInt((int) (gpsFix.getLongitude() / LATLON_PACK_FACTOR));
                // Altitude drops its fraction and wraps outside the short range.
                logger.writeShort((short) gpsFix.getAltitude());
                // Heading packs in units of 360 / 1024, so 90 packs to 256 and 360 packs to 1024.
                // Speed below packs in quarter units, so 10.0 packs to 40.
                logger
                        .writeShort((short) (gpsFix.getHeading() / HEADING_PACK_FACTOR));
                logger
                        .writeShort((short) (gpsFix.getSpeed() / SPEED_PACK_FACTOR));

                // These two bytes are always zero. The uncertainty angle is written in packed form
                // further down instead.
                logger.writeByte((byte) 0); // unc mag
                logger.writeByte((byte) 0); // unc angle
                logger.writeShort((short) gpsFix.getValid());

                double uncertaintyAngle = gpsFix.getUncertaintyAngle();
                // A negative uncertainty angle is written as the 0xff marker byte. Otherwise the
                // angle packs in units of 360 / 64, so 90 packs to 16.
                logger.writeByte(((uncertaintyAngle < 0) ? (byte) 0xff
                        : (byte) (uncertaintyAngle / NGC_DIR_PACK_FACTOR)));
                // Only the low byte of each packed index is kept.
                logger.writeByte((byte) CoreTPSUtil.getPackedIndex(gpsFix
                        .getUncertaintyAxis()));
                logger.writeByte((byte) CoreTPSUtil.getPackedIndex(gpsFix
                        .getUncertaintyPerp()));

                // The residual field is always written as zero so that the body stays at 31 bytes.
                logger.writeShort((short) 0); // residual

                onEndRecord();
            } catch (Exception e) {
                logToDebug("logGpsFixInternal : " + e.getMessage());
            }
        }
    }

    /**
     * Log GPS fix origin.
     *
     * @param gpsFix
     *            The GPS fix
     */
    public static synchronized void logGpsFixOrigin(GPSPosition gpsFix) {
        try {
            // Body is status 4, valid 2, time 4 and nine doubles of 8 each, so 4 + 2 + 4 + 72 = 82
            // bytes. The values are unpacked, unlike logGpsFixInternal.
            logRecordHeader(GPS_FIX_ORIGIN_RECORD, 82);
            logger.writeInt((int) gpsFix.getStatus());
            logger.writeShort((short) gpsFix.getValid());
            logger.writeInt((int) gpsFix.getTime());
            logger.writeDouble(gpsFix.getLatitude());
            logger.writeDouble(gpsFix.getLongitude());
            logger.writeDouble(gpsFix.getHeading());
            logger.writeDouble(gpsFix.getSpeed());
            logger.writeDouble(gpsFix.getAltitude());

            logger.writeDouble(gpsFix.getUncertaintyMag());
            logger.writeDouble(gpsFix.getUncertaintyAngle());
            logger.writeDouble(gpsFix.getUncertaintyAxis());
            logger.writeDouble(gpsFix.getUncertaintyPerp());

            onEndRecord();
        } catch (Exception e) {
            logToDebug("logGpsFixInternal > " + e.getMessage());
        }
    }

    /**
     * Log GPS fix request.
     *
     * @param enable
     *            request flag; the logged request code is 3 when true and 1
     *            otherwise.
     */
    public static synchronized void logGpsFixRequest(boolean enable) {
        if (logInitialized == true) {
            // The code becomes 3 when enabling and 1 when disabling.
            byte requestCode = 0;
            if (enable == true) {
                requestCode += 2;
            }
            requestCode++;
            try {
                logRecordHeader(GPS_FIX_REQUEST, 2);
                logger.writeByte(requestCode);
                // A padding byte fills out the declared 2-byte body.
                logger.writeByte((byte) 0);
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logGpsFixRequest : " + e.getMessage());
            }
        }
    }

    /**
     * Log OB guidance message that was played
     *
     * @param type
     *            type of the event.
     * @param source
     *            source of the event.
     * @param list
     *            Vector of audio files.
     */
    public static synchronized void logGuidancePlayed(byte type, byte source,
            Vector list) {

        int maxMessagesCount = 20;
        int logMessageLength = MAX_FILE_NAME_LEN;
        // Body is 2 + 20 * 32 = 642 bytes. The layout is fixed no matter how many files the list
        // holds.
        int recordLen = 2 + (maxMessagesCount * logMessageLength);

        try {
            logRecordHeader(GUIDANCE_MSG_PLAYED, recordLen);
            logger.writeByte(type);
            logger.writeByte(source);

            int infoSize = list.size();

            // Exactly 20 name slots are always written. Missing entries are written as empty
            // strings, and list entries past the twentieth are not logged. A non-String element
            // throws ClassCastException, which is caught below.
            for (int i = 0; i < maxMessagesCount; i++) {
                logger.writeString(((infoSize <= i) ? "" : (String) list
                        .elementAt(i)), MAX_FILE_NAME_LEN);
            }

            onEndRecord();
        } catch (Exception e) {
            logToDebug("logGuidancePlayed > " + e.getMessage());
        }
    }

    /**
     * Log OB guidance message that was signalled to and successfully retrieved
     * from contentcache
     *
     * @param type
     *            type of the event.
     * @param source
     *            source of the event.
     * @param list
     *            Vector of audio files.
     */
    public static synchronized void logGuidanceRetrieved(byte type,
            byte source, Vector list) {

        int maxMessagesCount = 20;
        int logMessageLength = MAX_FILE_NAME_LEN;
        int recordLen = 2 + (maxMessagesCount * logMessageLength);

        try {
            logRecordHeader(GUIDANCE_MSG_RETRIEVED, recordLen);
            logger.writeByte(type);
            logger.writeByte(source);

            int infoSize = list.size();

            // Same fixed 20-slot layout as logGuidancePlayed.
            for (int i = 0; i < maxMessagesCount; i++) {
                logger.writeString(((infoSize <= i) ? "" : (String) list
                        .elementAt(i)), MAX_FILE_NAME_LEN);
            }

            onEndRecord();
        } catch (Exception e) {
            logToDebug("logGuidanceRetrieved > " + e.getMessage());
        }
    }

    /**
     * Log OB guidance message signalled to contentcache
     *
     * @param type
     *            type of the event.
     * @param source
     *            source of the event.
     * @param latitude
     *            latitude of the event.
     * @param longitude
     *            longitude of the event.
     * @param heading
     *            heading at the event.
     * @param speed
     *            speed at the event.
     */
    public static synchronized void logGuidanceTrigger(byte type, byte source,
            double latitude, double longitude, double heading, double speed) {

        try {
            // The declared 34 bytes matches the body: type 1, source 1 and four doubles of 8 each.
            // The match holds only while MAX_FILE_NAME_LEN is 32.
            logRecordHeader(GUIDANCE_MSG_TRIGGER, MAX_FILE_NAME_LEN + 2);
            logger.writeByte(type);
            logger.writeByte(source);

            logger.writeDouble(latitude);
            logger.writeDouble(longitude);
            logger.writeDouble(heading);
            logger.writeDouble(speed);
            onEndRecord();
        } catch (Exception e) {
            logToDebug("logGuidanceTrigger > " + e.getMessage());
        }
    }

    /**
     * Log application message
     *
     * @param msg
     *            message to be logged
     */
    public static synchronized void logMessage(String msg) {
        // This shares the APPLICATION_STATE record, so messages are cut to the same 32-byte field.
        logAppState(msg);
    }

    /**
     * This will log a platform error. The correlation ID may be zero if the
     * error does not occur during a network request.
     *
     * @param correlationId
     *            The correlation ID.
     * @param errorCode
     *            The error code of the error that occurred
     * @param extErrorCode
     *            The extended error code.
     * @param pathName
     *            The path of the file where the error occurred.
     * @param functionName
     *            The function name where the error occurred,
     * @param line
     *            The line number where the error occurred.
     *
     */
    public static synchronized void logNavError(int correlationId,
            int errorCode, int extErrorCode, String pathName,
            String functionName, int line) {
        if (logInitialized == true) {
            try {
                // Body is three ints (12) plus the 132-byte location, 144 bytes in all. It is
                // written under the platform error record ID.
                logRecordHeader(LOG_PLATFORM_ERROR, 2 * FILE_NAME_LEN + 16);
                logger.writeInt(correlationId);
                logger.writeInt(errorCode);
                logger.writeInt(extErrorCode);
                logFileLocation(logger, pathName, functionName, line);
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logNavError : " + e.getMessage());
            }
        }
    }

    /**
     * This will log a network error. The correlation ID may be zero if the
     * error does not occur during a network request.
     *
     * @param correlationId
     *            The correlation ID.
     * @param errorCode
     *            The error code of the error that occurred.
     * @param pathName
     *            The path of the file where the error occurred.
     * @param functionName
     *            The function name where the error occurred.
     * @param line
     *            The line number where the error occurred.
     */
    public static synchronized void logNetError(int correlationId,
            int errorCode, String pathName, String functionName, int line) {
        if (logInitialized == true) {
            try {
                // Body is two ints (8) plus the 132-byte location, 140 bytes in all.
                logRecordHeader(LOG_NETWORK_ERROR, 2 * FILE_NAME_LEN + 12);
                logger.writeInt(correlationId);
                logger.writeInt(errorCode);
                logFileLocation(logger, pathName, functionName, line);
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logNetError : " + e.getMessage());
            }
        }
    }

    /**
     * Log extended network error with number of bytes downloaded.
     *
     * @param errorSource
     *            The source code generating the error.
     * @param errorCode
     *            The error code of the error that occurred.
     * @param additionalErrorCode
     *            Additional error code providing more detailed information
     *            about the error.
     * @param bytesDownloaded
     *            The number of bytes downloaded. Non-zero value indicating how
     *            many bytes were successfully downloaded prior to when the
     *            error occurred.
     */
    public static synchronized void logNetErrorExtended2(String errorSource,
            int errorCode, int additionalErrorCode, int bytesDownloaded) {
        if (true == logInitialized) {
            try {
                // Body is the 64-byte source string plus three ints, 76 bytes in all.
                logRecordHeader(LOG_NETWORK_ERROR_EXTENDED2, NET_EVENT_MSG_LEN
                        + 12);
                logger.writeString(errorSource, NET_EVENT_MSG_LEN);
                logger.writeInt(errorCode);
                logger.writeInt(additionalErrorCode);
                logger.writeInt(bytesDownloaded);
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logNetError : " + e.getMessage());
            }
        }
    }

    /**
     * Log a network event.
     *
     * @param msg
     *            The log message.
     * @param pathName
     *            The path of the file where the event occurred.
     * @param functionName
     *            The function name where the event occurred.
     * @param line
     *            The line number where the event occurred.
     */
    public static synchronized void logNetEvent(String msg, String pathName,
            String functionName, int line) {
        if (true == logInitialized) {
            try {
                // Body is the 64-byte message plus the 132-byte location, 196 bytes in all.
                logRecordHeader(LOG_NETWORK_EVENT, NET_EVENT_MSG_LEN
                        + 2 * FILE_NAME_LEN + 4);
                logger.writeString(msg, NET_EVENT_MSG_LEN);
                logFileLocation(logger, pathName, functionName, line);
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logNetEvent : " + e.getMessage());
            }
        }
    }

    /**
     * Log a network request.
     *
     * @param msg
     *            The log message.
     * @param correlationId
     *            The unique request serial number. A response should contain
     *            the same correlation ID.
     * @param pathName
     *            The path of the file where the event occurred.
     * @param functionName
     *            The function name where the event occurred.
     * @param line
     *            The line number where the event occurred.
     */
    public static synchronized void logNetQuery(String msg, int correlationId,
            String pathName, String functionName, int line) {
        if (true == logInitialized) {
            try {
                // Body is message 64, correlation ID 4 and location 132, 200 bytes in all.
                // logNetReply uses the same layout, so the two can be matched by correlation ID.
                logRecordHeader(LOG_NETWORK_QUERY, NET_EVENT_MSG_LEN + 4
                        + 2 * FILE_NAME_LEN + 4);
                logger.writeString(msg, NET_EVENT_MSG_LEN);
                logger.writeInt(correlationId);
                logFileLocation(logger, pathName, functionName, line);
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logNetEvent : " + e.getMessage());
            }
        }
    }

    /**
     * Log network request with additional information.
     *
     * @param url
     *            URL of the request.
     * @param correlationId
     *            Request correlation ID.
     * @param startByte
     *            Starting byte for HTTP Range header if set for this request.
     * @param endByte
     *            Ending byte for HTTP Range header if set for this request.
     */
    public static synchronized void logNetQueryExtended(String url,
            int correlationId, int startByte, int endByte) {
        if (true == logInitialized) {
            try {
                // The URL is held in a 64-byte field. The body is 64 + 12 = 76 bytes.
                logRecordHeader(LOG_NETWORK_QUERY_EXTENDED, NET_EVENT_MSG_LEN
                        + 12);
                logger.writeString(url, NET_EVENT_MSG_LEN);
                logger.writeInt(correlationId);
                logger.writeInt(startByte);
                logger.writeInt(endByte);
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logNetEvent : " + e.getMessage());
            }
        }
    }

    /**
     * Log a network reply.
     *
     * @param msg
     *            The log message.
     * @param correlationId
     *            The same correlation ID as the network request.
     * @param pathName
     *            The path of the file where the event occurred.
     * @param functionName
     *            The function name where the event occurred.
     * @param line
     *            The line number where the event occurred.
     */
    public static synchronized void logNetReply(String msg, int correlationId,
            String pathName, String functionName, int line) {
        if (true == logInitialized) {
            try {
                logRecordHeader(LOG_NETWORK_RESPONSE, NET_EVENT_MSG_LEN + 4
                        + 2 * FILE_NAME_LEN + 4);
                logger.writeString(msg, NET_EVENT_MSG_LEN);
                logger.writeInt(correlationId);
                logFileLocation(logger, pathName, functionName, line);
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logNetEvent : " + e.getMessage());
            }
        }
    }

    /**
     * Log network reply with additional information.
     *
     * @param msg
     *            on-the-wire MIME type and/or other information such as
     *            charset, etc.
     * @param correlationId
     *            Correlation ID of the request.
     * @param streamContext
     *            Stream context of this reply.
     * @param byteOffset
     *            The starting byte offset of the requested range for this
     *            response. Negative number indicates the field is not set.
     */
    public static synchronized void logNetReplyExtended(String msg,
            int correlationId, int streamContext, int byteOffset) {
        if (true == logInitialized) {
            try {
                logRecordHeader(LOG_NETWORK_RESPONSE_EXTENDED,
                        NET_EVENT_MSG_LEN + 12);
                logger.writeString(msg, NET_EVENT_MSG_LEN);
                logger.writeInt(correlationId);
                logger.writeInt(streamContext);
                // A negative offset is written as is and means the field is not set.
                logger.writeInt(byteOffset);
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logNetEvent : " + e.getMessage());
            }
        }
    }

    /**
     * Log an off route event.
     *
     * @param partitionId
     *            The partition ID.
     * @param correlationId
     *            The correlation ID.
     * @param type
     *            The internal request ID.
     */
    public static synchronized void logOffRoute(byte partitionId,
            byte correlationId, String type) {
        if (true == logInitialized) {
            try {
                // Body is two bytes plus the 10-byte action string, 12 bytes in all.
                logRecordHeader(LOG_OFF_ROUTE, 12);
                logger.writeByte(partitionId);
                logger.writeByte(correlationId);
                logger.writeString(type, NAV_POS_ACTION_LEN);
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logOffRoute : " + e.getMessage());
            }
        }
    }

    /**
     * Log core tps projected positions.
     *
     * @param projectPositionLatitude
     *            The project position latitude.
     * @param projectPositionLongitude
     *            The project position longitude.
     * @param xUncertainty
     *            The uncertainty along local x axis.
     * @param yUncertainty
     *            The uncertainty along local y axis.
     * @param majorAxis
     *            The major axis of the error.
     * @param minorAxis
     *            The minor axis of the error.
     */
    public static synchronized void logProjectedPositions(double projectPositionLatitude, double projectPositionLongitude, double xUncertainty,
            double yUncertainty, double majorAxis, double minorAxis) {
        try {
            // Body is six doubles of 8 bytes each, 48 bytes in all.
            logRecordHeader(CORE_TPS_PROJ_POSITION, 8 * 6);
            logger.writeDouble(projectPositionLatitude);
            logger.writeDouble(projectPositionLongitude);
            logger.writeDouble(xUncertainty);
            logger.writeDouble(yUncertainty);
            logger.writeDouble(majorAxis);
            logger.writeDouble(minorAxis);
            onEndRecord();
        } catch (Exception e) {
            logToDebug("logProjectedPositions > " + e.getMessage());
        }
    }

    /**
     * Log TTS/Pronun download.
     *
     * @param text
     *            string message
     */
    public static synchronized void logPronunDownload(String text) {
        try {
            // The text is held in a 32-byte field. Unlike the QCP methods, null is not replaced
            // here.
            logRecordHeader(LOG_PRONUN_DOWNLOAD, 32);
            logger.writeString(text, 32);
            onEndRecord();
        } catch (Exception e) {
            logToDebug("logPronunDownload > " + e.getMessage());
        }
    }

    /**
     * Log QCP base.
     *
     * @param str
     *            string message
     */
    public static synchronized void logQCPBase(String str) {
        if (true == logInitialized) {
            try {
                // A null value is logged as an empty string; the QCP cache lookup and pronun
                // methods do the same.
                if (null == str) {
                    str = "";
                }
                logRecordHeader(QCP_BASE_START, 32);
                logger.writeString(str, 32);
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logQCPBase : " + e.getMessage());
            }
        }
    }

    /**
     * Log QCP cache lookup.
     *
     * @param cacheLookup
     *            cache lookup
     */
    public static synchronized void logQCPCacheLookup(String cacheLookup) {
        if (true == logInitialized) {
            try {
                if (null == cacheLookup) {
                    cacheLookup = "";
                }
                logRecordHeader(QCP_BASE_CACHE_LU, 32);
                logger.writeString(cacheLookup, 32);
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logQCPCacheLookup : " + e.getMessage());
            }
        }
    }

    /**
     * Log QCP pronun.
     *
     * @param name
     *            pronun name
     */
    public static synchronized void logQCPPronun(String name) {
        if (true == logInitialized) {
            try {
                if (null == name) {
                    name = "";
                }
                logRecordHeader(QCP_PRONUN_START, 32);
                logger.writeString(name, 32);
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logQCPPronoun : " + e.getMessage());
            }
        }
    }

    /**
     * Log Raster cache state.
     *
     * @param currentMemoryCache
     *            current memory cache
     * @param currentStoreCache
     *            current store cache
     * @param maxMemoryCacheSize
     *            max memory cache size
     * @param maxStoreCacheSize
     *            max store cache size
     * @param pinnedMemoryCacheCount
     *            pinned memory cache count
     */
    public static synchronized void logRasterCacheState(int currentMemoryCache, int currentStoreCache, int maxMemoryCacheSize,
            int maxStoreCacheSize, int pinnedMemoryCacheCount) {
        try {
            // Body is five ints of 4 bytes each, 20 bytes in all.
            logRecordHeader(LOG_RASTER_CACHE_STATE, 4 * 5);
            logger.writeInt(currentMemoryCache);
            logger.writeInt(currentStoreCache);
            logger.writeInt(maxMemoryCacheSize);
            logger.writeInt(maxStoreCacheSize);
            logger.writeInt(pinnedMemoryCacheCount);
            onEndRecord();
        } catch (Exception e) {
            logToDebug("logRasterCacheState > " + e.getMessage());
        }
    }

    /**
     * Log the head of a record
     *
     * @param recId
     *            record Id
     * @param recLen
     *            The length of the record body
     */
    public static synchronized void logRecordHeader(short recId, int recLen) {
        // A record header is 8 bytes: GPS time (4), record ID (2) and body length (2). Callers
        // must follow it with exactly recLen body bytes and then onEndRecord. While the logger is
        // not initialized, this method writes nothing.
        if (true == logInitialized) {
            // <record header> ::= <time><record ID><record length>
            logger.onStartRecord();
            logger.writeInt((int) getCurrentGPSTime());
            logger.writeShort(recId);
            // The body length is narrowed to a short, so a length above 32767 wraps negative. The
            // fixed records here top out at 642 bytes; only logRouteId passes a length chosen by
            // the caller.
            logger.writeShort((short) recLen);
        }
    }

    /**
     * Log the routeID.
     *
     * @param routeID
     *            URI of the route
     */
    public static synchronized void logRouteId(byte[] routeID) {
        if (true == logInitialized) {
            try {
                // This is the only variable-length record. Its length comes from the array, and a
                // null array throws NullPointerException, which is caught below.
                logRecordHeader(ROUTE_ID_RECORD, routeID.length);
                logger.write(routeID);
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logRouteID : " + e.getMessage());
            }
        }
    }

    /**
     * Log the SMS.
     *
     * @param sms
     *            SMS string
     */
    public static synchronized void logSMS(String sms) {
        try {
            // The SMS text is held in a 200-byte field; the traffic session record uses the same
            // width.
            logRecordHeader(SMS_RECORD, 200);
            logger.writeString(sms, 200);
            onEndRecord();
        } catch (Exception e) {
            logToDebug("logSMS > " + e.getMessage());
        }
    }

    /**
     * Log GPS tracking has started.
     */
    public static synchronized void logStartGPSTracking() {
        if (logInitialized == true) {
            try {
                logRecordHeader(START_GPS_TRACKING, 0);
                onEndRecord();
            } catch (Exception e) {
                logToDebug("logStartGpsTracking : " + e.getMessage());
            }
        }
    }

    /**
     * Sends a String to the Debug API.
     *
     * @param msg
     *            The debug message.
     */
    protected static void logToDebug(String msg) {
        // Every log method catches its exceptions and reports them here, so a logging failure
        // never reaches the caller.
        debug.warn(msg);
    }

    /**
     * Log traffic flow
     *
     * @param RegionID
     *            region ID
     * @param FlowType
     *            flow ID
     * @param defaultFlow
     *            default Flow
     * @param lat
     *            latitude
     * @param lon
     *            longitude
     */
    public static synchronized void logTrafficFlow2(String RegionID, String FlowType, char defaultFlow,
            double lat, double lon) {
        try {
            // Body is region 16, flow type 10, flag 1 and two doubles 16, 43 bytes in all.
            logRecordHeader(LOG_TRAFFIC_FLOW_2, 43);
            logger.writeString(RegionID, PLACE_LABEL_LEN);
            logger.writeString(FlowType, 10);
            // Only the low byte of the char is kept.
            logger.writeByte((byte) defaultFlow);
            logger.writeDouble(lat);
            logger.writeDouble(lon);
            onEndRecord();
        } catch (Exception e) {
            logToDebug("logTrafficFlow2 > " + e.getMessage());
        }
    }

    /**
     * Log traffic region summary
     *
     * @param version
     *            Version of streaming traffic data
     * @param latitude
     *            Region bounding box NW latitude
     * @param longitude
     *            Region bounding box NW longitude
     * @param reverseGeocodedLabel
     *            Reverse geocoded label for region
     */
    public static synchronized void logTrafficRegion(int version, double latitude, double longitude,
            String reverseGeocodedLabel) {
        try {
            // Body is version 4, two doubles 16 and a 16-byte label, 36 bytes in all.
            logRecordHeader(LOG_TRAFFIC_REGION, 36);
            logger.writeInt(version);
            logger.writeDouble(latitude);
            logger.writeDouble(longitude);
            logger.writeString(reverseGeocodedLabel, PLACE_LABEL_LEN);
            onEndRecord();
        } catch (Exception e) {
            logToDebug("logTrafficRegion > " + e.getMessage());
        }
    }

    /**
     * Log the traffic web service traffic session.
     *
     * @param trafficSession
     *            Traffic session string
     */
    public static synchronized void logTrafficSession(String trafficSession) {
        try {
            logRecordHeader(TRAFFIC_SESSION, 200);
            logger.writeString(trafficSession, 200);
            onEndRecord();
        } catch (Exception e) {
            logToDebug("logTrafficSession > " + e.getMessage());
        }
    }

    /**
     * Log traffic state
     *
     * @param version
     *            Version of streaming traffic data
     * @param bbox_w
     *            region bounding box W side
     * @param bbox_h
     *            region bounding box H side
     * @param numInci
     *            Number of incidents
     * @param incidentLat
     *            Incident latitude
     */
    public static synchronized void logTrafficState(int version, double bbox_w, int bbox_h,
            int numInci, double incidentLat) {
        try {
            // Body is int 4, double 8, int 4, int 4 and double 8, 28 bytes in all. The field order
            // must match this sum.
            logRecordHeader(LOG_TRAFFIC_STATE, 28);
            logger.writeInt(version);
            logger.writeDouble(bbox_w);
            logger.writeInt(bbox_h);
            logger.writeInt(numInci);
            logger.writeDouble(incidentLat);
            onEndRecord();
        } catch (Exception e) {
            logToDebug("logTrafficState > " + e.getMessage());
        }
    }

    /**
     * Log traffic update
     *
     * @param timestampHi
     *            timestamp hi
     * @param timestampLo
     *            timestamp lo
     * @param retries
     *            number of retries
     */
    public static synchronized void logTrafficUpdate(int timestampHi, int timestampLo, int retries) {
        try {
            // Body is three ints of 4 bytes each, 12 bytes in all.
            logRecordHeader(TRAFFIC_UPDATE, 3 * 4);
            logger.writeInt(timestampHi);
            logger.writeInt(timestampLo);
            logger.writeInt(retries);
            onEndRecord();
        } catch (Exception e) {
            logToDebug("logTrafficUpdate > " + e.getMessage());
        }
    }

    /**
     * Ends the current record.
     */
    protected static void onEndRecord() {
        // This closes the record that logRecordHeader opened with onStartRecord, and must follow
        // the last body byte.
        logger.onEndRecord();
    }
}
