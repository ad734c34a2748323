/*
 * Collects analytics events (search queries, POI interactions, GPS and Wi-Fi probes, route,
 * feedback and app-error events), stores each one as a record in a local NimStore, and uploads
 * them through a StatisticsHandler request. Store record 1 holds a 12-byte header with the total
 * record size and the oldest record time, and record 2 holds the serialized server configuration;
 * every other record is one serialized event. Heartbeats drive checkUpload, which decides from
 * hold time, size and gold-event age whether to upload, and processWifiProbe, which either reuses
 * recent scan results or asks for a new scan. Scan results and upload requests come back through
 * Dispatcher system events. The inProgress flag is set in upload and cleared by the request
 * callbacks, so only one upload runs at a time and GPS and Wi-Fi probe logging pauses meanwhile.
 */
package com.jalnetec.nb.analytics.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;
import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.GlobalLifeCycleListener;
import com.jalnetec.nb.IdenInformation;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBGlobalListener;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.analytics.AnalyticsEvent;
import com.jalnetec.nb.analytics.AnalyticsEventPlace;
import com.jalnetec.nb.analytics.AnalyticsHandler;
import com.jalnetec.nb.analytics.AnalyticsInformation;
import com.jalnetec.nb.analytics.AnalyticsListener;
import com.jalnetec.nb.analytics.AnalyticsParameters;
import com.jalnetec.nb.analytics.AppErrorEvent;
import com.jalnetec.nb.analytics.FeedbackEvent;
import com.jalnetec.nb.analytics.StatisticsHandler;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.data.GPSPositionData;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.debug.NBQALogger;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.internal.NimStore;
import com.jalnetec.nb.internal.data.Point;
import com.jalnetec.nb.internal.dispatch.Dispatcher;
import com.jalnetec.nb.internal.dispatch.HeartBeatListener;
import com.jalnetec.nb.internal.dispatch.SystemEvent;
import com.jalnetec.nb.internal.dispatch.SystemEventListener;
import com.jalnetec.nb.location.network.WIFINetwork;
import com.jalnetec.nb.search.EnhancedPOIData;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.nb.search.internal.SearchInfo;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.pal.store.NimRecordEnumerator;
import com.jalnetec.pal.store.NimStoreException;
import com.jalnetec.pal.wifi.IPair;
import com.jalnetec.pal.wifi.IWifiManager;
import com.jalnetec.pal.wifi.IWifiNetwork;
import com.jalnetec.pal.wifi.IWifiScanListener;
import com.jalnetec.util.Comparator;
import com.jalnetec.util.DateTimeUtil;
import com.jalnetec.util.HeapSort;
import com.jalnetec.util.Spatial;
import com.jalnetec.util.StringUtil;
import com.jalnetec.util.internal.CoreTPSUtil;

import java.util.Vector;

/**
 * This class represents the intermediate layer between the NB internal world and
 * the AnalyticsRequest handler - used for interfacing the Data layer and the storage
 * of the saved analytics data
 */
public class AnalyticsManagerImpl implements AnalyticsListener, NBGlobalListener, HeartBeatListener,
		GlobalLifeCycleListener, IWifiScanListener, SystemEventListener {

	/**
	 * Record id of the serialized AnalyticsInformation config, read by init and rewritten by
	 * onAnalyticsInformation; initHeader adds the header and then the config in that order, and
	 * both id constants depend on that order.
	 */
	private static final int RECORD_ID_CONFIG = 2;

	/**
	 * Record id of the 12-byte header: bytes 0-3 hold totalRecordSize and bytes 4-11 hold
	 * oldestRecordTime, least significant byte first.
	 */
	private static final int RECORD_ID_HEADER = 1;

	/**
	 * Record id meaning the event has not been stored yet, checked by persist and checkStoreSize;
	 * it is also what the search log method returns when it skips logging.
	 */
	public static final int LOGGING_SKIPPED_ID = 0;

	/**
	 * The whole store under this name is deleted and reopened by createFreshAnalyticsStore when
	 * reading it fails.
	 */
	private static final String STORE_NAME = "com_nim_analytics";

	/**
	 * checkUpload subtracts this from the max hold time, so an upload starts one heartbeat period
	 * before the hold limit would be passed.
	 */
	private static final int HEARTBEAT_INTERVAL = 20; // seconds

	private static final float wifiMinSpeed = (float) 4.47; /* UNIT: m/s */

	/**
	 * Without a valid speed, processWifiProbe reuses cached scan results only when the scan is
	 * within this many milliseconds of the last GPS fix.
	 */
	private static final float wifiMinTimeDifference = 15 * 1000; /* UNIT: ms */

	/**
	 * onSystemEvent logs scan results only if they arrive within this time of mLastScanStartTime;
	 * results arriving later are dropped.
	 */
	private static final long WifiScanTimeout = 6000; /* UNIT: ms */

	/*
	 * Records currently available in the analytics store
	 */
	private AnalyticsParameters params;

	/*
	 * Client listener for the analytics API
	 */
	private AnalyticsListener clientListener;

	/*
	 * The stored NimStore used for storing analytics data locally
	 */
	private NimStore store;

	/*
	 * Singleton instance
	 */
	private static AnalyticsManagerImpl sInstance = null;

	/*
	 * Last session ID as received in Navigation session
	 */
	private long navSessionId;

	/*
	 * Last exported route request ID
	 */
	private int routeRequestId;

	/*
	 * Last exported route reply ID
	 */
	private int routeReplyId;

	/*
	 * Current analytics configuration
	 */
	private AnalyticsInformation config;

	/*
	 * The total size of the records currently stored in the store
	 */
	private int totalRecordSize;

	/*
	 * The oldest recorded system time
	 */
	private long oldestRecordTime;

	/*
	 * Oldest recorded time for gold events
	 */
	private long oldestGoldEventTime;

	/*
	 * Whether an upload request is already in progress
	 */
	private volatile boolean inProgress;

	/*
	 * Whether header information needs to be updated
	 */
	private boolean updateHeader = false;

	/*
	 * Last time update was checked
	 */
	private long lastTimeChecked;

	/*
	 * Last time of failed attempt
	 */
	private long lastFailedUploadTime;

	/*
	 * Last time location was probed
	 */
	private long lastProbed;

	/*
	 * Time gps location was captured.
	 */
	private long mLastGPSPositionTime = 0L;

	/*
	 * Time when wifi scan requested.
	 */
	private long mLastScanStartTime = 0L;

	/*
	 * Debugging identifier
	 */
	private IDebug debug = Debug.getDebug(Debug.DEBUG_SOURCE_ANALYTICS);

	/*
	 * Maximum storage space of the analytics data
	 */
	private long MAX_STORE_SIZE = 0;

	/*
	 * Whether the configuration record was received
	 */
	private boolean configReceived = false;

	/*
	 * All wifi related data
	 */
	private IWifiManager mWifiManager = null;

	/**
	 * Set by updateGpsLocation when a Wi-Fi probe is allowed, then consumed and cleared by the
	 * next processWifiProbe heartbeat.
	 */
	private boolean mbWifiScan = false;

	/**
	 * Latest fix from updateGpsLocation, used for the movement estimate in processWifiProbe and as
	 * the position of each Wi-Fi probe.
	 */
	private GPSPosition mLastGPSPosition;

	/**
	 * Position of the last logged Wi-Fi probe; canLogWifiProbe requires the next probe to be at
	 * least the configured minimum distance from it.
	 */
	private GPSPosition lastWifiPosition;

	/**
	 * Wall-clock milliseconds of the last Wi-Fi probe; onSystemEvent pushes it forward by one
	 * minimum interval after an empty scan.
	 */
	private long lastWifiProbeTime;

	/**
	 * Deduplicated EnhancedContent entries from logECUsage, drained into a route-state event by
	 * logRouteState.
	 */
	private Vector enhancedContent;

	/**
	 * init opens or rebuilds the store and loads the config before this object is registered as a
	 * life-cycle and global listener.
	 */
	private AnalyticsManagerImpl() {
		params = new AnalyticsParameters();
		init();
		NBInternal.getNBInternal().registerLifeCycleListener(this);
		NBInternal.getNBInternal().getNBContext().addNBGlobalListener(this);
		// Integer property 22 sets the store limit; a value of 0 or less turns off the size limit
		// in checkStoreSize and checkUpload.
		MAX_STORE_SIZE = NBInternal.getNBInternal().getIntProperty(22);
		enhancedContent = new Vector();
	}

	/**
	 * Returns true only when every gate passes: the feature is enabled, the server priority is
	 * non-zero, the configured minimum interval in seconds has passed, speed is at most the
	 * maximum, horizontal uncertainty is within the limit, and the device is far enough from the
	 * last probe. A lastWifiProbeTime of 0 or a null wifiProbeLocation skips its own check. For
	 * example, uncertainty axis 30 and perpendicular 40 give sqrt(900 + 1600) = 50, which is
	 * rejected when the configured maximum is 40.
	 */
	private boolean canLogWifiProbe(GPSPosition location, GPSPosition wifiProbeLocation, long lastWifiProbeTime) {
		long currentTime = System.currentTimeMillis();
		// 1. feature is not enabled, return false.
		if (!NBInternal.getNBInternal().isEnabled(25)) return false;
		// 2. server suggested priority != 0, otherwise, return false.
		if (config.getWifiProbePriority() == 0) return false;
		// 3. check if time difference met, otherwise, return false.
		if (lastWifiProbeTime != 0 && ((currentTime - lastWifiProbeTime) / 1000) < config.getWifiMinInterval())
			return false;
		// 4. check if speed met, otherwise, return false.
		if (location.getSpeed() > config.getWifiMaxSpeed()) return false;
		// 5. check if horizontal uncertainty met, otherwise, return false.
		if (Math
				.sqrt((location.getUncertaintyAxis() * location.getUncertaintyAxis())
						+ (location.getUncertaintyPerp() * location.getUncertaintyPerp())) > config
				.getWifiMaxHorizontalUncertainty()) return false;
		// 6. check if distance met, otherwise, return false.
		if (wifiProbeLocation != null) {
			// Straight-line distance between the last probe location and the current fix, compared
			// with the configured minimum distance.
			if (Spatial.losDistance(wifiProbeLocation.getLatitude(), wifiProbeLocation.getLongitude(), location
					.getLatitude(), location.getLongitude(), null) < config.getWifiMinDistance()) return false;
		}
		return true;
	}

	/**
	 * Makes room for a write that would bring the total to newRecordSize by deleting stored events
	 * from the front of the event vector until the total fits MAX_STORE_SIZE, then returns whether
	 * it fits. Example: limit 1000 and a projected total of 1200; clearing a 150-byte event and
	 * then a 100-byte event brings it to 950, and the loop stops.
	 */
	private boolean checkStoreSize(int newRecordSize) {
		if (MAX_STORE_SIZE > 0 && newRecordSize > MAX_STORE_SIZE) {
			Vector events = params.getAnalyticsEvents();
			int i = 0;
			// cleared events are removed from the vector, so the index only advances past unstored events
			while (i < events.size()) {
				AnalyticsEvent event = (AnalyticsEvent) events.elementAt(i);
				int t = 0;
				// Events with record id 0 were never stored, so they free nothing and are stepped
				// over; clearEvent removes stored ones from the vector, so the same index then
				// holds the next event.
				if (event.getRecordId() != 0) {
					t = clearEvent(event, (byte) 5);
				} else {
					i++;
				}
				// t is the byte length clearEvent deleted, or 0 if the delete did not happen.
				newRecordSize -= t;
				if (newRecordSize <= MAX_STORE_SIZE) break;
			}
			if (newRecordSize > MAX_STORE_SIZE) {
				return false;
			}
		}
		return true;
	}

	/**
	 * With heartBeat false it uploads whenever nothing is in progress and the device is not
	 * roaming. With heartBeat true it uploads only when the oldest record nears the max hold time,
	 * the stored size reaches the max request size or the store limit, or, for client versions
	 * above 5, the oldest gold event passes its hold time. A heartbeat trigger is dropped while a
	 * failed upload is more recent than the max hold time minus one heartbeat.
	 */
	private void checkUpload(boolean heartBeat) {
		if (!inProgress) {
			if (BuildConfig.DEBUG) {
				debug.info("ENTER checkUpload");
			}
			// Skip uploading while roaming.
			if (BuildConfig.ROAMING_MODE && (NBInternal.getNBInternal().getPAL().isRoaming())) {
				if (BuildConfig.DEBUG) {
					debug.info("Client is in roaming, skip upload, time=" + System.currentTimeMillis());
				}
			} else {
				boolean upload = true;
				if (heartBeat) {
					long time = System.currentTimeMillis();
					// Example: a max hold of 300 s and a record stored 285 s ago give 285 >= 300 -
					// 20, so the upload starts on this heartbeat instead of waiting past the hold
					// time.
					if (config.getMaxHoldTime() != 0 && oldestRecordTime != 0
							&& (time - oldestRecordTime) / 1000 >= config.getMaxHoldTime() - HEARTBEAT_INTERVAL) {
						upload = true;
					} else {
						upload = false;
					}
					if (upload == false && config.getMaxRequestSize() != 0) {
						if (totalRecordSize >= config.getMaxRequestSize() || MAX_STORE_SIZE > 0
								&& totalRecordSize > MAX_STORE_SIZE) {
							upload = true;
						}
					}
					// oldestGoldEventTime is kept in seconds, so the current time is divided by
					// 1000 before the comparison.
					if (upload == false && NBInternal.getNBInternal().getClientVersion() > 5
							&& oldestGoldEventTime != 0 && config.getGoldEventsMaxHoldTime() != 0
							&& time / 1000 - oldestGoldEventTime >= config.getGoldEventsMaxHoldTime()) upload = true;
					if (upload) {
						// Back-off after a failure: with a max hold of 300 s, a failure 100 s ago
						// blocks the upload until 280 s have passed.
						if (lastFailedUploadTime != 0
								&& (time - lastFailedUploadTime) / 1000 < config.getMaxHoldTime() - HEARTBEAT_INTERVAL)
							upload = false;
					}
				}
				if (upload) upload();
				if (BuildConfig.DEBUG) {
					debug.info("upload=" + upload + ", oldestRecordTime=" + oldestRecordTime + ", totalRecordSize="
							+ totalRecordSize);
					debug.info("LEAVE checkUpload");
				}
			}
		}
	}

	/**
	 * Removes the event from params and, only if params reports it removed, deletes its store
	 * record, subtracts the record length from totalRecordSize and marks the header dirty; writing
	 * the header is left to the caller. Returns the bytes freed, or 0 when the event was not
	 * removed or the store call failed. statsValue only goes to the QA log.
	 */
	private int clearEvent(AnalyticsEvent event, byte statsValue) {
		int delta = 0;
		if (params.clearEvent(event)) {
			if (BuildConfig.QA_LOGGING) {
				QALogger.logAnalytics(event.getId(), (int) event.getTimestamp(), (int) event.getSessionId(), event
						.getEventType(), statsValue);
			}
			try {
				int id = event.getRecordId();
				// The length is read before the delete so the running total keeps matching the
				// bytes held in event records.
				delta = store.getRecord(id).length;
				totalRecordSize -= delta;
				updateHeader = true;
				store.deleteRecord(id);
			} catch (NimStoreException e) {
				Debug.log(e, Debug.DEBUG_SOURCE_STORE, Debug.DEBUG_LEVEL_ERROR);
				if (BuildConfig.QA_LOGGING) {
					QALogger.logMessage("Del.Fail." + event.getId());
				}
			}
		}
		return delta;
	}

	/**
	 * Deletes every event of the given type, walking backwards so removals by clearEvent don't
	 * shift indices still to be visited, then recomputes the oldest time and writes the header.
	 */
	private synchronized void clearForUserOptOut(byte userOptOut, Vector events) {
		Vector v = events;
		if (v == null) {
			v = params.getAnalyticsEvents();
		}
		try {
			for (int i = v.size() - 1; i >= 0; i--) {
				AnalyticsEvent event = (AnalyticsEvent) v.elementAt(i);
				if (event.getEventType() != userOptOut) continue;
				clearEvent(event, (byte) 11);
			}
			updateOldestRecordTime();
			writeHeader();
		} catch (NimStoreException e) {
			Debug.log(e, Debug.DEBUG_SOURCE_STORE, Debug.DEBUG_LEVEL_ERROR);
		}
	}

	/**
	 * Discards the whole store, including any queued events, and recreates it with a zeroed header
	 * and a default config; a failed delete is ignored so the open still runs.
	 */
	private void createFreshAnalyticsStore() {
		try {
			try {
				NimStore.deleteNimStore(STORE_NAME);
			} catch (NimStoreException e) {
				/* Ignore it */
			}
			store = NimStore.openNimStore(STORE_NAME, true);
			initHeader();
		} catch (Exception e1) {
			Debug.log(e1, Debug.DEBUG_SOURCE_ANALYTICS, Debug.DEBUG_LEVEL_SEVERE);
		}
	}

	/**
	 * Builds the place record for a POI event. When both search info and enhanced data are
	 * present, the enhanced data id overrides the id taken from the search unique id, while the
	 * index stays the unique id.
	 */
	private AnalyticsEventPlace getEventPlace(POI p, boolean gpsBasedSearch, String origin) {
		AnalyticsEventPlace eventPlace = new AnalyticsEventPlace();
		SearchInfo si = p.getSearchInfo();
		if (si != null) {
			eventPlace.setSearchQueryEventId(si.getSearchID());
			eventPlace.setId(String.valueOf(si.getUniqueID()));
			eventPlace.setIndex(si.getUniqueID());
		}
		eventPlace.setGpsBased(gpsBasedSearch);
		EnhancedPOIData epd = p.getEnhancedData();
		if (epd != null) {
			eventPlace.setEnhancedPOI(epd.isEnhancedPOI());
			eventPlace.setGoldenCookie(epd.getCookie());
			eventPlace.setPremiumPlacement(epd.isPremiumPOI());
			eventPlace.setId(epd.getID());
			eventPlace.setPlaceEventCookie(epd.getPlaceEventCookie());
		}
		eventPlace.setOrigin(origin);
		return eventPlace;
	}

	/**
	 * Gold-event priority applies when the POI has enhanced data with a cookie, otherwise the POI
	 * priority; a result of 0 makes the POI log method skip the event.
	 */
	private int getEventPriority(POI p) {
		return p.getEnhancedData() != null && p.getEnhancedData().getCookie() != null ? config.getGoldEventPriority()
				: config.getPOIPriority();
	}

	/**
	 * Lazily creates the single instance; the first call opens the store and registers all
	 * listeners through the constructor.
	 */
	static AnalyticsManagerImpl getInstance() {
		if (sInstance == null) {
			sInstance = new AnalyticsManagerImpl();
		}
		return sInstance;
	}

	/**
	 * Opens the store and loads the header, config and events; any exception while reading them
	 * wipes and rebuilds the store through createFreshAnalyticsStore. Listener registration and
	 * the Wi-Fi manager lookup follow in both cases.
	 */
	private void init() {
		// Creating Local Store
		try {
			store = NimStore.openNimStore(STORE_NAME, true);
			// Read Header information of store
			readHeader();
			// The config is read after the header and before the events, from the record
			// initHeader wrote second.
			config = AnalyticsInformation.deserialize(store.getRecord(RECORD_ID_CONFIG));
			// Read Rest of records
			readRecords();
		} catch (Exception e) {
			Debug.log(e.getMessage(), Debug.DEBUG_SOURCE_ANALYTICS, Debug.DEBUG_LEVEL_SEVERE);
			createFreshAnalyticsStore();
		}
		Dispatcher.getDispatcher().addHeartBeatListener(this);
		mWifiManager = NBInternal.getNBInternal().getPAL().getWifiManager(this);
		Dispatcher.getDispatcher().addSystemEventListener(this);
	}

	/**
	 * Adds a zeroed 12-byte header and then the default config, the order the two record id
	 * constants rely on, and resets the in-memory totals to match the empty store.
	 */
	private void initHeader() {
		try {
			store.addRecord(new byte[12], 0, 12);
			totalRecordSize = 0;
			oldestRecordTime = 0;
			oldestGoldEventTime = 0;
			config = new AnalyticsInformation();
			byte[] bConfig = config.serialize();
			store.addRecord(bConfig, 0, bConfig.length);
		} catch (Exception e) {
			debug.warn(e);
		}
	}

	/**
	 * Only a speed above 0 counts; zero or negative speeds make processWifiProbe use the time test
	 * instead of the distance test.
	 */
	private boolean isValidSpeed(GPSPosition position) {
		return position.getSpeed() > 0 ? true : false;
	}

	/**
	 * Runs on life-cycle event 2 and deletes every queued event, with clearListener true.
	 */
	private void onMaterClear() {
		clear(true, params.getAnalyticsEvents());
	}

	/**
	 * Writes the serialized event, overwriting its existing record when it has one and otherwise
	 * adding a record whose id is stored on the event. checkStoreSize runs first and may delete
	 * other events; if room can't be made the event stays only in memory. Afterwards the oldest
	 * record and gold-event times are set when still 0, and the header is written.
	 */
	private void persist(AnalyticsEvent event) {
		if (BuildConfig.DEBUG) {
			debug.info("ENTER persist");
		}
		byte[] data = event.serialize();
		// The projected total adds the full new length even when the event will replace an
		// existing record, whose old length is subtracted only later.
		int newRecordSize = data.length + totalRecordSize;
		if (checkStoreSize(newRecordSize)) {
			if (event.getRecordId() != LOGGING_SKIPPED_ID) {
				try {
					int id = event.getRecordId();
					byte[] orig = store.getRecord(id);
					totalRecordSize -= orig.length;
					store.setRecord(event.getRecordId(), data, 0, data.length);
				} catch (NimStoreException e) {
					// If reading the old record fails, the event is written as a new record and
					// its record id replaced.
					event.setRecordId(store.addRecord(data, 0, data.length));
				}
			} else {
				event.setRecordId(store.addRecord(data, 0, data.length));
			}
			if (BuildConfig.QA_LOGGING) {
				QALogger.logAnalytics(event.getId(), (int) event.getTimestamp(), (int) event.getSessionId(), event
						.getEventType(), (byte) 8);
			}
			totalRecordSize += data.length;
			if (oldestRecordTime == 0) {
				oldestRecordTime = DateTimeUtil.getJavaTimeFromGPSTime(event.getTimestamp());
			}
			// The gold-event time is kept in seconds while oldestRecordTime stays in milliseconds;
			// checkUpload compares each in its own unit.
			if (oldestGoldEventTime == 0 && AnalyticsManager.goldEvents[event.getEventType()] == true)
				oldestGoldEventTime = DateTimeUtil.getJavaTimeFromGPSTime(event.getTimestamp()) / 1000;
			updateHeader = true;
			if (BuildConfig.DEBUG) {
				debug.info("totalRecordSize=" + totalRecordSize + ", oldestRecordTime=" + oldestRecordTime + ", length="
						+ data.length);
			}
			writeHeader();
			if (BuildConfig.DEBUG) {
				debug.info("LEAVE persist");
			}
		}
	}

	/**
	 * Runs on each heartbeat once updateGpsLocation has flagged a probe. It estimates how far the
	 * device moved between the last GPS fix and the last Wi-Fi scan: with a valid speed, under 100
	 * m reuses the cached networks at once; without one, a gap under 15 s does. Otherwise a new
	 * scan is requested, and its results arrive through onWifiScanComplete.
	 */
	private void processWifiProbe() {
		if (mbWifiScan) {
			mbWifiScan = false;
			if (mWifiManager != null && mLastGPSPosition != null) {
				long wifiTimestamp = mWifiManager.getWifiScanTimestamp();
				double timeDiff = Math.abs((mLastGPSPositionTime - wifiTimestamp));
				// Example: a fix 8 s after the scan at 10 m/s gives 80 m, so cached results are
				// reused; at 15 m/s it is 120 m and a fresh scan is requested.
				double distance = timeDiff / 1000 * mLastGPSPosition.getSpeed();
				// reuse the last scan results if they are close enough to the last GPS fix
				if (((isValidSpeed(mLastGPSPosition) && distance < 100) || (!isValidSpeed(mLastGPSPosition) && timeDiff < wifiMinTimeDifference))) {
					Vector scanResults = mWifiManager.getWifiNetworks();
					if (scanResults != null && (!scanResults.isEmpty())) {
						// Both paths stamp mLastScanStartTime so that onSystemEvent accepts the
						// results within WifiScanTimeout.
						mLastScanStartTime = System.currentTimeMillis();
						onWifiScanComplete(scanResults);
					}
				} else {
					mLastScanStartTime = System.currentTimeMillis();
					mWifiManager.requestWifiScan();
				}
			}
		}
	}

	/**
	 * Decodes the header least significant byte first: bytes 3 down to 0 into totalRecordSize and
	 * 11 down to 4 into oldestRecordTime, shifting left after every byte but the last. Example:
	 * bytes 0x10 0x02 0x00 0x00 give 0x0210 = 528. The bytes are ORed into the current field
	 * values, so those fields must start at 0.
	 */
	private void readHeader() {
		if (store != null) {
			byte[] data = store.getRecord(RECORD_ID_HEADER);
			for (int i = 3; i >= 0; i--) {
				totalRecordSize |= (data[i] & 0xFF);
				if (i != 0) totalRecordSize = (totalRecordSize << 8);
			}
			for (int i = 11; i >= 4; i--) {
				oldestRecordTime |= (data[i] & 0xFF);
				if (i != 4) oldestRecordTime = (oldestRecordTime << 8);
			}
		}
	}

	/**
	 * Loads every record other than the header and config, recounting totalRecordSize from the
	 * actual lengths, so the header's stored total is replaced. Null and 1-byte records are
	 * skipped, and records that fail to deserialize are counted but not queued. The largest loaded
	 * event id, at least 1, goes to setStartingEventID, and the events are heap-sorted by
	 * timestamp so that index 0 is the oldest, which updateOldestRecordTime and
	 * removeExpiredRecord depend on.
	 */
	private void readRecords() {
		if (store != null) {
			NimRecordEnumerator nre = store.enumerateRecords(null);
			if (nre != null) {
				totalRecordSize = 0;
				int largestId = 1;
				while (nre.hasNextElement()) {
					int id = nre.nextRecordId();
					if (id != RECORD_ID_HEADER && id != RECORD_ID_CONFIG) {
						byte[] data = store.getRecord(id);
						if (data != null && data.length != 1) {
							totalRecordSize += data.length;
							AnalyticsEvent event = AnalyticsEvent.deserialize(data);
							if (event != null) {
								event.setRecordId(id);
								params.addEvent(event);
								if (event.getId() > largestId) largestId = event.getId();
							}
						}
					}
				}
				params.setStartingEventID(largestId);
				HeapSort.sort(params.getAnalyticsEvents(), new Comparator() {
					public int compare(Object o1, Object o2) {
						// Equal timestamps return -1; the comparator never returns 0.
						return ((AnalyticsEvent) o1).getTimestamp() <= ((AnalyticsEvent) o2).getTimestamp() ? -1
								: 1;
					}
				});
			}
		}
	}

	/**
	 * Scans from the newest end for the first event older than getMaxDataAge() * 60 in timestamp
	 * units, then clears that event and everything before it by clearing index 0 i + 1 times,
	 * which relies on the timestamp sort. A max data age of 0 disables expiry. Example: with max
	 * age 60 and index 4 the newest expired event, indices 0 to 4 are removed.
	 */
	private synchronized void removeExpiredRecord() {
		if (config != null && config.getMaxDataAge() == 0) return;
		long currentTime = AnalyticsParameters.getTimestamp();
		Vector events = params.getAnalyticsEvents();
		for (int i = events.size() - 1; i >= 0; i--) {
			AnalyticsEvent event = (AnalyticsEvent) events.elementAt(i);
			if ((currentTime - event.getTimestamp()) > config.getMaxDataAge() * 60) {
				for (int j = 0; j <= i; j++) {
					clearEvent((AnalyticsEvent) events.elementAt(0), (byte) 4);
				}
				break;
			}
		}
		updateOldestRecordTime();
		writeHeader();
	}

	/**
	 * Takes the time of the first event, the oldest given the sort, or 0 when there are none, and
	 * marks the header dirty only if the value changed.
	 */
	private void updateOldestRecordTime() {
		Vector events = params.getAnalyticsEvents();
		long oldOldestRecordTime = oldestRecordTime;
		if (events.size() > 0) {
			oldestRecordTime = DateTimeUtil.getJavaTimeFromGPSTime(((AnalyticsEvent) events.elementAt(0))
					.getTimestamp());
		} else {
			oldestRecordTime = 0;
		}
		if (oldestRecordTime != oldOldestRecordTime) {
			updateHeader = true;
		}
	}

	/**
	 * Claims inProgress under the lock so that two callers can't start two requests. An empty
	 * queue skips the upload only after a config has been received, so the first upload goes out
	 * even with no events. Expired records are removed and the current config attached before the
	 * request starts; the request callbacks clear inProgress.
	 */
	private void upload() {
		/* Checking resources availability */
		synchronized (this) {
			if (inProgress == true || (configReceived == true && params.getAnalyticsEvents().size() == 0)) {
				return;
			}
			inProgress = true;
		}
		AnalyticsHandler handler = StatisticsHandler.getAnalyticsHandler(this, NBInternal.getNBInternal()
				.getNBContext());
		if (BuildConfig.QA_LOGGING) {
			QALogger.logMessage("Analytics (uploading)");
		}
		removeExpiredRecord();
		params.setConfig(config);
		handler.startRequest(params);
		// Reset so the gold hold-time trigger doesn't fire again; persist sets it from the next
		// gold event.
		oldestGoldEventTime = 0;
	}

	/**
	 * Writes only when updateHeader is set, clearing the flag first, and encodes the two values in
	 * the layout readHeader decodes. Example: a total of 528 gives bytes 0x10 0x02 0x00 0x00.
	 */
	private void writeHeader() {
		if (store != null) {
			if (updateHeader) {
				updateHeader = false;
				int tmpTotalRecordSize = totalRecordSize;
				long tmpOldestRecordTime = oldestRecordTime;
				byte[] data = new byte[12];
				for (int i = 0; i <= 3; i++) {
					data[i] = (byte) (tmpTotalRecordSize & 0xFF);
					if (i != 3) tmpTotalRecordSize = (tmpTotalRecordSize >> 8);
				}
				for (int i = 4; i <= 11; i++) {
					data[i] = (byte) (tmpOldestRecordTime & 0xFF);
					if (i != 11) tmpOldestRecordTime = (tmpOldestRecordTime >> 8);
				}
				// A store failure here escapes as NimStoreException; clear and clearForUserOptOut
				// catch it, while persist lets it reach the catch blocks of the log methods.
				store.setRecord(RECORD_ID_HEADER, data, 0, data.length);
			}
		}
	}

	/**
	 * Clears the given collection from the local storage
	 *
	 * @param clearListener
	 *            Selects the statistics value logged for each cleared event
	 *
	 * @param events
	 *            The collection of events to be cleared - null if this is the internal collection
	 */
	public synchronized void clear(boolean clearListener, Vector events) {
		// When events comes from the server reply, only the entries that params.clearEvent accepts
		// are deleted from the store.
		Vector v = events;
		if (v == null) {
			v = params.getAnalyticsEvents();
		}
		try {
			int size = v.size();
			if (BuildConfig.QA_LOGGING) {
				QALogger.logMessage("Deleting " + size);
			}
			// Walks backwards because, when v is the params vector, each clearEvent removes the
			// element at i.
			for (int i = size - 1; i >= 0; i--) {
				clearEvent((AnalyticsEvent) v.elementAt(i), clearListener ? (byte) 10 : (byte) 12);
			}
			if (BuildConfig.QA_LOGGING) {
				QALogger.logMessage("Rem.Size " + params.getAnalyticsEvents().size());
			}
			updateOldestRecordTime();
			writeHeader();
		} catch (NimStoreException ne) {
			Debug.log(ne, Debug.DEBUG_SOURCE_STORE, Debug.DEBUG_LEVEL_ERROR);
		}
	}

	/**
	 * Logs a search query event with the given parameters
	 *
	 * @param sp
	 *            The search parameters for the query
	 */
	public synchronized int log(SearchParameters sp) {
		// Returns the new event's id, or LOGGING_SKIPPED_ID when client config check 14 fails, the
		// POI priority is 0, or any step throws.
		int id = LOGGING_SKIPPED_ID;
		try {
			if (!NBInternal.getNBInternal().getClientConfig().isEnabled(14)) {
				return LOGGING_SKIPPED_ID;
			} else if (config.getPOIPriority() == 0) {
				return LOGGING_SKIPPED_ID;
			}
			AnalyticsEvent e = params.addSearchQueryEvent(sp.getSearchFilter(), sp.getScheme());
			// Client versions above 5 also record the search centre, the search cookie and the
			// input method.
			if (NBInternal.getNBInternal().getClientVersion() > 5) {
				e.setCenterPoint(new Point(sp.getPosition().getLatitude(), sp.getPosition().getLongitude()));
				e.setSearchEventCookie(sp.getSearchEventCookie());
				e.setInputMethod(sp.getInputMethod());
			}
			persist(e);
			id = e.getId();
		} catch (Exception e1) {
			debug.warn(e1);
		}
		return id;
	}

	/**
	 * Logs the user interaction with a search result
	 *
	 * @param type
	 *            The user interaction type
	 *
	 * @param poi
	 *            The POI the user interacted with
	 *
	 * @param gpsBasedSearch
	 *            Whether the search was GPS based
	 */
	public synchronized void log(byte type, POI poi, boolean gpsBasedSearch) {
		log(type, poi, gpsBasedSearch, null);
	}

	/**
	 * Logs the user interaction with a search result
	 *
	 * @param type
	 *            The user interaction type
	 *
	 * @param poi
	 *            The POI the user interacted with
	 *
	 * @param gpsBasedSearch
	 *            Whether the search was GPS based
	 *
	 * @param origin
	 *            The origin of the place
	 */
	public synchronized void log(byte type, POI poi, boolean gpsBasedSearch, String origin) {
		// Skips when client config check 14 fails or the POI priority is 0; errors are logged, not
		// thrown.
		try {
			if (!NBInternal.getNBInternal().getClientConfig().isEnabled(14)) {
				return;
			}
			if (getEventPriority(poi) == 0) {
				return;
			}
			AnalyticsEvent e = params.addPOIEvent(type, getEventPlace(poi, gpsBasedSearch, origin));
			persist(e);
		} catch (Exception e1) {
			debug.warn(e1);
		}
	}

	/**
	 * Logs the current location to the store, to be used in GPS Probes records
	 *
	 * @param position
	 *            The current location
	 */
	public synchronized void log(GPSPosition position) {
		// Takes at most one sample per configured sample-rate period and none during an upload.
		// The current probe event is extended with addNext while it accepts the position; when
		// there is none or it refuses, a new probe event tagged with navSessionId starts. Either
		// way the event is persisted again, overwriting its record.
		try {
			if (!NBInternal.getNBInternal().getClientConfig().isEnabled(15)) return;
			if (this.inProgress) return;
			if (config.getGpsProbePriority() == 0) return;
			long currentTime = System.currentTimeMillis();
			// Example: a sample rate of 5 and a last probe 3 s ago give 3 < 5, so the position is
			// dropped; lastProbed moves only when a sample is taken.
			if (lastProbed == 0 || (currentTime - lastProbed) / 1000 >= config.getGpsProbeSampleRate()) {
				AnalyticsEvent event = params.getProbeEvent();
				if (event == null) {
					event = params.addProbeEvent(new GPSProbeEvent(position));
					event.getGpsProbe().setNavSessionId(navSessionId);
					persist(event);
				} else if (!event.getGpsProbe().addNext(position)) {
					event = params.addProbeEvent(new GPSProbeEvent(position));
					event.getGpsProbe().setNavSessionId(navSessionId);
					persist(event);
				} else {
					persist(event);
				}
				lastProbed = currentTime;
			}
		} catch (Exception e1) {
			debug.warn(e1);
		}
	}

	/**
	 * Logs an Application error with the given parameters
	 *
	 * @param appError
	 *            The application error to be logged
	 */
	public synchronized void logAppError(AppErrorEvent appError) {
		// An error is logged only when its category is in the server's list and the event
		// validates.
		try {
			if (!NBInternal.getNBInternal().getClientConfig().isEnabled(14)) {
				return;
			} else if (config.getAppErrorPriority() == 0) {
				return;
			} else if (!config.getAppErrorCategories().contains(appError.getErrorCategoryName())) {
				return;
			} else if (!appError.isValidEvent()) {
				return;
			}
			AnalyticsEvent e = params.addAppErrorEvent(appError);
			persist(e);
		} catch (Exception e1) {
			debug.warn(e1);
		}
	}

	/**
	 * Collects usage in memory only; nothing is stored until logRouteState. Deduplication uses
	 * EnhancedContent.equals, which compares only type and country code, so different datasets or
	 * tiles with the same type and country are kept once.
	 */
	public synchronized void logECUsage(String type, String datasetId, String version, String[] tileIds,
			String countryCode) {
		if (tileIds != null) {
			for (int i = 0; i < tileIds.length; i++) {
				EnhancedContent ec = new EnhancedContent(type, datasetId, version, tileIds[i], countryCode);
				if (!enhancedContent.contains(ec)) enhancedContent.addElement(ec);
			}
		}
	}

	/**
	 * log user feedback
	 *
	 * @param fe
	 */
	public synchronized void logFeedback(FeedbackEvent fe) {
		// Unlike the other log methods it does not consult the client config; the nav session and
		// route request ids are filled from the last values seen when the event asks for them.
		try {
			if (config.getFeedbackPriority() == 0) {
				return;
			} else if (!fe.hasValidEvent()) {
				return;
			}
			if (fe.isNeedNavSessionId()) {
				fe.setNavSessionId(navSessionId);
			}
			if (fe.isNeedRouteRequestEventId()) {
				fe.setRouteRequestEventId(routeRequestId);
			}
			AnalyticsEvent e = params.addFeedbackEvent(fe);
			persist(e);
		} catch (Exception e1) {
			debug.warn(e1);
		}
	}

	/**
	 * Links the reply to the last route request id and keeps its own id in routeReplyId for later
	 * route-state events; routeReplyId is set before persist runs.
	 */
	public synchronized void logRouteReply(int duration, float distance) {
		try {
			if (!NBInternal.getNBInternal().getClientConfig().isEnabled(14)) {
				return;
			} else if (config.getRouteTrackingPriority() == 0) {
				return;
			}
			AnalyticsEvent e = params.addRouteReplyEvent(navSessionId, routeRequestId, duration, distance);
			routeReplyId = e.getId();
			persist(e);
		} catch (Exception e1) {
			debug.warn(e1);
		}
	}

	/**
	 * routeRequestId is updated for later replies, route-state events and feedback.
	 */
	public synchronized void logRouteRequest(AnalyticsEventPlace origin, AnalyticsEventPlace destination,
			String reason) {
		try {
			if (!NBInternal.getNBInternal().getClientConfig().isEnabled(14)) {
				return;
			} else if (config.getRouteTrackingPriority() == 0) {
				return;
			}
			AnalyticsEvent e = params.addRouteRequestEvent(origin, destination, navSessionId, reason);
			routeRequestId = e.getId();
			persist(e);
		} catch (Exception e1) {
			debug.warn(e1);
		}
	}

	/**
	 * For new-route, app-exit and stop events, the collected enhanced content becomes type and
	 * country pairs attached to the event, and the collection is emptied; other events carry null.
	 */
	public synchronized void logRouteState(String eventName, int duration, float distance) {
		try {
			if (!NBInternal.getNBInternal().getClientConfig().isEnabled(14)) {
				return;
			} else if (config.getRouteTrackingPriority() == 0) {
				return;
			}
			Vector enhancedContentVector = null;
			if ("new-route".equals(eventName) || "app-exit".equals(eventName) || "stop".equals(eventName)) {
				if (enhancedContent != null && enhancedContent.size() > 0) {
					enhancedContentVector = new Vector();
					for (int i = 0; i < enhancedContent.size(); i++) {
						EnhancedContent ec = (EnhancedContent) enhancedContent.elementAt(i);
						enhancedContentVector.addElement(new Pair(ec.type, ec.countryCode));
					}
				}
				enhancedContent.removeAllElements();
			}
			AnalyticsEvent e = params.addRouteStateEvent(navSessionId, routeRequestId, routeReplyId, eventName, duration,
					distance, enhancedContentVector);
			persist(e);
		} catch (Exception e1) {
			debug.warn(e1);
		}
	}

	/**
	 * Stamps each network with the time gap between the last GPS fix and the Wi-Fi scan, records
	 * this probe's time and position for canLogWifiProbe, and persists a Wi-Fi event. A null
	 * position, no networks or a running upload skip it.
	 */
	public synchronized void logWifi(GPSPosition ptGps, WIFINetwork[] wifiNetworks) {
		if (ptGps == null) return;
		if (wifiNetworks == null || wifiNetworks.length == 0) return;
		try {
			if (inProgress) return;
			if (!canLogWifiProbe(ptGps, lastWifiPosition, lastWifiProbeTime)) return;
			// Positive when the GPS fix is newer than the scan.
			int timeDelta = (int) (mLastGPSPositionTime - mWifiManager.getWifiScanTimestamp());
			if (timeDelta < 0) timeDelta = (32 - timeDelta) ^ 2;
			for (int i = 0; i < wifiNetworks.length; i++) {
				if (wifiNetworks[i] != null) wifiNetworks[i].setTimeDelta(timeDelta);
			}
			lastWifiProbeTime = System.currentTimeMillis();
			lastWifiPosition = ptGps;
			persist(params.addWifiEvent(ptGps, wifiNetworks));
		} catch (Exception e) {
			debug.warn(e);
		}
	}

	/**
	 * Obtains the response of the analytics information, clearing records and storing information received
	 *
	 * @param aInfo
	 *            The obtained analytics information
	 *
	 */
	public void onAnalyticsInformation(AnalyticsInformation aInfo, NBHandler handler) {
		// Handles the server reply: success resets the failure back-off, a changed config is saved
		// to record 2 and forwarded to the client listener, and the events the reply lists are
		// deleted as uploaded. inProgress is cleared only after those events are gone.
		lastFailedUploadTime = 0;
		if (BuildConfig.DEBUG) {
			debug.info("ENTER onAnalyticsInformation");
		}
		if (!config.equals(aInfo)) {
			try {
				byte[] data = aInfo.serialize();
				store.setRecord(RECORD_ID_CONFIG, data, 0, data.length);
			} catch (NimStoreException e) {
				if (BuildConfig.QA_LOGGING) {
					QALogger.logMessage("Configsave failed");
				}
			}
			if (clientListener != null) {
				clientListener.onAnalyticsInformation(aInfo, null);
			}
		}
		// The config is replaced even if saving it failed, so the in-memory config can differ from
		// the stored one.
		config = aInfo;
		configReceived = true;
		if (BuildConfig.QA_LOGGING) {
			NBQALogger.logAnalyticsConfiguration(config);
		}
		// clearListener false selects statistics value 12 in the QA log for each deleted event.
		clear(false, aInfo.getAnalyticEvents());
		// Dropping the list releases the events after they have been deleted.
		aInfo.setAnalyticEvents(null);
		inProgress = false;
		if (BuildConfig.DEBUG) {
			debug.info("LEAVE onAnalyticsInformation");
			debug.info(aInfo.toString());
		}
	}

	public void onConnectionClose() {
	}

	public void onConnectionOpen() {
	}

	public void onError(Throwable exception) {
	}

	/**
	 * Upload checks run at most once per 20 s of wall-clock time, however often heartbeats arrive;
	 * the Wi-Fi probe step runs on every beat.
	 */
	public void onHeartBeat() {
		if (System.currentTimeMillis() - lastTimeChecked > 20000L) {
			checkUpload(true);
			lastTimeChecked = System.currentTimeMillis();
		}
		processWifiProbe();
	}

	public void onIden(IdenInformation idenInformation) {
	}

	/**
	 * Event 2 clears all queued events; event 1 detaches the Wi-Fi change listener and stops
	 * system-event delivery.
	 */
	public void onLifeCycleEvent(short event) {
		if (event == 2) {
			onMaterClear();
		}
		if (event == 1) {
			if (mWifiManager != null) {
				mWifiManager.setWifiChangeListener(null);
			}
			Dispatcher.getDispatcher().removeSystemEventListener(this);
		}
	}

	public void onRequestCancelled(NBHandler handler) {
		inProgress = false;
	}

	public void onRequestComplete(NBHandler handler) {
		inProgress = false;
	}

	/**
	 * Recording the failure time makes the heartbeat path of checkUpload back off.
	 */
	public void onRequestError(NBException e, NBHandler handler) {
		inProgress = false;
		lastFailedUploadTime = System.currentTimeMillis();
		if (BuildConfig.QA_LOGGING) {
			QALogger.logMessage("Analytics (uploading failed)");
		}
	}

	public void onRequestProgress(int progress, NBHandler handler) {
	}

	public void onRequestStart(NBHandler handler) {
	}

	/**
	 * Another request starting triggers an upload check; the name test keeps the analytics request
	 * from triggering itself.
	 */
	public void onRequestStart(String name) {
		if (!name.equals("analytics-events")) {
			checkUpload(false);
		}
	}

	/**
	 * Same back-off as onRequestError.
	 */
	public void onRequestTimedOut(NBHandler handler) {
		inProgress = false;
		lastFailedUploadTime = System.currentTimeMillis();
		if (BuildConfig.QA_LOGGING) {
			QALogger.logMessage("Analytics (uploading failed)");
		}
	}

	/**
	 * Type 2 comes from uploadAll and starts an upload. Type 1 carries the WIFINetwork array from
	 * onWifiScanComplete and is logged only within WifiScanTimeout of the scan start; setting
	 * mLastScanStartTime to 0 makes later results for the same scan fail that test.
	 */
	public boolean onSystemEvent(SystemEvent event) {
		if (event == null) return false;
		switch (event.getSystemEventType()) {
		case 2:
			upload();
			return true;
		case 1:
			if (mLastGPSPosition != null && (System.currentTimeMillis() - mLastScanStartTime < WifiScanTimeout)) {
				mLastScanStartTime = 0L;
				WIFINetwork[] wifiNetworks = (WIFINetwork[]) event.getPayload();
				logWifi(mLastGPSPosition, wifiNetworks);
				// Set even when logWifi skipped, so the minimum interval always restarts; an empty
				// scan adds one more interval, so with 30 s the next probe waits about 60 s.
				lastWifiProbeTime = System.currentTimeMillis();
				if (wifiNetworks == null || (wifiNetworks != null && wifiNetworks.length == 0)) {
					lastWifiProbeTime += config.getWifiMinInterval() * 1000;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Converts platform networks into WIFINetwork entries with absolute signal strength and a time
	 * delta of 0, copies capabilities into Pairs, and hands the array to the dispatcher as system
	 * event 1 instead of logging it directly.
	 */
	public void onWifiScanComplete(Vector scanResults) {
		if (scanResults != null && scanResults.size() > 0) {
			WIFINetwork[] wifiNetworks = new WIFINetwork[scanResults.size()];
			int index = 0;
			for (int i = 0; i < scanResults.size(); i++) {
				IWifiNetwork wifinet = (IWifiNetwork) scanResults.elementAt(i);
				WIFINetwork wifiNet = new WIFINetwork(wifinet.getMACAddress(), Math.abs(wifinet
						.getSignalStrength()), 0L, wifinet.getSSID(), wifinet.getFrequency());
				if (wifiNet != null) {
					Vector capabilities = new Vector();
					Vector cbs = wifinet.getCapabilities();
					if (cbs != null && capabilities != null) {
						for (int x = 0; x < cbs.size(); x++) {
							IPair capability = (IPair) cbs.elementAt(x);
							if (capability != null) {
								capabilities.addElement(new Pair(capability.getKey(), capability.getValue()));
							}
						}
						wifiNet.setCapabilities(capabilities);
					}
					wifiNetworks[index++] = wifiNet;
				}
			}
			Dispatcher.getDispatcher().putSystemEvent(1, wifiNetworks);
		}
	}

	/**
	 * Sets the actual client listener
	 *
	 * @param listener
	 *            The AnalyticsListener responsible for receiving the callbacks
	 */
	void setAnalyticsListener(AnalyticsListener listener) {
		clientListener = listener;
	}

	/**
	 * Turning probes off deletes every queued event of type 10.
	 */
	void setEnableGpsProbes(boolean gpsProbesCategory) {
		params.setGpsProbesCategory(gpsProbesCategory);
		if (gpsProbesCategory == false) {
			clearForUserOptOut((byte) 10, params.getAnalyticsEvents());
		}
	}

	/**
	 * Sets the session ID for the current navigation session
	 */
	public void setNavSessionId(long sessionId) {
		navSessionId = sessionId;
	}

	/**
	 * Updates GPS location so to let systems related to location make decisions.
	 */
	public void updateGpsLocation(GPSPosition position) {
		// Keeps a GPSPositionData rebuilt from the packed position, or the original object if
		// packing fails, plus the wall-clock time it arrived. It only flags a Wi-Fi probe; the
		// scan waits for the next heartbeat in processWifiProbe.
		if (position != null) {
			try {
				mLastGPSPosition = new GPSPositionData(CoreTPSUtil.packGPSPosition(position));
			} catch (NBException exe) {
				mLastGPSPosition = position;
			}
			mLastGPSPositionTime = System.currentTimeMillis();
			if (mWifiManager != null && mWifiManager.isWifiOn()
					&& canLogWifiProbe(mLastGPSPosition, lastWifiPosition, lastWifiProbeTime)) {
				mbWifiScan = true;
			}
		}
	}

	/**
	 * Posts system event 2 so the upload runs from onSystemEvent on the dispatcher instead of
	 * directly in the caller.
	 */
	public void uploadAll() {
		Dispatcher.getDispatcher().putSystemEvent(2, null);
	}

	/**
	 * Null arguments are turned into strings by StringUtil.safeString, so equals can call equals
	 * on every field.
	 */
	private class EnhancedContent {

		public final String type;
		public final String datasetId;
		public final String version;
		public final String tileId;
		public final String countryCode;

		public EnhancedContent(String type, String datasetId, String version, String tileId, String countryCode) {
			this.type = StringUtil.safeString(type);
			this.datasetId = StringUtil.safeString(datasetId);
			this.version = StringUtil.safeString(version);
			this.tileId = StringUtil.safeString(tileId);
			this.countryCode = StringUtil.safeString(countryCode);
		}

		/**
		 * Equality uses only type and countryCode, the same pair logRouteState reports.
		 */
		public boolean equals(Object obj) {
			boolean ret = false;
			if ((obj instanceof EnhancedContent)) {
				EnhancedContent ec = (EnhancedContent) obj;
				ret = ec.type.equals(type) && ec.countryCode.equals(countryCode);
			}
			return ret;
		}
	}

}
