package com.jalnetec.nb.debug;

import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.analytics.AnalyticsInformation;
import com.jalnetec.nb.data.IRoutePosition;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.data.internal.DataItemIdentifier;
import com.jalnetec.nb.internal.data.DataTrafficRegion;
import com.jalnetec.nb.location.network.AbstractNetworkType;
import com.jalnetec.nb.location.network.CDMANetwork;
import com.jalnetec.nb.location.network.GSMNetwork;
import com.jalnetec.nb.location.network.NetworkLocationInformation;
import com.jalnetec.nb.location.network.NetworkLocationParameters;
import com.jalnetec.nb.location.network.WIFINetwork;
import com.jalnetec.nb.maptile.MapTile;
import com.jalnetec.nb.navigation.NavigationState;
import com.jalnetec.nb.navigation.RouteOptions;
import com.jalnetec.nb.navigation.internal.ISegMatch;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.internal.CoreTPSUtil;

import java.util.Vector;

/**
 * The NBQALogger class provides a way to log events that occur in real time in the NAVBUILDER engine.
 */
public class NBQALogger extends QALogger
{
    /**
     * Content-type codes go into records as single bytes, so each value must stay fixed and fit in
     * a byte. Code 0 means undefined. The constants are listed by name, not by value.
     */
    public static final byte CONTENT_TYPE_COMMON_TEXTURES    = 6;
    public static final byte CONTENT_TYPE_CITY_MODELS        = 3;
    public static final byte CONTENT_TYPE_JUNCTIONS          = 1;
    public static final byte CONTENT_TYPE_MAP_TILES          = 5;
    public static final byte CONTENT_TYPE_REALISTIC_SIGNS    = 2;
    public static final byte CONTENT_TYPE_SPECIFIC_TEXTURES  = 7;
    public static final byte CONTENT_TYPE_TEXTURES           = 4;
    public static final byte CONTENT_TYPE_UNDEFINED          = 0;

    /**
     * Download results 1 and 2 are written as one byte. 0 stays the undefined value.
     */
    public static final byte DOWNLOAD_RESULT_FAIL      = 0x02;
    public static final byte DOWNLOAD_RESULT_SUCCESS   = 0x01;
    public static final byte DOWNLOAD_RESULT_UNDEFINED = 0x00;

    /**
     * Download types use the same one-byte scheme: 0 is undefined, 1 is preload, 2 is on demand.
     */
    public static final byte DOWNLOAD_TYPE_ONDEMAND  = 0x02;
    public static final byte DOWNLOAD_TYPE_PRELOAD   = 0x01;
    public static final byte DOWNLOAD_TYPE_UNDEFINED = 0x00;

    /**
     * A route id takes 64 bytes in every record that carries one. Both the session-route record
     * and the route-reply record use this constant, so their widths stay equal.
     */
    public static final int ROUTE_ID_LEN = 64;

    /**
     * The datum codes here are what convertProjectionDatumTypeString returns. 0 is returned for
     * any unrecognised name.
     */
    public static final byte PROJECTION_DATUM_NAD83     = 0x02;
    public static final byte PROJECTION_DATUM_UNDEFINED = 0x00;
    public static final byte PROJECTION_DATUM_WGS84     = 0x01;

    /**
     * The projection codes here are what convertProjectionTypeString returns. 0 is returned for
     * any unrecognised name.
     */
    public static final byte PROJECTION_TYPE_MERCATOR                     = 0x01;
    public static final byte PROJECTION_TYPE_TRANSVERSE_MERCATOR          = 0x02;
    public static final byte PROJECTION_TYPE_UNDEFINED                    = 0x00;
    public static final byte PROJECTION_TYPE_UNIVERSAL_TRANSVERSE_MERCATOR = 0x03;

    /**
     * Realistic sign states are written as one byte. 0 is undefined; 1 to 3 are the auto-on,
     * auto-off and manual-off states.
     */
    public static final byte REALISTIC_SIGNS_STATE_AUTO_OFF  = 0x02;
    public static final byte REALISTIC_SIGNS_STATE_AUTO_ON   = 0x01;
    public static final byte REALISTIC_SIGNS_STATE_MANUAL_OFF = 0x03;
    public static final byte REALISTIC_SIGNS_STATE_UNDEFINED  = 0x00;

    /**
     * The traffic event type is written as a full int, not a byte. The two logTrafficEvent
     * overloads share record 140 and are told apart only by this value.
     */
    public static final int TRAFFIC_EVENT_CONGESTION = 0x02;
    public static final int TRAFFIC_EVENT_INCIDENT   = 0x01;
    public static final int TRAFFIC_EVENT_UNDEFINED  = 0x00;

    /**
     * Wanted-content request kinds are written as the first byte of record 145.
     */
    public static final byte WANTED_CONTENT_REQUEST_MANIFEST      = 0x02;
    public static final byte WANTED_CONTENT_REQUEST_METADATA_SOURCE = 0x01;
    public static final byte WANTED_CONTENT_REQUEST_UNDEFINED     = 0x00;

    /** The QALogger class, loaded lazily and used as the lock for writing records */
    static Class qaLoggerClass;

    /**
     * NBQALogger is not meant to be instantiated.
     */
    protected NBQALogger()
    {
    }

    /**
     * Convenience method to return a class object for the given class name.
     * 
     * @param className the name of the class to be found
     * @return the found class
     * @throws NoClassDefFoundError the class could not be found
     */
    static Class loadClass(String className)
    {
        // Turning the checked exception into an Error lets callers use this inside a plain
        // expression without a try block. A failure then propagates out of every log method,
        // because the lookup runs before their try blocks and Error is not caught by catch
        // (Exception).
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // translate the ClassNotFoundException into NoClassDefFoundError.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Matching ignores case. A null or unknown string gives CONTENT_TYPE_UNDEFINED, because a
     * literal's equalsIgnoreCase(null) is false.
     */
    public static byte convertContentTypeString(String contentType)
    {
        if ("junctions".equalsIgnoreCase(contentType))
        {
            return (CONTENT_TYPE_JUNCTIONS);
        }

        if ("realistic signs".equalsIgnoreCase(contentType))
        {
            return (CONTENT_TYPE_REALISTIC_SIGNS);
        }

        if ("city models".equalsIgnoreCase(contentType))
            {
                return (CONTENT_TYPE_CITY_MODELS);
            }

        // Plain "textures" maps to CONTENT_TYPE_SPECIFIC_TEXTURES, not CONTENT_TYPE_TEXTURES. No
        // converter here ever returns CONTENT_TYPE_TEXTURES or CONTENT_TYPE_MAP_TILES.
        if ("textures".equalsIgnoreCase(contentType))
        {
            return (CONTENT_TYPE_SPECIFIC_TEXTURES);
        }

        if ("textures-city-models-common".equalsIgnoreCase(contentType))
            {
                return (CONTENT_TYPE_COMMON_TEXTURES);
            }

        return (CONTENT_TYPE_UNDEFINED);
    }

    /**
     * Only these two datum names are recognised, ignoring case. Anything else, including null,
     * gives PROJECTION_DATUM_UNDEFINED.
     */
    public static byte convertProjectionDatumTypeString(String projectionDatumType)
    {
        if ("WGS84".equalsIgnoreCase(projectionDatumType))
        {
            return (PROJECTION_DATUM_WGS84);
        }

        if ("D_North_American_1983".equalsIgnoreCase(projectionDatumType))
        {
            return (PROJECTION_DATUM_NAD83);
        }

        return (PROJECTION_DATUM_UNDEFINED);
    }

    /**
     * The names must match exactly apart from case, hyphens included. Null or any other spelling
     * gives PROJECTION_TYPE_UNDEFINED.
     */
    public static byte convertProjectionTypeString(String projectionType)
    {
        if ("mercator".equalsIgnoreCase(projectionType))
        {
            return (PROJECTION_TYPE_MERCATOR);
        }

        if ("transverse-mercator".equalsIgnoreCase(projectionType))
        {
            return (PROJECTION_TYPE_TRANSVERSE_MERCATOR);
        }

        if ("universal-transverse-mercator".equalsIgnoreCase(projectionType))
        {
            return (PROJECTION_TYPE_UNIVERSAL_TRANSVERSE_MERCATOR);
        }

        return (PROJECTION_TYPE_UNDEFINED);
    }

    /**
     * content must be non-null, since there is no catch here. A data type outside 0 to 4 leaves
     * the result at CONTENT_TYPE_UNDEFINED.
     */
    public static byte getContentType(DataItemIdentifier content)
    {
        byte rc = CONTENT_TYPE_UNDEFINED;

        // maps the data item type to the logged content type
        switch (content.getDataType())
        {
            case 0:
                rc = CONTENT_TYPE_CITY_MODELS;
                break;

            case 1:
                rc = CONTENT_TYPE_JUNCTIONS;
                break;

            case 4:
                rc = CONTENT_TYPE_REALISTIC_SIGNS;
                break;

            case 2:
                rc = CONTENT_TYPE_COMMON_TEXTURES;
                break;

            case 3:
                rc = CONTENT_TYPE_SPECIFIC_TEXTURES;
                break;
        }

        return (rc);
    }

    /**
     * The result is written as the tile-type byte of the raster tile records. A type that is not
     * recognised gives 100. A null type throws here; that exception is caught by the calling log
     * method after its header is already written.
     */
    private static byte getMapTileType(MapTile tile)
    {
        if (tile.getType().equalsIgnoreCase("base_map"))
        {
            return (0);
        }

        if (tile.getType().equalsIgnoreCase("route"))
        {
            return (2);
        }

        if (tile.getType().equalsIgnoreCase("traffic"))
        {
            return (1);
        }

        // unknown tile type
        return (100);
    }

    /**
     * Log the analytics configuration of the product to a file.
     * 
     * @param data the analytics configuration
     */
    public static void logAnalyticsConfiguration(AnalyticsInformation data)
    {
        // Class.forName hands back the same Class object from the same loader. So if two threads
        // race on this unguarded field, they still end up locking one monitor. That monitor is
        // also the one used by any static synchronized method of QALogger.
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {
            try
            {
                // The size is 5 * 4 = 20 bytes: four ints (hold time, data age, request size,
                // sample rate) plus four one-byte priorities. Priorities above 127 wrap when cast;
                // 200 is written as -56.
                QALogger.logRecordHeader((short) 79, 5 * 4);
                QALogger.logger.writeInt(data.getMaxHoldTime());
                QALogger.logger.writeInt(data.getMaxDataAge());
                QALogger.logger.writeInt(data.getMaxRequestSize());
                QALogger.logger.writeByte((byte) data.getGoldEventPriority());
                QALogger.logger.writeByte((byte) data.getPOIPriority());
                QALogger.logger.writeByte((byte) data.getRouteTrackingPriority());
                QALogger.logger.writeByte((byte) data.getGpsProbePriority());
                QALogger.logger.writeInt(data.getGpsProbeSampleRate());
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                // Any Exception while writing is swallowed here and only reported through
                // logToDebug. Callers never learn that a record failed.
                QALogger.logToDebug("logGpsFixInternal : " + e.getMessage());
            }
        }
        // This runs after the lock is released. Record 79 and record 143 are therefore written
        // separately, and another thread's record may fall between them. Calling
        // logWiFiProbeAnalyticsConfiguration directly as well writes record 143 twice.
        logWiFiProbeAnalyticsConfiguration(data);
    }

    /**
     * Log a CDMA cell ID request.
     * 
     * @param netwrk the CDMANetwork information
     */
    public static void logCDMACellIDRequest(CDMANetwork netwrk)
    {
        // CDMA and GSM requests share record 112 and the same 21-byte layout: a network-type byte
        // (2 for CDMA, 1 for GSM) and five ints.
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 5 * 4 + 1 = 21 bytes: the type byte, then signal, SID, NID, a zero
                // LAC slot and the cell id.
                QALogger.logRecordHeader((short) 112, 5 * 4 + 1);

                // network type
                QALogger.logger.writeByte((byte) 2);

                // signal strength
                QALogger.logger.writeInt(netwrk.getSignalStrength());

                // System Identification Number (SID)
                QALogger.logger.writeInt(netwrk.getSID());

                // Network Identification Number (NID)
                QALogger.logger.writeInt(netwrk.getNID());

                // no LAC for CDMA
                QALogger.logger.writeInt(0);

                // cell ID
                QALogger.logger.writeInt(netwrk.getCellID());
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logCDMACellIDRequest > " + e.getMessage());
            }
        }
    }

    /**
     * Log a CellID reply.
     * 
     * @param latitude the reply latitude
     * @param longitude the reply longitude
     * @param accuracy the reply accuracy
     * @param cellId the cellID
     */
    private static void logCellIDReply(double latitude, double longitude, int accuracy, int cellId)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 2 * 8 + 2 * 4 = 24 bytes: latitude and longitude as doubles, then
                // accuracy and cell id as ints.
                QALogger.logRecordHeader((short) 114, 2 * 8 + 2 * 4);

                // latitude of cell ID
                QALogger.logger.writeDouble(latitude);

                // longitude of cell ID
                QALogger.logger.writeDouble(longitude);

                // location accuracy in meters
                QALogger.logger.writeInt(accuracy);

                // Base Station ID
                QALogger.logger.writeInt(cellId);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logCellIDReply > " + e.getMessage());
            }
        }
    }

    /**
     * Log a CellID reply.
     * 
     * @param cellId the cellID
     */
    public static void logCellIDReply(int cellId)
    {
        // With only a cell id, the reply logs latitude 0.0, longitude 0.0 and accuracy 0.
        logCellIDReply(0.0, 0.0, 0, cellId);
    }

    /**
     * Log a CellID reply.
     * 
     * @param networkLocationInfo the NetworkLocationInformation that we got from the implementor of Network Location
     */
    public static void logCellIDReply(NetworkLocationInformation networkLocationInfo)
    {
        // With a network location, the cell id slot is written as 0. getLocation() must be
        // non-null, because this call is outside any try.
        logCellIDReply(networkLocationInfo.getLocation().getLatitude(), networkLocationInfo.getLocation().getLongitude(),
                       networkLocationInfo.getAccuracy(), 0);
    }

    /**
     * Log a CellID request.
     * 
     * @param parameters the NetworkLocationParameters used to generate the request
     */
    public static void logCellIDRequest(NetworkLocationParameters parameters)
    {
        // Each network entry becomes its own record, in index order. Entries that are not CDMA,
        // GSM or WIFI are skipped without a record.
        int size = parameters.getSize();

        for (int i = 0; i < size; i++)
        {
            AbstractNetworkType networkType = parameters.getNetworkType(i);

            if (networkType instanceof CDMANetwork)
            {
                logCDMACellIDRequest((CDMANetwork) networkType);
            }
            else if (networkType instanceof GSMNetwork)
            {
                logGSMCellIDRequest((GSMNetwork) networkType);
            }
            else if(networkType instanceof WIFINetwork){
            	logWIFICellIDRequest((WIFINetwork) networkType);
            }
        }
    }

    /**
     * Log a DTS reply event.
     * 
     * @param rc the return code from the server for this reply.
     * @param messageId the message Id contained in the reply.
     */
    public static void logDTSReply(byte rc, String messageId)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 1 + 200 bytes: the rc byte and a 200-byte message id field.
                QALogger.logRecordHeader((short) 81, 1 + 200);

                // RC value
                QALogger.logger.writeByte(rc);

                // Message Id string
                QALogger.logger.writeString(messageId, 200);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logDTSReplyEvent > " + e.getMessage());
            }
        }
    }

    /**
     * Log a DTS request event.
     */
    public static void logDTSRequest()
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // A DTS request is a header with an empty payload, size 0.
                QALogger.logRecordHeader((short) 80, 0);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logDTSRequestEvent > " + e.getMessage());
            }
        }
    }

    /**
     * Record that a tile was discarded.
     * 
     * @param x the x position
     * @param y the y position
     * @param z the scale
     */
    public static void logDiscardedTile(int x, int y, int z)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is three ints, 12 bytes. logRequestTile uses the same x, y, z layout
                // under a caller-chosen record id.
                QALogger.logRecordHeader((short) 66, 12);

                // x position
                QALogger.logger.writeInt(x);

                // y position
                QALogger.logger.writeInt(y);

                // scale
                QALogger.logger.writeInt(z);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logDiscardedTile : " + e.getMessage());
            }
        }
    }

    /**
     * Log an Enhanced Content download.
     * 
     * @param contentId the content id
     * @param contentType the content type
     * @param downloadType the download type
     * @param metadataVer the metadata version
     * @param metadataSize the metadata size
     * @param metadataUrl the metadata URL
     */
    public static void logEnhancedContentDownload(String contentId, byte contentType, byte downloadType,
                                                  String metadataVer, int metadataSize, String metadataUrl)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 20 + 1 + 1 + 10 + 4 + 200 = 236 bytes. This overload also carries
                // download type and metadata size, and uses record 158 rather than 154.
                QALogger.logRecordHeader((short) 158, 20 + 1 + 1 + 10 + 4 + 200);

                // content Id
                QALogger.logger.writeString(contentId, 20);

                // content type
                QALogger.logger.writeByte(contentType);

                // download type
                QALogger.logger.writeByte(downloadType);

                // metadata version
                QALogger.logger.writeString(metadataVer, 10);

                // metadata size
                QALogger.logger.writeInt(metadataSize);

                // Metadata URL
                QALogger.logger.writeString(metadataUrl, 200);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logEnhancedContentDownload : " + e.getMessage());
            }
        }
    }

    /**
     * Log an Enhanced Content download.
     * 
     * @param contentId the content id
     * @param contentType the content type
     * @param metadataVer the metadata version
     * @param metadataUrl the metadata URL
     */
    public static void logEnhancedContentDownload(String contentId, byte contentType, String metadataVer,
                                                  String metadataUrl)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 20 + 1 + 10 + 200 = 231 bytes. This form has no download type or
                // metadata size.
                QALogger.logRecordHeader((short) 154, 20 + 1 + 10 + 200);

                // content Id
                QALogger.logger.writeString(contentId, 20);

                // content type
                QALogger.logger.writeByte(contentType);

                // metadata version
                QALogger.logger.writeString(metadataVer, 10);

                // Metadata URL
                QALogger.logger.writeString(metadataUrl, 200);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logEnhancedContentDownload : " + e.getMessage());
            }
        }
    }

    /**
     * Log an Enhanced Content download result.
     * 
     * @param contentId the content id
     * @param contentType the content type
     * @param downloadType the download type
     * @param metadataVer the metadata version
     * @param metadataSize the metadata size
     * @param rc the return code
     */
    public static void logEnhancedContentDownloadResult(String contentId, byte contentType, byte downloadType,
                                                        String metadataVer, int metadataSize, byte rc)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 20 + 1 + 1 + 10 + 4 + 1 = 37 bytes, under record 159. The shorter
                // overload uses record 155.
                QALogger.logRecordHeader((short) 159, 20 + 1 + 1 + 10 + 4 + 1);

                // content Id
                QALogger.logger.writeString(contentId, 20);

                // content type
                QALogger.logger.writeByte(contentType);

                // download type
                QALogger.logger.writeByte(downloadType);

                // metadata version
                QALogger.logger.writeString(metadataVer, 10);

                // metadata size
                QALogger.logger.writeInt(metadataSize);

                // return code
                QALogger.logger.writeByte(rc);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logEnhancedContentDownloadResult : " + e.getMessage());
            }
        }
    }

    /**
     * Log an Enhanced Content download result.
     * 
     * @param contentId the content id
     * @param contentType the content type
     * @param metadataVer the metadata version
     * @param rc the return code
     */
    public static void logEnhancedContentDownloadResult(String contentId, byte contentType, String metadataVer, byte rc)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 20 + 1 + 10 + 1 = 32 bytes: id, content type, version, rc.
                QALogger.logRecordHeader((short) 155, 20 + 1 + 10 + 1);

                // content Id
                QALogger.logger.writeString(contentId, 20);

                // content type
                QALogger.logger.writeByte(contentType);

                // metadata version
                QALogger.logger.writeString(metadataVer, 10);

                // return code
                QALogger.logger.writeByte(rc);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logEnhancedContentDownloadResult : " + e.getMessage());
            }
        }
    }

    /**
     * Log an Enhanced Content information.
     * 
     * @param contentId the content id
     * @param contentType the content type
     * @param contentVer the content version
     * @param description the content description
     * @param contentSize the content size
     * @param contentQuality the content quality
     * @param errorCode the error code
     * @param expirationDate the expiration date
     * @param fileCount the file count
     * @param licenseRequired the license required flag - 0=false/1=true
     * @param minLatitude the min latitude
     * @param minLongitude the min longitude
     * @param maxLatitude the max latitude
     * @param maxLongitude the max longitude
     * @param centerLatitude the center latitude
     * @param centerLongitude the center longitude
     */
    public static void logEnhancedContentInfo(String contentId, byte contentType, String contentVer,
                                              String description, int contentSize, double contentQuality,
                                              int errorCode, double expirationDate, byte fileCount, byte licenseRequired,
                                              double minLatitude, double minLongitude, double maxLatitude,
                                              double maxLongitude, double centerLatitude, double centerLongitude)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 20 + 1 + 10 + 10 + 4 + 8 + 4 + 8 + 1 + 1 + 48 = 115 bytes. The
                // description gets only a 10-byte field. licenseRequired is written as given, with
                // no check that it is 0 or 1.
                QALogger.logRecordHeader((short) 153, 20 + 1 + 10 + 10 + 4 + 8 + 4 + 8 + 1 + 1 + 8 * 6);

                // content Id
                QALogger.logger.writeString(contentId, 20);

                // content type
                QALogger.logger.writeByte(contentType);

                // content version
                QALogger.logger.writeString(contentVer, 10);

                // description
                QALogger.logger.writeString(description, 10);

                // content size
                QALogger.logger.writeInt(contentSize);

                // content quality
                QALogger.logger.writeDouble(contentQuality);

                // error code
                QALogger.logger.writeInt(errorCode);

                // expiration date
                QALogger.logger.writeDouble(expirationDate);

                // file count
                QALogger.logger.writeByte(fileCount);

                // license required
                QALogger.logger.writeByte(licenseRequired);

                // min latitude
                QALogger.logger.writeDouble(minLatitude);

                // min longitude
                QALogger.logger.writeDouble(minLongitude);

                // max latitude
                QALogger.logger.writeDouble(maxLatitude);

                // max longitude
                QALogger.logger.writeDouble(maxLongitude);

                // center latitude
                QALogger.logger.writeDouble(centerLatitude);

                // center longitude
                QALogger.logger.writeDouble(centerLongitude);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logEnhancedContentInfo : " + e.getMessage());
            }
        }
    }

    /**
     * Log a GSM cell ID request.
     * 
     * @param netwrk the GSMNetwork information
     */
    public static void logGSMCellIDRequest(GSMNetwork netwrk)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is the same 21 bytes as the CDMA form, with MCC, MNC and LAC in place
                // of SID, NID and the zero slot.
                QALogger.logRecordHeader((short) 112, 5 * 4 + 1);

                // network type
                QALogger.logger.writeByte((byte) 1);

                // signal strength
                QALogger.logger.writeInt(netwrk.getSignalStrength());

                // Mobile Country Code (MCC)
                QALogger.logger.writeInt(netwrk.getMCC());

                // Mobile Network Code (MNC)
                QALogger.logger.writeInt(netwrk.getMNC());

                // Local Area Code (LAC)
                QALogger.logger.writeInt(netwrk.getLAC());

                // cell ID
                QALogger.logger.writeInt(netwrk.getCellID());
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logGSMCellIDRequest > " + e.getMessage());
            }
        }
    }

    /**
     * Log a manifest request.
     * 
     * @param locale the locale
     */
    public static void logManifestRequest(int locale)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The locale is written as a raw int, 4 bytes.
                QALogger.logRecordHeader((short) 148, 4);

                // locale
                QALogger.logger.writeInt(locale);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logManifestRequest : " + e.getMessage());
            }
        }
    }

    /**
     * Log a manifest response.
     * 
     * @param contentId the content id
     * @param contentType the content type
     * @param manifestType the manifest type
     * @param minLatitude the min latitude
     * @param minLongitude the min longitude
     * @param maxLatitude the max latitude
     * @param maxLongitude the max longitude
     * @param metadataUrl the metadata URL
     * @param centerLatitude the center latitude
     * @param centerLongitude the center longitude
     * @param radius the radius
     * @param dataSize the data size
     */
    public static void logManifestResponse(String contentId, int contentType, String manifestType, double minLatitude,
                                           double minLongitude, double maxLatitude, double maxLongitude,
                                           String metadataUrl, double centerLatitude, double centerLongitude,
                                           double radius, double dataSize)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 20 + 4 + 20 + 32 + 20 + 32 = 128 bytes. Content type is a 4-byte int
                // here, and the metadata URL gets only 20 bytes, unlike the 200 used in the
                // download records.
                QALogger.logRecordHeader((short) 149, 20 + 4 + 20 + 8 * 4 + 20 + 8 * 4);

                // content Id
                QALogger.logger.writeString(contentId, 20);

                // content type
                QALogger.logger.writeInt(contentType);

                // manifest type
                QALogger.logger.writeString(manifestType, 20);

                // min latitude
                QALogger.logger.writeDouble(minLatitude);

                // min longitude
                QALogger.logger.writeDouble(minLongitude);

                // max latitude
                QALogger.logger.writeDouble(maxLatitude);

                // max longitude
                QALogger.logger.writeDouble(maxLongitude);

                // Metadata URL
                QALogger.logger.writeString(metadataUrl, 20);

                // center latitude
                QALogger.logger.writeDouble(centerLatitude);

                // center longitude
                QALogger.logger.writeDouble(centerLongitude);

                // radius
                QALogger.logger.writeDouble(radius);

                // data size
                QALogger.logger.writeDouble(dataSize);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logManifestResponse : " + e.getMessage());
            }
        }
    }

    /**
     * Log a manifest response content.
     * 
     * @param contentId the content id
     * @param contentType the content type
     * @param minLatitude the min latitude
     * @param minLongitude the min longitude
     * @param maxLatitude the max latitude
     * @param maxLongitude the max longitude
     */
    public static void logManifestResponseContent(String contentId, String contentType, double minLatitude,
                                                  double minLongitude, double maxLatitude, double maxLongitude)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 20 + 10 + 32 = 62 bytes. Content type is a 10-byte string in this
                // record.
                QALogger.logRecordHeader((short) 150, 20 + 10 + 8 * 4);

                // content Id
                QALogger.logger.writeString(contentId, 20);

                // content type
                QALogger.logger.writeString(contentType, 10);

                // min latitude
                QALogger.logger.writeDouble(minLatitude);

                // min longitude
                QALogger.logger.writeDouble(minLongitude);

                // max latitude
                QALogger.logger.writeDouble(maxLatitude);

                // max longitude
                QALogger.logger.writeDouble(maxLongitude);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logManifestResponseContent : " + e.getMessage());
            }
        }
    }

    /**
     * Log a Metadata Source request.
     * 
     * @param tileType the tile type
     * @param srcId the source id
     * @param supportMoreMaps the support more maps flag
     * @param maxMapsPerTile the max maps per tile
     * @param timeToLive the time to live
     * @param staleSource the acceptable max stale source
     */
    public static void logMetadataSourceRequest(String tileType, int srcId, boolean supportMoreMaps, int maxMapsPerTile,
                                                int timeToLive, int staleSource)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 8 + 4 + 1 + 12 = 25 bytes. The tile type is cut to an 8-byte field,
                // and the boolean becomes 1 or 0.
                QALogger.logRecordHeader((short) 144, 8 + 4 + 1 + 4 * 3);

                // tile type
                QALogger.logger.writeString(tileType, 8);

                // source id
                QALogger.logger.writeInt(srcId);

                // support more maps flag
                QALogger.logger.writeByte((byte) (supportMoreMaps ? 1 : 0));

                // max maps per tile
                QALogger.logger.writeInt(maxMapsPerTile);

                // time to live
                QALogger.logger.writeInt(timeToLive);

                // stale source
                QALogger.logger.writeInt(staleSource);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logMetadataSourceRequest : " + e.getMessage());
            }
        }
    }

    /**
     * Log a Metadata Source response.
     * 
     * @param srcId the source id
     * @param srcSessionId the source session id
     * @param rc the return code
     * @param metadataSize the metadata size
     */
    public static void logMetadataSourceResponse(String srcId, String srcSessionId, byte rc, int metadataSize)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 40 + 200 + 1 + 4 = 245 bytes: source id, session id, rc, metadata
                // size.
                QALogger.logRecordHeader((short) 146, 40 + 200 + 1 + 4);

                // source id
                QALogger.logger.writeString(srcId, 40);

                // source session id
                QALogger.logger.writeString(srcSessionId, 200);

                // return code
                QALogger.logger.writeByte(rc);

                // metadata size
                QALogger.logger.writeInt(metadataSize);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logMetadataSourceResponse : " + e.getMessage());
            }
        }
    }

    /**
     * Log a Metadata Source template.
     * 
     * @param rc rc
     * @param templateId templateId
     * @param version version
     * @param hasMetadata hasMetadata
     * @param tileType tileType
     * @param startDate startDate
     * @param dateString dateString
     * @param processedDate processedDate
     * @param expirationDate expirationDate
     * @param hasDescription hasDescription
     * @param description description
     * @param priority priority
     * @param metaDataNameSpace metaDataNameSpace
     * @param scale scale
     * @param minX min x of map coverage area
     * @param minY min y of map coverage area
     * @param maxX max x of map coverage area
     * @param maxY max y of map coverage area
     */
    public static void logMetadataSourceTemplate(byte rc, String templateId, int version, String hasMetadata,
            String tileType, int startDate, String dateString, double processedDate, double expirationDate,
            double hasDescription, double description, byte priority, double metaDataNameSpace, double scale,
            double minX, double minY, double maxX, double maxY)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 1 + 80 + 4 + 20 + 10 + 4 + 30 + 32 + 1 + 48 = 230 bytes.
                // hasDescription, description and metaDataNameSpace are written as 8-byte doubles,
                // as their parameter types say.
                QALogger.logRecordHeader((short) 147,
                                         1 + 80 + 4 + 20 + 10 + 4 + 30 + 4 * 8 + 1 + 8 * 6);

                // Metadata template rc
                QALogger.logger.writeByte(rc);

                // TemplateId
                QALogger.logger.writeString(templateId, 80);

                // Version
                QALogger.logger.writeInt(version);

                // hasMetadata
                QALogger.logger.writeString(hasMetadata, 20);

                // tileType
                QALogger.logger.writeString(tileType, 10);

                // startDate
                QALogger.logger.writeInt(startDate);

                // dateString
                QALogger.logger.writeString(dateString, 30);

                // ProcessedDate
                QALogger.logger.writeDouble(processedDate);

                // Expiration date
                QALogger.logger.writeDouble(expirationDate);

                // hasDescription
                QALogger.logger.writeDouble(hasDescription);

                // description
                QALogger.logger.writeDouble(description);

                // priority
                QALogger.logger.writeByte(priority);

                // metaDataNameSpace
                QALogger.logger.writeDouble(metaDataNameSpace);

                // scale
                QALogger.logger.writeDouble(scale);

                // Minx of map coverage area
                QALogger.logger.writeDouble(minX);

                // Miny of map coverage area
                QALogger.logger.writeDouble(minY);

                // Maxx of map coverage area
                QALogger.logger.writeDouble(maxX);

                // Maxy of map coverage area
                QALogger.logger.writeDouble(maxY);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logMetadataSourceTemplate : " + e.getMessage());
            }
        }
    }

    /**
     * Log a navigation position
     * 
     * @param rp the IRoutePosition
     * @param st the status
     * @param er the error
     * @param code the system turn code
     */
    public static void logNavPos(IRoutePosition rp, short st, short er, String code)
    {
        // rp must be non-null. Fields are read from it one at a time while the header is already
        // out, so a failure partway is only reported to debug.
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 2 * 4 + 11 * 8 + 4 + 4 * 1 + 10 = 114 bytes: two ints, eleven
                // doubles, one int, four bytes, and a 10-byte turn code.
                QALogger.logRecordHeader((short) 5, 2 * 4 + 11 * 8 + 4 + 4 * 1 + 10);

                // Segment Id
                QALogger.logger.writeInt(rp.getClosestSegment());

                // Maneuver
                QALogger.logger.writeInt(rp.getClosestManeuver());

                // Remain
                QALogger.logger.writeDouble(rp.getSegmentRemain());

                // Distance
                QALogger.logger.writeDouble(rp.getSegmentDistance());

                // Segment heading
                QALogger.logger.writeDouble(rp.getSegmentHeading());

                // Project to road latitude
                QALogger.logger.writeDouble(rp.getProjLat());

                // Project to road longitude
                QALogger.logger.writeDouble(rp.getProjLon());

                // Estimate Speed along route
                QALogger.logger.writeDouble(rp.getEstSpeedAlongRoute());

                // Wrong way flag
                QALogger.logger.writeByte((byte) (rp.isWrongWay() ? 1 : 0));

                // Stack display distance
                QALogger.logger.writeDouble(rp.getManeuverMaxInstDistance());

                // Remain distance
                QALogger.logger.writeDouble(rp.getManeuverDistanceRemaining());

                // Base Speed
                QALogger.logger.writeDouble(rp.getManeuverBaseSpeed());

                // Trip distance after
                QALogger.logger.writeDouble(rp.getTripDistanceAfter());

                // Trip time after
                QALogger.logger.writeInt((int) rp.getTripTimeAfter());

                // Match Type
                QALogger.logger.writeByte((byte) rp.getMatchType());

                // Deviation
                QALogger.logger.writeDouble(0);

                // NAV SDK status
                QALogger.logger.writeByte((byte) st);

                // NAV SDK error
                QALogger.logger.writeByte((byte) er);

                // System Turn Code
                QALogger.logger.writeString(code, 10);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logNavPos : " + e.getMessage());
            }
        }
    }

    /**
     * Log a navigation session end.
     * 
     * @param sessionId the session Id.
     */
    public static void logNavSessionEnd(int sessionId)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // Session start (94), end (96), route (95), recalc (97) and state (157) all lead
                // with the 4-byte session id.
                QALogger.logRecordHeader((short) 96, 4);
                QALogger.logger.writeInt(sessionId);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logNavSessionEnd : " + e.getMessage());
            }
        }
    }

    /**
     * Log a navigation session recalculation.
     * 
     * @param sessionId the session Id.
     * @param type the recalc type
     */
    public static void logNavSessionRecalc(int sessionId, byte type)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 5 bytes: session id int plus the recalc type byte.
                QALogger.logRecordHeader((short) 97, 5);
                QALogger.logger.writeInt(sessionId);
                QALogger.logger.writeByte(type);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logNavSessionRecalc : " + e.getMessage());
            }
        }
    }

    /**
     * Log a navigation session route.
     * 
     * @param sessionId the session Id.
     * @param route the route Id
     */
    public static void logNavSessionRoute(int sessionId, String route)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 4 + 64 = 68 bytes. A route id longer than ROUTE_ID_LEN is fitted to
                // the 64-byte field.
                QALogger.logRecordHeader((short) 95, 4 + ROUTE_ID_LEN);
                QALogger.logger.writeInt(sessionId);
                QALogger.logger.writeString(route, ROUTE_ID_LEN);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logNavSessionRoute : " + e.getMessage());
            }
        }
    }

    /**
     * Log a navigation session start.
     * 
     * @param sessionId the session Id.
     */
    public static void logNavSessionStart(int sessionId)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                QALogger.logRecordHeader((short) 94, 4);
                QALogger.logger.writeInt(sessionId);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logNavSessionStart : " + e.getMessage());
            }
        }
    }

    /**
     * Log a navigation session state.
     * 
     * @param sessionId the session Id.
     * @param state the state
     */
    public static void logNavSessionState(int sessionId, byte state)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 5 bytes, the same shape as the recalc record, but under record 157.
                QALogger.logRecordHeader((short) 157, 5);
                QALogger.logger.writeInt(sessionId);
                QALogger.logger.writeByte(state);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logNavSessionRecalc : " + e.getMessage());
            }
        }
    }

    /**
     * Log properties for old start up function.
     * 
     * @param lat the start up location latitude
     * @param lon the start up location longitude
     * @param addr string description of location
     * @param options the route option
     */
    public static void logNavStartUp(double lat, double lon, String addr, RouteOptions options)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        synchronized (outerClass)
        {

            try
            {
                // The size is 8 + 8 + 50 + 1 + 1 + 4 = 72 bytes. Route and vehicle type are cast
                // to single bytes; avoid features stay a full int. options must be non-null.
                QALogger.logRecordHeader((short) 26, 8 + 8 + 50 + 1 + 1 + 4);

                QALogger.logger.writeDouble(lat);
                QALogger.logger.writeDouble(lon);
                QALogger.logger.writeString(addr, 50);
                QALogger.logger.writeByte((byte) options.getRouteType());
                QALogger.logger.writeByte((byte) options.getVehicleType());
                QALogger.logger.writeInt(options.getAvoidFeatures());
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logNavStartUp : " + e.getMessage());
            }
        }
    }

    /**
     * Log navigation startup region.
     * 
     * @param minLatitude the min latitude
     * @param minLongitude the min longitude
     * @param maxLatitude the max latitude
     * @param maxLongitude the max longitude
     */
    public static void logNavStartupRegion(double minLatitude, double minLongitude, double maxLatitude,
                                           double maxLongitude)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is four doubles, 32 bytes, in the order min lat, min lon, max lat, max
                // lon.
                QALogger.logRecordHeader((short) 106, 8 * 4);

                // min latitude
                QALogger.logger.writeDouble(minLatitude);

                // min longitude
                QALogger.logger.writeDouble(minLongitude);

                // max latitude
                QALogger.logger.writeDouble(maxLatitude);

                // max longitude
                QALogger.logger.writeDouble(maxLongitude);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logNavStartUpRegion : " + e.getMessage());
            }
        }
    }

    /**
     * Log a navigation state.
     * 
     * @param state the NavigationState object
     */
    public static void logNavState(NavigationState state)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // A null current street or a null destination street is written as an empty
                // string, so both 50-byte fields are always filled.
                String streetName = state.getCurrentStreet();

                streetName = streetName == null ? "" : streetName;
                String destationStreet = state.getDestStreet() == null ? null : state.getDestStreet()
                    .getDestinationStreet();

                destationStreet = destationStreet == null ? "" : destationStreet;
                // The size is 2 * 50 + 1 + 3 * 8 + 9 * 8 + 2 * 4 + 3 = 208 bytes: two street
                // fields, a position byte, three 8-byte strings, nine doubles, two ints and three
                // trailing bytes.
                QALogger.logRecordHeader((short) 77, 2 * 50 + 1 + 3 * 8 + 9 * 8 + 2 * 4 + 3);

                // Current street name
                QALogger.logger.writeString(streetName, 50);

                // Destination street
                QALogger.logger.writeString(destationStreet, 50);

                // Maneuver index for the client to query the server for data.
                QALogger.logger.writeByte((byte) state.getPos());

                // Turn code
                QALogger.logger.writeString(state.getTurnCode(), 8);

                // Turn maneuver stack Id
                QALogger.logger.writeString(state.getStackImageId(), 8);

                // Turn unique Id
                QALogger.logger.writeString("", 8);

                // Turn Latitude
                QALogger.logger.writeDouble(state.getTurnLatitude());

                // Turn Longitude
                QALogger.logger.writeDouble(state.getTurnLongitude());

                // Remain distance
                QALogger.logger.writeDouble(state.getCurrRoutePos().getManeuverDistanceRemaining());

                // Remain time
                QALogger.logger.writeInt((int) state.getTurnRemainTime());

                // A constant 0.0 fills this double slot so the record keeps nine doubles in a
                // fixed order.
                QALogger.logger.writeDouble(0);

                // Trip remain distance
                QALogger.logger.writeDouble(state.getTripRemainDistance());

                // Trip remain time
                QALogger.logger.writeInt((int) state.getTripRemainTime());

                // Heading
                QALogger.logger.writeDouble(state.getHeading());

                // Speed
                QALogger.logger.writeDouble(state.getSpeed());

                // Latitude
                QALogger.logger.writeDouble(state.getAdjustedLatitude());

                // Longitude
                QALogger.logger.writeDouble(state.getAdjustedLongitude());

                // GPS quality
                QALogger.logger.writeByte((byte) state.getGpsQuality());

                // Error
                QALogger.logger.writeByte((byte) state.getError());

                // Navigation Status
                QALogger.logger.writeByte((byte) state.getStatus());
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logNavState : " + e.getMessage());
            }
        }
    }

    /**
     * Log a POI search along route.
     * 
     * @param minLatitude the min latitude
     * @param minLongitude the min longitude
     * @param maxLatitude the max latitude
     * @param maxLongitude the max longitude
     * @param keywords the keywords
     * @param Category the category
     * @param poiCount the POI count
     * @param pois the POIs
     */
    public static void logPOISearchAlongRoute(double minLatitude, double minLongitude, double maxLatitude,
                                              double maxLongitude, String keywords, String Category, int poiCount,
                                              Vector pois)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 32 + 64 + 4 + 352 = 452 bytes. There are always 32 place-id slots of
                // 11 bytes, whatever the list length.
                QALogger.logRecordHeader((short) 105, 4 * 8 * 1 + 1 * 32 * 2 + 1 * 4
                                                      + 32 * 11);

                // minLatitude
                QALogger.logger.writeDouble(minLatitude);

                // minlongitude
                QALogger.logger.writeDouble(minLongitude);

                // maxLatitude
                QALogger.logger.writeDouble(maxLatitude);

                // maxlongitude
                QALogger.logger.writeDouble(maxLongitude);

                // keywords
                QALogger.logger.writeString(keywords, 32);

                // Category
                QALogger.logger.writeString(Category, 32);

                // POI count
                QALogger.logger.writeInt(poiCount);

                // Place Ids
                for (int i = 0; i < 32; i++)
                {
                    // Entries past the 32nd are dropped, and empty strings pad a shorter list.
                    // poiCount is written as passed, not taken from pois.size(). pois must hold
                    // Strings.
                    if (i < pois.size())
                    {
                        QALogger.logger.writeString((String) pois.elementAt(i), 11);
                    }
                    else
                    {
                        QALogger.logger.writeString("", 11);
                    }
                }
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logPOISearchAlongRoute > " + e.getMessage());
            }
        }
    }

    /**
     * Log a Place object.
     * 
     * @param placeId the place Id
     * @param pl the Place
     */
    public static void logPlace(String placeId, Place pl)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {
            // A null place writes nothing at all, not even a header.
            if (pl != null)
            {
                try
                {
                    // The size is 16 + 101 + 101 + 21 + 255 + 11 + 4 + 5 + 16 + 1 + 112 + 1 + 248
                    // + 1 = 893 bytes.
                    QALogger.logRecordHeader((short) 28, 16 + 101 + 101 + 21 + 5 * 51 + 11 + 4
                                                         + 5 + 8 * 2 + 1
                                                         + 4 * (1 + 7 + 7 + 13) + 1 + 4
                                                         * (11 + 51) + 1);
                    QALogger.logger.writeString(placeId, 16);
                    QALogger.logger.writeString(pl.getName(), 101);
                    QALogger.logger.writeString(pl.getLocation().getAreaName(), 101);
                    QALogger.logger.writeString(pl.getLocation().getAddress(), 21);
                    QALogger.logger.writeString(pl.getLocation().getStreet(), 51);
                    QALogger.logger.writeString(pl.getLocation().getCrossStreet(), 51);
                    QALogger.logger.writeString(pl.getLocation().getCity(), 51);
                    QALogger.logger.writeString(pl.getLocation().getCounty(), 51);
                    QALogger.logger.writeString(pl.getLocation().getState(), 51);
                    QALogger.logger.writeString(pl.getLocation().getPostalCode(), 11);
                    QALogger.logger.writeString(pl.getLocation().getCountry(), 4);
                    QALogger.logger.writeString(pl.getLocation().getAirport(), 5);
                    QALogger.logger.writeDouble(pl.getLocation().getLatitude());
                    QALogger.logger.writeDouble(pl.getLocation().getLongitude());
                    QALogger.logger.writeByte((byte) 0); // plt - place list type

                    // There are always four phone slots. Code, number and language are written
                    // empty. Only the phone id slot carries a number, as its toString() cut to 13
                    // bytes.
                    for (int i = 0; i < 4; i++)
                    {
                        QALogger.logger.writeByte((byte) 0); // LS Code
                        QALogger.logger.writeString("", 7); // LS Phone Number
                        QALogger.logger.writeString("", 7); // LS Language

                        if (i < pl.getPhoneNumberCount())
                        { // LS Phone ID
                            QALogger.logger.writeString(pl.getPhoneNumber(i).toString(), 13);
                        }
                        else
                        {
                            QALogger.logger.writeString("", 13);
                        }
                    }

                    // The true phone count is written even when it exceeds the four slots. It is
                    // cast to a byte, so 130 becomes -126.
                    QALogger.logger.writeByte((byte) pl.getPhoneNumberCount()); // phone number count

                    // There are always four category slots of 11-byte code plus 51-byte name.
                    // Unused slots are written empty.
                    for (int i = 0; i < 4; i++)
                    {

                        if (i < pl.getCategoriesCount())
                        {
                            QALogger.logger.writeString(pl.getCategory(i).getCode(), 11);
                            QALogger.logger.writeString(pl.getCategory(i).getName(), 51);
                        }
                        else
                        {
                            QALogger.logger.writeString("", 11);
                            QALogger.logger.writeString("", 51);
                        }
                    }

                    QALogger.logger.writeByte((byte) pl.getCategoriesCount()); // category count
                    QALogger.onEndRecord();
                }
                catch (Exception e)
                {
                    QALogger.logToDebug("logPlace : " + e.getMessage());
                }
            }
        }
    }

    /**
     * Log a prefetch area.
     * 
     * @param longitude the longitude
     * @param latitude the latitude
     */
    public static void logPrefetchArea(double longitude, double latitude)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // This overload writes longitude before latitude, the reverse of most coordinate
                // pairs in this class.
                QALogger.logRecordHeader((short) 67, 8 + 8);

                // longitude
                QALogger.logger.writeDouble(longitude);

                // latitude
                QALogger.logger.writeDouble(latitude);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logPrefetchArea_2 : " + e.getMessage());
            }
        }
    }

    /**
     * Log a prefetch area.
     * 
     * @param longitudeSW the sw corner longitude
     * @param latitudeSW the sw corner latitude
     * @param longitudeSE the se corner longitude
     * @param latitudeSE the se corner latitude
     * @param longitudeNW the nw corner longitude
     * @param latitudeNW the nw corner latitude
     * @param longitudeNE the ne corner longitude
     * @param latitudeNE the ne corner latitude
     * @param newCenterLongitude the center longitude
     * @param newCenterLatitude the center latitude
     * @param newScale the scale
     * @param newRotation the rotation
     */
    public static void logPrefetchArea(double longitudeSW, double latitudeSW, double longitudeSE, double latitudeSE,
                                       double longitudeNW, double latitudeNW, double longitudeNE, double latitudeNE,
                                       double newCenterLongitude, double newCenterLatitude, double newScale,
                                       double newRotation)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is twelve doubles, 96 bytes: the four corners in SW, SE, NW, NE order
                // as longitude then latitude, then center longitude, center latitude, scale and
                // rotation.
                QALogger.logRecordHeader((short) 65, 8 + 8 + 8 + 8 + 8 + 8 + 8 + 8
                                                     + 8 + 8 + 8 + 8);

                // longitude
                QALogger.logger.writeDouble(longitudeSW);

                // latitude
                QALogger.logger.writeDouble(latitudeSW);

                // longitude
                QALogger.logger.writeDouble(longitudeSE);

                // latitude
                QALogger.logger.writeDouble(latitudeSE);

                // longitude
                QALogger.logger.writeDouble(longitudeNW);

                // latitude
                QALogger.logger.writeDouble(latitudeNW);

                // longitude
                QALogger.logger.writeDouble(longitudeNE);

                // latitude
                QALogger.logger.writeDouble(latitudeNE);

                // longitude
                QALogger.logger.writeDouble(newCenterLongitude);

                // latitude
                QALogger.logger.writeDouble(newCenterLatitude);

                // scale
                QALogger.logger.writeDouble(newScale);

                // rotation
                QALogger.logger.writeDouble(newRotation);
                QALogger.onEndRecord();

            }
            catch (Exception e)
            {
                QALogger.logToDebug("logPrefetchArea_1 : " + e.getMessage());
            }
        }
    }

    /**
     * Log map center point change.
     * 
     * @param oldCenterLatitude the old center latitude
     * @param oldCenterLongitude the old center longitude
     * @param newCenterLatitude the new center latitude
     * @param newCenterLongitude the new center longitude
     */
    public static void logRasterTileCenterChange(double oldCenterLatitude, double oldCenterLongitude,
                                                 double newCenterLatitude, double newCenterLongitude)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is four doubles. Old center before new, and latitude before longitude
                // in each pair.
                QALogger.logRecordHeader((short) 82, 8 + 8 + 8 + 8);

                // old latitude
                QALogger.logger.writeDouble(oldCenterLatitude);

                // old longitude
                QALogger.logger.writeDouble(oldCenterLongitude);

                // new latitude
                QALogger.logger.writeDouble(newCenterLatitude);

                // new longitude
                QALogger.logger.writeDouble(newCenterLongitude);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logRasterTileCenterChange > " + e.getMessage());
            }
        }
    }

    /**
     * Log a raster tile event.
     * 
     * @param longitude the longitude
     * @param latitude the latitude
     * @param zoom the zoom
     * @param cellularId the cellular id
     * @param rc the return code
     */
    public static void logRasterTileEvent(double longitude, double latitude, int zoom, String cellularId, byte rc)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 8 + 8 + 4 + 50 + 1 = 71 bytes, with longitude first.
                QALogger.logRecordHeader((short) 87, 8 + 8 + 4 + 50 + 1);

                // longitude
                QALogger.logger.writeDouble(longitude);

                // latitude
                QALogger.logger.writeDouble(latitude);

                // zoom
                QALogger.logger.writeInt(zoom);

                // cellularId
                QALogger.logger.writeString(cellularId, 50);

                // return code
                QALogger.logger.writeByte(rc);
                QALogger.onEndRecord();

            }
            catch (Exception e)
            {
                QALogger.logToDebug("logRasterTileEvent > " + e.getMessage());
            }
        }
    }

    /**
     * Log a raster tile percentage.
     * 
     * @param tile the MapTile object
     * @param diff the difference
     * @param mapQuality the map quality
     */
    public static void logRasterTilePercentage(MapTile tile, int diff, byte mapQuality)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 1 + 4 * 5 + 1 = 22 bytes: type byte, x, y, z, diff, quality byte.
                QALogger.logRecordHeader((short) 99, 1 + 4 + 4 + 4 + 4 + 1);

                // map tile type
                QALogger.logger.writeByte(NBQALogger.getMapTileType(tile));

                // tile position x
                QALogger.logger.writeInt(tile.getX());

                // tile position y
                QALogger.logger.writeInt(tile.getY());

                // tile scale
                QALogger.logger.writeInt(tile.getZ());

                // different
                QALogger.logger.writeInt(diff);

                // map quality
                QALogger.logger.writeByte(mapQuality);

                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logRasterTileScreenPercentage > " + e.getMessage());
            }
        }
    }

    /**
     * Log a raster tile performance event.
     * 
     * @param mapQuality the map quality
     * @param greatestScreenPercentageDiff the greatest screen percentage difference
     */
    public static void logRasterTilePerformanceEvent(int mapQuality, double greatestScreenPercentageDiff)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                QALogger.logRecordHeader((short) 107, 4 + 8);

                // map quality
                QALogger.logger.writeInt(mapQuality);

                // greatest difference
                QALogger.logger.writeDouble(greatestScreenPercentageDiff);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logRasterTilePerformanceEvent > " + e.getMessage());
            }
        }
    }

    /**
     * Log a raster tile reply.
     * 
     * @param tile the MapTile object
     * @param bytesReceived the number of bytes received
     * @param rc the return code
     */
    public static void logRasterTileReply(MapTile tile, int bytesReceived, byte rc)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 1 + 4 * 6 + 1 = 26 bytes. A non-numeric resolution string throws
                // NumberFormatException from parseInt. That exception is caught below, after the
                // header is written.
                QALogger.logRecordHeader((short) 85, 1 + 4 + 4 + 4 + 4 + 4 + 4 + 1);

                // map tile type
                QALogger.logger.writeByte(NBQALogger.getMapTileType(tile));

                // tile position x
                QALogger.logger.writeInt(tile.getX());

                // tile position y
                QALogger.logger.writeInt(tile.getY());

                // tile scale
                QALogger.logger.writeInt(tile.getZ());

                // tile resolution
                QALogger.logger.writeInt(Integer.parseInt(tile.getResolution()));

                // tile size
                QALogger.logger.writeInt(tile.getSize());

                // bytes received
                QALogger.logger.writeInt(bytesReceived);

                // return code
                QALogger.logger.writeByte(rc);

                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logReceiveRasterTile > " + e.getMessage());
            }
        }
    }

    /**
     * Log a raster tile request.
     * 
     * @param tile the MapTile object
     * @param url the tile url
     */
    public static void logRasterTileRequest(MapTile tile, String url)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 1 + 4 * 5 + 200 = 221 bytes. The resolution must parse as a decimal
                // int, the same as in the reply record.
                QALogger.logRecordHeader((short) 84, 1 + 4 + 4 + 4 + 4 + 4 + 200);

                // map tile type
                QALogger.logger.writeByte(NBQALogger.getMapTileType(tile));

                // tile position x
                QALogger.logger.writeInt(tile.getX());

                // tile position y
                QALogger.logger.writeInt(tile.getY());

                // tile scale
                QALogger.logger.writeInt(tile.getZ());

                // tile resolution
                QALogger.logger.writeInt(Integer.parseInt(tile.getResolution()));

                // tile size
                QALogger.logger.writeInt(tile.getSize());

                // tile url
                QALogger.logger.writeString(url, 200);

                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logRequestRasterTile > " + e.getMessage());
            }
        }
    }

    /**
     * Log the map tile and map in the screen as percentage.
     * 
     * @param totalMapTiles total Map Tiles in the screen.
     * @param visibleMapTiles total Map Tiles that is visible in the screen.
     * @param screenPercentage the percentage of Map Tiles in the Screen.
     */
    public static void logRasterTileScreenPercentage(int totalMapTiles, int visibleMapTiles, int screenPercentage)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is three ints. The percentage is passed in ready-made, not computed
                // here.
                QALogger.logRecordHeader((short) 98, 4 + 4 + 4);

                // total number of map tiles
                QALogger.logger.writeInt(totalMapTiles);

                // total number of visible map tiles
                QALogger.logger.writeInt(visibleMapTiles);

                // percentage of map tile vs. map
                QALogger.logger.writeInt(screenPercentage);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logRasterTileScreenPercentage > " + e.getMessage());
            }
        }
    }

    /**
     * Log map zoom change.
     * 
     * @param oldZoom the old zoom
     * @param newZoom the new zoom
     */
    public static void logRasterTileZoomChange(int oldZoom, int newZoom)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                QALogger.logRecordHeader((short) 83, 4 + 4);

                // old zoom
                QALogger.logger.writeInt(oldZoom);

                // new zoom
                QALogger.logger.writeInt(newZoom);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logRasterTileZoomChange > " + e.getMessage());
            }
        }
    }

    /**
     * Log a realistic sign information.
     * 
     * @param signId the sign id
     * @param signVersion the sign version
     * @param signMD5 the sign MD5
     * @param side the side
     * @param dataLen the data length
     */
    public static void logRealisticSignInfo(String signId, String signVersion, String signMD5, String side, int dataLen)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 20 + 10 + 20 + 10 + 4 = 64 bytes. The MD5 string is cut to a 20-byte
                // field.
                QALogger.logRecordHeader((short) 151, 20 + 10 + 20 + 10 + 4);

                // sign id
                QALogger.logger.writeString(signId, 20);

                // sign version
                QALogger.logger.writeString(signVersion, 10);

                // sign md5
                QALogger.logger.writeString(signMD5, 20);

                // side
                QALogger.logger.writeString(side, 10);

                // data length
                QALogger.logger.writeInt(dataLen);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logRealisticSignInfo : " + e.getMessage());
            }
        }
    }

    /**
     * Log a realistic sign state.
     * 
     * @param signId the sign id
     * @param state the state
     * @param latitude the latitude
     * @param longitude the longitude
     */
    public static void logRealisticSignState(String signId, byte state, double latitude, double longitude)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 20 + 1 + 8 + 8 = 37 bytes. The state byte takes the
                // REALISTIC_SIGNS_STATE_ values.
                QALogger.logRecordHeader((short) 152, 20 + 1 + 8 + 8);

                // sign id
                QALogger.logger.writeString(signId, 20);

                // state
                QALogger.logger.writeByte(state);

                // latitude
                QALogger.logger.writeDouble(latitude);

                // longitude
                QALogger.logger.writeDouble(longitude);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logRealisticSignState : " + e.getMessage());
            }
        }
    }

    /**
     * Log a receive tile.
     * 
     * @param x the x position
     * @param y the y position
     * @param z the scale
     */
    public static void logReceiveTile(int x, int y, int z)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 16 bytes, because this record leads with a writer index that is
                // always 0, before x, y and z.
                QALogger.logRecordHeader((short) 48, 16);

                // index of api log writer to use
                QALogger.logger.writeInt(0);

                // x position
                QALogger.logger.writeInt(x);

                // y position
                QALogger.logger.writeInt(y);

                // scale
                QALogger.logger.writeInt(z);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logRecieveTile : " + e.getMessage());
            }
        }
    }

    /**
     * Log a request tile.
     * 
     * @param recordId the record Id to log with
     * @param x the x position
     * @param y the y position
     * @param z the scale
     */
    public static void logRequestTile(short recordId, int x, int y, int z)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The record id comes from the caller. The payload is only the 12 bytes for x, y
                // and z.
                QALogger.logRecordHeader(recordId, 12);

                // x position
                QALogger.logger.writeInt(x);

                // y position
                QALogger.logger.writeInt(y);

                // scale
                QALogger.logger.writeInt(z);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logRequestTile : " + e.getMessage());
            }
        }
    }

    /**
     * Log a reverse geocode request.
     * 
     * @param searchType the search type
     * @param latitude the latitude
     * @param longitude the longitude
     */
    public static void logRevGeocodeRequest(byte searchType, double latitude, double longitude)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 1 + 8 + 8 = 17 bytes.
                QALogger.logRecordHeader((short) 115, 1 + 8 + 8);

                // search type
                QALogger.logger.writeByte(searchType);

                // latitude
                QALogger.logger.writeDouble(latitude);

                // longitude
                QALogger.logger.writeDouble(longitude);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logRevGeocodeRequest > " + e.getMessage());
            }
        }
    }

    /**
     * Log a route request information.
     * 
     * @param searchType the search type
     * @param srcLatitude the source latitude
     * @param srcLongitude the source longitude
     * @param destLatitude the dest latitude
     * @param destLongitude the dest longitude
     * @param options the RouteOptions
     */
    public static void logRouteQuery(byte searchType, double srcLatitude, double srcLongitude, double destLatitude,
                                     double destLongitude, RouteOptions options)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 1 + 32 + 1 + 1 + 4 = 39 bytes, with the same option encoding as
                // logNavStartUp.
                QALogger.logRecordHeader((short) 92, 1 + 4 * 8 + 1 + 1 + 4);

                // search type
                QALogger.logger.writeByte(searchType);

                // source latitude
                QALogger.logger.writeDouble(srcLatitude);

                // source longitude
                QALogger.logger.writeDouble(srcLongitude);

                // dest latitude
                QALogger.logger.writeDouble(destLatitude);

                // dest longitude
                QALogger.logger.writeDouble(destLongitude);

                // route Type
                QALogger.logger.writeByte((byte) options.getRouteType());

                // vehicle type
                QALogger.logger.writeByte((byte) options.getVehicleType());

                // route avoid
                QALogger.logger.writeInt(options.getAvoidFeatures());
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logRouteQuery : " + e.getMessage());
            }
        }
    }

    /**
     * Log a route reply information.
     * 
     * @param srcLatitude the source latitude
     * @param srcLongitude the source longitude
     * @param destLatitude the dest latitude
     * @param destLongitude the dest longitude
     * @param routeId the route Id
     * @param rc the return code
     */
    public static void logRouteReply(double srcLatitude, double srcLongitude, double destLatitude, double destLongitude,
                                     String routeId, byte rc)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 32 + 64 + 1 = 97 bytes, sharing ROUTE_ID_LEN with the session-route
                // record.
                QALogger.logRecordHeader((short) 93, 4 * 8 + ROUTE_ID_LEN + 1);

                // source latitude
                QALogger.logger.writeDouble(srcLatitude);

                // source longitude
                QALogger.logger.writeDouble(srcLongitude);

                // dest latitude
                QALogger.logger.writeDouble(destLatitude);

                // dest longitude
                QALogger.logger.writeDouble(destLongitude);

                // route Id
                QALogger.logger.writeString(routeId, ROUTE_ID_LEN);

                // return code
                QALogger.logger.writeByte(rc);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logRouteReply : " + e.getMessage());
            }
        }
    }

    /**
     * Log a segment match.
     * 
     * @param segMatch the ISegMatch
     * @param onRoute the on route flag
     */
    public static void logSegMatch(ISegMatch segMatch, boolean onRoute)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 1 + 4 + 8 + 4 + 4 + 5 * 8 + 1 + 1 = 63 bytes. Both booleans become 1
                // or 0, and the time is truncated by the int cast.
                QALogger
                    .logRecordHeader((short) 24, 1 + 4 + 8 + 4 + 4 + 8 + 8 + 8 + 8 + 8 + 1 + 1);
                QALogger.logger.writeByte((byte) (onRoute ? 1 : 0));
                QALogger.logger.writeInt((int) segMatch.getTime());
                QALogger.logger.writeDouble(segMatch.getTravelSpeed());
                QALogger.logger.writeInt(segMatch.getManeuver());
                QALogger.logger.writeInt(segMatch.getSegment());
                QALogger.logger.writeDouble(segMatch.getRemain());
                QALogger.logger.writeDouble(segMatch.getDistance());
                QALogger.logger.writeDouble(segMatch.getProjLat());
                QALogger.logger.writeDouble(segMatch.getProjLon());
                QALogger.logger.writeDouble(segMatch.getHeading());
                QALogger.logger.writeByte((byte) (segMatch.getDirMatch() ? 1 : 0));
                QALogger.logger.writeByte((byte) segMatch.getMatchType());
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logSegMatch : " + e.getMessage());
            }
        }
    }

    /**
     * Logs an incident as traffic record 140 with event type TRAFFIC_EVENT_INCIDENT.
     * Congestion-only fields are written as -1.0.
     */
    public static void logTrafficEvent(int rc, TrafficIncidentPlace event)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 4 + 4 + 4 + 51 + 4 + 8 + 8 + 4 + 8 + 8 + 4 + 8 + 8 + 401 = 524
                // bytes. This layout must match the congestion overload exactly, because both use
                // id 140.
                QALogger
                    .logRecordHeader((short) 140, 4 + 4 + 4 + 51 + 4 + 8 + 8 + 4 + 8 + 8 + 4 + 8 + 8
                                                  + 401);
                QALogger.logger.writeInt(rc); // Return code
                QALogger.logger.writeInt(TRAFFIC_EVENT_INCIDENT); // Event type
                QALogger.logger.writeInt(event.getSeverity()); // Severity level
                // A null road is written as the text "NO ROAD NAME" rather than an empty field.
                QALogger.logger.writeString(
                                            ((event.getRoad() == null) ? "NO ROAD NAME" : event.getRoad()), 51); // Road
                                                                                                                 // name
                QALogger.logger.writeInt(event.getManNumber()); // Maneuver number
                QALogger.logger.writeDouble(event.getDistanceFromStartOfTrip()); // Distance from start of trip
                QALogger.logger.writeDouble(-1.0); // Remaining length of congestion along movement direction
                QALogger.logger.writeInt((int) event.getDatabaseEntryTime()); // Time of report
                QALogger.logger.writeDouble(-1.0); // Length of congestion
                QALogger.logger.writeDouble(-1.0); // Average speed
                QALogger.logger.writeInt(event.getIncidentType()); // incident type
                QALogger.logger.writeDouble(event.getLocation().getLatitude()); // latitude
                QALogger.logger.writeDouble(event.getLocation().getLongitude()); // longitude
                QALogger.logger.writeString(event.getDescription(), 401); // description
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logTrafficEvent-Incident > " + e.getMessage());
            }
        }

    }

    /**
     * Logs congestion under the same record 140. Incident-only fields get -1 for the type, -999
     * for both coordinates, and an empty description.
     */
    public static void logTrafficEvent(int rc, DataTrafficRegion event, String roadName)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                QALogger
                    .logRecordHeader((short) 140, 4 + 4 + 4 + 51 + 4 + 8 + 8 + 4 + 8 + 8 + 4 + 8 + 8
                                                  + 401);
                QALogger.logger.writeInt(rc); // Return code
                QALogger.logger.writeInt(TRAFFIC_EVENT_CONGESTION); // Event type
                QALogger.logger.writeInt(event.getCongestionStatus()); // Severity level
                // roadName comes from the caller, because the region object supplies none here.
                // Null gets the same "NO ROAD NAME" text as incidents.
                QALogger.logger.writeString((roadName == null) ? "NO ROAD NAME" : roadName, 51); // Road name
                QALogger.logger.writeInt(event.getManeuverNumber()); // Maneuver number
                QALogger.logger.writeDouble(event.getDistanceFromStart()); // Distance from start of trip
                QALogger.logger.writeDouble(-1.0); // Remaining length of congestion along movement direction
                QALogger.logger.writeInt((int) event.getReportedTime()); // Time of report
                QALogger.logger.writeDouble(event.getLength()); // Length of congestion
                QALogger.logger.writeDouble(event.getSpeed()); // Average speed
                QALogger.logger.writeInt(-1); // incident type
                QALogger.logger.writeDouble(-999);
                QALogger.logger.writeDouble(-999);
                QALogger.logger.writeString("", 401); // description
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logTrafficEvent-Congestion > " + e.getMessage());
            }
        }

    }

    /**
     * Log the state of the vector tiles buffer.
     * 
     * @param recordId the log record Id
     * @param ready the number of tiles loaded and ready for use
     * @param pending the number of tiles being fetched
     * @param stored the number of tiles stored in memory
     * @param failed the number of failed tiles
     * @param skipped the number of skipped tiles
     * @param needed the number of tiles needed
     * @param zoom the current zoom level
     */
    public static void logVectorTilesState(short recordId, int ready, int pending, int stored, int failed, int skipped,
            int needed, int zoom)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        synchronized (outerClass)
        {

            try
            {
                // The record id comes from the caller. The payload is always seven ints, 28 bytes.
                QALogger.logRecordHeader(recordId, 7 * 4);

                QALogger.logger.writeInt(ready);
                QALogger.logger.writeInt(pending);
                QALogger.logger.writeInt(stored);
                QALogger.logger.writeInt(failed);
                QALogger.logger.writeInt(skipped);
                QALogger.logger.writeInt(needed);
                QALogger.logger.writeInt(zoom);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logVectorTileState : " + e.getMessage());
            }
        }
    }

    /**
     * Log a WIFI cell ID request.
     * 
     * @param netwrk the WIFINetwork information
     */
    public static void logWIFICellIDRequest(WIFINetwork netwrk)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // WIFI uses record 113 with network-type byte 3. The size is the type byte, the
                // signal int and a 32-byte MAC field, 37 bytes.
                QALogger.logRecordHeader((short) 113, 4 + 32 + 1);

                // network type
                QALogger.logger.writeByte((byte) 3);

                // signal strength
                QALogger.logger.writeInt(netwrk.getSignalStrength());

                // MACADDRESS
                QALogger.logger.writeString(netwrk.getMACAddress(), 32);

                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logGSMCellIDRequest > " + e.getMessage());
            }
        }
    }

    /**
     * Log a WantedContent request.
     * 
     * @param requestType the requestType
     * @param contentType the contentType
     * @param source the source
     */
    public static void logWantedContent(byte requestType, byte contentType, String source)
    {
        Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                                                 : qaLoggerClass;

        // acquire a lock on the QALogger class
        synchronized (outerClass)
        {

            try
            {
                // The size is 1 + 1 + 3 = 5 bytes. The source is cut to 3 bytes.
                QALogger.logRecordHeader((short) 145, 1 + 1 + 3);

                // requestType
                QALogger.logger.writeByte(requestType);

                // contentType
                QALogger.logger.writeByte(contentType);

                // source
                QALogger.logger.writeString(source, 3);
                QALogger.onEndRecord();
            }
            catch (Exception e)
            {
                QALogger.logToDebug("logWantedContent : " + e.getMessage());
            }
        }
    }
    
    /**
     * Log configurations for the WIFI data transmission to the network.
     * 
     * @param data - instance of the AnalyticsInformation containing the WIFI data configuration.
     */
    public static void logWiFiProbeAnalyticsConfiguration(AnalyticsInformation data){
    	
    	 Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
                 : qaLoggerClass;

	// acquire a lock on the QALogger class
	synchronized (outerClass)
	{
		try
		{
			    // The size is 17 bytes: the priority byte plus four ints. This is also called from
			    // logAnalyticsConfiguration.
			    QALogger.logRecordHeader((short) 143, 17);
				QALogger.logger.writeByte((byte) data.getWifiProbePriority());
				QALogger.logger.writeInt(data.getWifiMinDistance());
				QALogger.logger.writeInt(data.getWifiMinInterval());
				QALogger.logger.writeInt(data.getWifiMaxSpeed());
				QALogger.logger.writeInt(data.getWifiMaxHorizontalUncertainty());
				QALogger.onEndRecord();
		}
		catch (Exception e)
		{
			QALogger.logToDebug("logGpsFixInternal : " + e.getMessage());
		}
	}	
    	
    	
    }
    
    /**
     * Log a wifi probe event.
     * 
     * @param fix the GPS fix
     * @param eventType the event type
     * @param macAddress the macAddress of the ap that was scanned
     * @param ssid the ssid of the ap
     * @param rssi the rssi of the scan
     * @param channelId the channelId used by the AP
     */   
	public static void logWiFiProbesEvent(GPSPosition fix, byte eventType,
			String macAddress, String ssid, int rssi, int channelId) {

		Class outerClass = qaLoggerClass == null ? (qaLoggerClass = loadClass("com.jalnetec.debug.QALogger"))
				: qaLoggerClass;

		// acquire a lock on the QALogger class
		synchronized (outerClass) {

			try {

				// The size is 3 * 4 + 2 * 2 + 3 * 1 + 32 + 30 + 2 * 4 = 89 bytes. fix must be
				// non-null.
				QALogger.logRecordHeader((short) 156,
						3*4+2*2+3*1+1*32+1*30+2*4);

				// latitude and longitude in packed units
				QALogger.logger.writeInt((int) (fix.getLatitude()/5.36441803e-06));
				// Both coordinates are divided by the same step and truncated toward zero by the
				// int cast. 45.0 becomes about 8388608, and -0.000003 becomes 0.
				QALogger.logger.writeInt((int) (fix.getLongitude()/5.36441803e-06));
				
				// The (int) cast drops any fractional or high-order part of the time.
				QALogger.logger.writeInt((int) (fix.getTime()));   
				// The speed is stored in quarter units and truncated. 12.3 becomes 49, and values
				// above 8191.75 overflow the short.
				QALogger.logger.writeShort((short) (fix.getSpeed()/0.25 )); 				
            	QALogger.logger.writeByte((byte) CoreTPSUtil.getPackedIndex(fix.getUncertaintyAxis())); // axis uncert
            	QALogger.logger.writeByte((byte) CoreTPSUtil.getPackedIndex(fix.getUncertaintyPerp())); // perp uncert
            	// The combined accuracy is the hypotenuse of the two uncertainties. Axis 3 and
            	// perp 4 give 5, and 5.9 would be written as 5.
            	double horAcc = Math.sqrt(fix.getUncertaintyAxis()*fix.getUncertaintyAxis() + fix.getUncertaintyPerp()*fix.getUncertaintyPerp());
            	QALogger.logger.writeShort((short) horAcc);
				
				QALogger.logger.writeByte(eventType); 
				// The MAC is cut to 32 bytes and the SSID to 30, to match the size above.
				QALogger.logger.writeString(macAddress, 32); 
				QALogger.logger.writeString(ssid, 30);
				QALogger.logger.writeInt(rssi);
				QALogger.logger.writeInt(channelId);
				
				QALogger.onEndRecord();
			} catch (Exception e) {
				QALogger.logToDebug("logNbiWiFiProbesEvent : "
						+ e.getMessage());
			}
		}
	}    
}
