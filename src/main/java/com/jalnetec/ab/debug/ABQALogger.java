package com.jalnetec.ab.debug;

import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.debug.NBQALogger;

public class ABQALogger
	extends NBQALogger {

	// lock object shared with QALogger, loaded lazily
	static Class qaLoggerClass;

	/**
	 * ClassNotFoundException becomes an Error. It is raised outside each logger's try block, so
	 * catch (Exception) there does not swallow it.
	 */
	static Class loadClass(String className) {

		try {

			return Class.forName(className);

		}
		catch (ClassNotFoundException e) {

			throw new NoClassDefFoundError(e.getMessage());

		}
	}

	/**
	 * This method creates an ASR ambiguous reply QA log record and writes it 
	 * into the QA log.
	 * 
	 */

	public static void logAsrAmbiguousReply(String spokenText, int interps,
		int maxInterps, String errorCode) {

		// The lock is QALogger's Class object, so the header, fields and end marker are written as
		// one record. Threads racing on the lazy load get the same Class object.
		synchronized (qaLoggerClass == null ? qaLoggerClass = loadClass("com.jalnetec.debug.QALogger") : qaLoggerClass) {

			try {

				// The length argument is the sum of the field widths: 25 + 4 + 4 + 15 = 48. Change
				// both together.
				QALogger.logRecordHeader((short) 104, 48);

				QALogger.logger.writeString(spokenText, 25);
				QALogger.logger.writeInt(interps);
				QALogger.logger.writeInt(maxInterps);
				QALogger.logger.writeString(errorCode, 15);

				QALogger.onEndRecord();

			}
			catch (Exception e) {

				// Logging failures are only reported to debug and never reach the caller.
				QALogger.logToDebug("logAsrAmbiguousReply > "
					+ e.getMessage());

			}
		}

	}

	/**
	 * This method creates an ASR recognized reply QA log record and writes it 
	 * into the QA log.
	 * 
	 */

	public static void logAsrRecognizedReply(String servicePath,
		String errorCode) {

		synchronized (qaLoggerClass == null ? qaLoggerClass = loadClass("com.jalnetec.debug.QALogger") : qaLoggerClass) {

			try {

				// 50 + 15 = 65 bytes.
				QALogger.logRecordHeader((short) 103, 65);

				QALogger.logger.writeString(servicePath, 50);
				QALogger.logger.writeString(errorCode, 15);

				QALogger.onEndRecord();

			}
			catch (Exception e) {

				QALogger.logToDebug("logAsrRecognizedReply > "
					+ e.getMessage());

			}
		}

	}

	/**
	 * This method creates an ASR record start QA log record and writes it into
	 * the QA log.
	 * 
	 */

	public static void logAsrRecordStart(String appId) {

		synchronized (qaLoggerClass == null ? qaLoggerClass = loadClass("com.jalnetec.debug.QALogger") : qaLoggerClass) {

			try {

				// One 25-byte field.
				QALogger.logRecordHeader((short) 100,
					25);

				QALogger.logger.writeString(appId, 25);

				QALogger.onEndRecord();

			}
			catch (Exception e) {

				QALogger.logToDebug("logAsrRecordStart > " + e.getMessage());

			}
		}
	}

	/**
	 * This method creates an ASR record stop QA log record and writes it into
	 * the QA log.
	 * 
	 */

	public static void logAsrRecordStop(String appId, int duration) {

		synchronized (qaLoggerClass == null ? qaLoggerClass = loadClass("com.jalnetec.debug.QALogger") : qaLoggerClass) {

			try {

				// 25 + 4 = 29 bytes.
				QALogger.logRecordHeader((short) 101,
					29);

				QALogger.logger.writeString(appId, 25);
				QALogger.logger.writeInt(duration);

				QALogger.onEndRecord();

			}
			catch (Exception e) {

				QALogger.logToDebug("logAsrRecordStop > " + e.getMessage());

			}
		}
	}

	/**
	 * This method creates an ASR request QA log record and writes it into the
	 * QA log.
	 * 
	 */

	public static void logAsrRequest(boolean success, String deviceUrl,
		String applicationId, String dmid, String audioCodec,
		String errorCode) {

		synchronized (qaLoggerClass == null ? qaLoggerClass = loadClass("com.jalnetec.debug.QALogger") : qaLoggerClass) {

			try {

				// 1 + 25 + 25 + 5 + 25 + 15 = 96 bytes.
				QALogger.logRecordHeader((short) 102, 96);

				// This byte is 0 on success and 1 on failure.
				QALogger.logger.writeByte((byte) (success
					? 0
					: 1));

				QALogger.logger.writeString(deviceUrl, 25);
				QALogger.logger.writeString(applicationId, 25);
				QALogger.logger.writeString(dmid, 5);
				QALogger.logger.writeString(audioCodec, 25);
				QALogger.logger.writeString(errorCode, 15);

				QALogger.onEndRecord();

			}
			catch (Exception e) {

				QALogger.logToDebug("logAsrRequest > " + e.getMessage());

			}
		}

	}

	/**
	 * This method creates an auth reply QA log record and writes it into
	 * the QA log.
	 * 
	 */

	public static void logAuthReply(int authResponse, int outParam1,
		int outParam2, String outParam3, String outParam4, String outParam5,
		String outParam6, int outParam7) {

		synchronized (qaLoggerClass == null ? qaLoggerClass = loadClass("com.jalnetec.debug.QALogger") : qaLoggerClass) {

			try {

				// 4 + 4 + 4 + 8 + 80 + 400 + 20 + 4 = 524 bytes.
				QALogger.logRecordHeader((short) 160, 524);

				QALogger.logger.writeInt(authResponse);
				QALogger.logger.writeInt(outParam1);
				QALogger.logger.writeInt(outParam2);
				QALogger.logger.writeString(outParam3, 8);
				QALogger.logger.writeString(outParam4, 80);
				QALogger.logger.writeString(outParam5, 400);
				QALogger.logger.writeString(outParam6, 20);
				QALogger.logger.writeInt(outParam7);

				QALogger.onEndRecord();

			}
			catch (Exception e) {

				// The debug prefix differs from the method name.
				QALogger.logToDebug("logAuthReply2 > " + e.getMessage());

			}
		}

	}

	/**
	 * This method creates an auth request QA log record and writes it into
	 * the QA log.
	 * 
	 */

	public static void logAuthRequest(int state, String accountId,
		int eventCode, String clientID) {

		synchronized (qaLoggerClass == null ? qaLoggerClass = loadClass("com.jalnetec.debug.QALogger") : qaLoggerClass) {

			try {

				// 4 + 20 + 4 + 6 = 34 bytes.
				QALogger.logRecordHeader((short) 130, 34);

				QALogger.logger.writeInt(state);
				QALogger.logger.writeString(accountId, 20);
				QALogger.logger.writeInt(eventCode);
				QALogger.logger.writeString(clientID, 6);

				QALogger.onEndRecord();

			}
			catch (Exception e) {

				QALogger.logToDebug("logAuthRequest > " + e.getMessage());

			}
		}

	}

	/**
	 * This method creates an license reply QA log record and writes it into
	 * the QA log. 
	 * 
	 */

	public static void logLicenseReply(String completionCode, String key,
		String interval, int status) {

		synchronized (qaLoggerClass == null ? qaLoggerClass = loadClass("com.jalnetec.debug.QALogger") : qaLoggerClass) {

			try {

				// 15 + 20 + 8 + 4 = 47 bytes.
				QALogger.logRecordHeader((short) 133, 47);

				QALogger.logger.writeString(completionCode, 15);
				QALogger.logger.writeString(key, 20);
				QALogger.logger.writeString(interval, 8);
				QALogger.logger.writeInt(status);

				QALogger.onEndRecord();

			}
			catch (Exception e) {

				QALogger.logToDebug("logLicenseReply > " + e.getMessage());

			}
		}

	}

	/**
	 * This method creates an license request QA log record and writes it into
	 * the QA log.
	 * 
	 */

	public static void logLicenseRequest(String key, String devURL,
		String appID, String dmid, String mobileType, String p1, String p2,
		String p3, String p4) {

		synchronized (qaLoggerClass == null ? qaLoggerClass = loadClass("com.jalnetec.debug.QALogger") : qaLoggerClass) {

			try {

				// 15 + 10 + 20 + 10 + 6 + 8 + 8 + 8 + 6 = 91 bytes.
				QALogger.logRecordHeader((short) 132, 91);

				QALogger.logger.writeString(key, 15);
				QALogger.logger.writeString(devURL, 10);
				QALogger.logger.writeString(appID, 20);
				QALogger.logger.writeString(dmid, 10);
				QALogger.logger.writeString(mobileType, 6);
				QALogger.logger.writeString(p1, 8);
				QALogger.logger.writeString(p2, 8);
				QALogger.logger.writeString(p3, 8);
				QALogger.logger.writeString(p4, 6);

				QALogger.onEndRecord();

			}
			catch (Exception e) {

				QALogger.logToDebug("logLicenseRequest > " + e.getMessage());

			}
		}

	}

}
