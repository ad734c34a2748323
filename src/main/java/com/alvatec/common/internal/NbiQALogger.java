package com.alvatec.common.internal;

import com.jalnetec.debug.ILogger;
import com.jalnetec.debug.QALogger;

/**
 * <code>NbiQALogger</code> writes the QA log records of the location
 * interface: API calls (record 120) and network location replies (record
 * 123). Nothing is written before QALogger.init.
 */
public class NbiQALogger extends QALogger {

	/** length of the function name field */
	private static final int FUNCTION_LEN = 64;

	/** length of the parameters field */
	private static final int PARAMS_LEN = 64;

	/** Units of packed latitude and longitude: 180 / 2^25 degrees */
	private static final double LATLON_PACK_FACTOR = 5.36441803e-06;

	protected NbiQALogger() {
	}

	/**
	 * Logs a call of the location interface.
	 * 
	 * @param type the call event (e.g. 2 entry, 3 exit)
	 * @param function the function name
	 * @param params the call's parameters as text
	 */
	public static void logNbiApiCall(byte type, String function, String params) {
		synchronized (QALogger.class) {
			try {
				// Body: type 1, function name 64, parameters 64.
				QALogger.logRecordHeader(ILogger.RECORD_ID_NBI_API_CALL, 1 + FUNCTION_LEN + PARAMS_LEN);
				QALogger.logger.writeByte(type);
				QALogger.logger.writeString(function, FUNCTION_LEN);
				QALogger.logger.writeString(params, PARAMS_LEN);
				QALogger.onEndRecord();
			} catch (Exception e) {
				logToDebug("logNbiApiCall : " + e.getMessage());
			}
		}
	}

	/**
	 * Logs a network location reply.
	 * 
	 * @param longitude the longitude of the location
	 * @param latitude the latitude of the location
	 * @param error the error code, 0 for none
	 * @param source the source of the location
	 */
	public static void logNbiLocationReply(double longitude, double latitude, short error, byte source) {
		synchronized (QALogger.class) {
			try {
				// Body: latitude 4 and longitude 4 in packed units, error 2, source 1.
				QALogger.logRecordHeader(ILogger.RECORD_ID_NBI_NETWORK_LOCATION_REPLY, 4 + 4 + 2 + 1);
				QALogger.logger.writeInt((int) (latitude / LATLON_PACK_FACTOR));
				QALogger.logger.writeInt((int) (longitude / LATLON_PACK_FACTOR));
				QALogger.logger.writeShort(error);
				QALogger.logger.writeByte(source);
				QALogger.onEndRecord();
			} catch (Exception e) {
				logToDebug("logNbiLocationReply : " + e.getMessage());
			}
		}
	}
}
