/*
 * Hands out location fixes to callers identified by an integer instance, either as one-shot
 * requests or as tracking sessions, over a GpsFactory that also gets cell-ID and location-kit
 * sources at construction. Each request wraps the caller's IGpsObserver in a MyGpsObserver,
 * records it in the one-shot or tracking list, and passes it to the factory; fixes and errors come
 * back through that wrapper into onGetLocation or onGetLocationError, which find the request by
 * wrapper identity. One-shot entries are removed and stopped on their first fix or error, while
 * tracking entries stay until cancel. The latest fix and its arrival time are cached for
 * getLatestLocation.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Context;
import android.location.Location;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.data.GPSPositionData;
import com.jalnetec.nb.location.network.AbstractNetworkType;
import com.jalnetec.nb.location.network.NetworkLocationHandler;
import com.jalnetec.nb.location.network.NetworkLocationInformation;
import com.jalnetec.nb.location.network.NetworkLocationListener;
import com.jalnetec.nb.location.network.NetworkLocationParameters;
import com.jalnetec.pal.android.gps.GPSSettings;
import com.jalnetec.pal.android.gps.GpsFactory;
import com.jalnetec.pal.android.gps.IGPSImplementation;
import com.jalnetec.pal.android.gps.IGpsObserver;
import com.jalnetec.pal.android.gps.NimLocation;
import com.jalnetec.pal.android.gps.NimLocationListener;
import com.jalnetec.pal.gps.Point;
import com.alvatec.common.NBIContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

// Gps Notificaton suport Object
public class GPSEngine {
    /**
     * One-shot requests waiting for their first fix or error; an entry leaves on that result or on
     * cancel.
     */
    private ArrayList<GpsListenerObject> gpsListenerOnceArray = new ArrayList<GpsListenerObject>();
    /**
     * Tracking sessions, which receive every fix and error until cancel. Together with the
     * one-shot list this decides isRecieving, so an instance holds at most one request across both
     * lists.
     */
    private ArrayList<GpsListenerObject> gpsListenerAllwaysArray = new ArrayList<GpsListenerObject>();
    /**
     * Wall-clock time the last cached fix arrived, 0 after clearCachePosition.
     */
    private long lastestLocationTimeStamp;
    private Location latestLocation;
    private Context context;
	private GpsFactory mGpsFactory;

	/**
	 * Gets the factory for this context and adds the cell-ID and location-kit sources to it as
	 * external implementations.
	 */
	GPSEngine(Context ctx, NBIContext nbiContext) {
		context = ctx;
		mGpsFactory = GpsFactory.getInstance(context);
		mGpsFactory.addExternalGPSImplementation(new CellIDGPSImplementation(ctx));
		mGpsFactory.addExternalGPSImplementation(new LocationKitImplementation(ctx, nbiContext));
	}
    public int getAccuracy(String feature) {
        return getGpsSetting(feature).accuracy;
    }

    /**
     * Rewrites the given provider list in place from the user's provider preference. "Standalone
     * GPS" narrows it to just "gps", and any value other than the real-GPS string (compared
     * ignoring case) replaces it with that single value. The real-GPS setting leaves the list
     * unchanged. For example a preference of "network" turns ["gps", "network"] into ["network"].
     */
    private void resetIfSimulateProviders(ArrayList<String> providerArray) {
        String provider = PreferenceEngine.getInstance(context).getGpsProvider();
        Nimlog.v(this, provider);
        if (provider.equals("Standalone GPS")) {
            providerArray.clear();
            providerArray.add("gps");
        } else if (!provider.equalsIgnoreCase(context.getString(R.string.REAL_GPS))) {
            providerArray.clear();
            providerArray.add(provider);
        }
    }

    /**
     * One-shot request for GPS. The request is ignored if another is
     * in progress for the same caller.
     */
    public void getCurrentUnfilteredGPS(int instance, String feature, IGpsObserver listener) {
        // Cloned again before accuracyFilter is turned off so the change stays in this request.
        // With the filter off the observer collects the best fix and feeds it on a timer instead
        // of passing each fix straight through.
        GPSSettings setting = getGpsSetting(feature).clone();
        setting.accuracyFilter = false;
        getCurrentGPS(instance, setting, listener);
    }

    public void getCurrentGPS(int instance, String feature, IGpsObserver listener) {
        GPSSettings setting = getGpsSetting(feature);
        getCurrentGPS(instance, setting, listener);
    }

    /**
     * Returns silently if the instance already has a one-shot or tracking request, so the ignored
     * call gets no callback at all.
     */
    public synchronized void getCurrentGPS(int instance, GPSSettings setting, IGpsObserver listener) {
        if (isRecieving(instance)) {
            return;
        }

        // Create new listener object
        Nimlog.i(this, "App requested one shot fix");
        // Runs before the observer is built so numProviders counts the providers actually
        // requested. It edits the list inside the settings object the caller passed.
        resetIfSimulateProviders(setting.gpsProviderNames);
        MyGpsObserver myObserver = new MyGpsObserver(listener, setting, setting.gpsProviderNames.size());
        GpsListenerObject listenObject = new GpsListenerObject(instance, myObserver);

        // Recorded before the request starts so a fix delivered right away finds this entry.
        gpsListenerOnceArray.add(listenObject);
        // enforce singleShot for just this request, not for the caller's settings.
        GPSSettings settings = setting.clone();
        // The observer was built from the unmodified settings, so its timeout schedule follows the
        // caller's singleShot value; only the factory sees singleShot set to true.
        settings.singleShot = true;
        // Get GPS Reading
        startGpsRecieving(settings, myObserver);
    }

    public boolean isGPSEnabled() {
        return true;
    }

    /**
     * With real GPS chosen it checks the provider asked for, and with "Standalone GPS" it checks
     * "gps". With a simulated provider chosen it checks that one and ignores the argument.
     */
    public boolean isProviderAvailable(String provider) {
        String providerChosen = PreferenceEngine.getInstance(context).getGpsProvider();

        if (providerChosen.equals(context.getString(R.string.REAL_GPS))) {
            return mGpsFactory.isGPSProviderEnabled(provider);
        } else if (providerChosen.equals("Standalone GPS")) {
            return mGpsFactory.isGPSProviderEnabled("gps");
        } else {
            return mGpsFactory.isGPSProviderEnabled(providerChosen);
        }
    }

    public void enableProvider(String provider) {
        mGpsFactory.enableGPSProvider(provider);
    }

    /**
     * Turn on an unfiltered GPS listener. Only a single Tracking session per instance is supported.
     * 
     * @param feature
     * @param listener
     */
    public void startUnfilteredGpsListening(int instance, String feature, IGpsObserver listener) {
        // The clone keeps the accuracyFilter change out of the settings returned by getGpsSetting.
        // Without the filter, the best fix of each cycleTime period is fed instead of each fix as
        // it arrives.
        GPSSettings setting = getGpsSetting(feature).clone();
        setting.accuracyFilter = false;
        startGpsListening(instance, setting, listener);
    }
    /**
     * Turn on a GPS listener. Only a single Tracking session per instance is supported.
     * 
     * @param feature
     * @param listener
     */
    public void startGpsListening(int instance, String feature, IGpsObserver listener) {
        GPSSettings setting = getGpsSetting(feature);
        startGpsListening(instance, setting, listener);
    }

    /**
     * Unlike getCurrentGPS, the settings go to the factory as given. When the caller's singleShot
     * is false, the observer's timeout repeats every timeoutDuration.
     */
    public synchronized void startGpsListening(int instance, GPSSettings setting, IGpsObserver listener) {
        if (isRecieving(instance)) {
            return;
        }

        // Create new listener
        Nimlog.i(this, "App requested tracking fixes");
        resetIfSimulateProviders(setting.gpsProviderNames);
        MyGpsObserver myObserver = new MyGpsObserver(listener, setting, setting.gpsProviderNames.size());
        GpsListenerObject listenObject = new GpsListenerObject(instance, myObserver);

        gpsListenerAllwaysArray.add(listenObject);

        // Start GPS
        startGpsRecieving(setting, myObserver);
    }

    /**
     * Cancels a one-shot or tracking request for GPS.
     * 
     * @param instance
     */
    public synchronized void cancel(int instance) {
        Nimlog.i(this, "Stopping GPS recieving");
        // Clears this instance's one-shot requests first, and each cancelled caller gets
        // onLocationError(1). Because -999 is the sentinel for matching by observer, callers must
        // not use it as an instance id.
        checkGPSOnceArray(instance, null, null, -999);
        
        int count = gpsListenerAllwaysArray.size();
        // Walks backwards so that remove(i) does not shift entries not yet visited.
        for (int i = (count - 1); i >= 0; i--) {
            if (gpsListenerAllwaysArray.get(i).mType == instance) {
                // The caller is told first, and then the factory request and the observer's timers
                // are cancelled.
                gpsListenerAllwaysArray.get(i).mInternalObserver.mObserver.onLocationError(1);
                this.mGpsFactory.cancelRequest(gpsListenerAllwaysArray.get(i).mInternalObserver);
                gpsListenerAllwaysArray.get(i).mInternalObserver.Stop();
                gpsListenerAllwaysArray.remove(i);
            }
        }
    }

    /**
     * Checks to see if any requests are in progress for the given instance.
     * 
     * @param instance
     */
    public boolean isRecieving(int instance) {
        // Linear scan by instance; the tracking list is checked only when no one-shot entry
        // matched.
        boolean ret = false;
        int count = gpsListenerOnceArray.size();
        
        for (int i = 0; i < count; i++) {
            if (gpsListenerOnceArray.get(i).mType == instance) {
                ret = true;
                break;
            }
        }

        if (!ret) {
            count = gpsListenerAllwaysArray.size();
            for (int i = 0; i < count; i++) {
                if (gpsListenerAllwaysArray.get(i).mType == instance) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Three modes are picked by sentinels. An instance other than -999 cancels that instance's
     * one-shot entries with error 1. Otherwise an error of -999 means a fix arrived for the
     * observer and is delivered as onLocationChanged, and any other code is delivered as
     * onLocationError. In each mode the entry is removed before the callback. A callback on the
     * same thread that starts a new request for that instance re-enters the lock and is not turned
     * away by isRecieving.
     */
    private synchronized void checkGPSOnceArray(int instance, MyGpsObserver observer, Location loc, int error) {
        int count = gpsListenerOnceArray.size();
        
        if (instance != -999) {
            for (int i = (count - 1); i >= 0; i--) {
                if (gpsListenerOnceArray.get(i).mType == instance) {
                    GpsListenerObject obj = gpsListenerOnceArray.get(i);
                    gpsListenerOnceArray.remove(i);
                    obj.mInternalObserver.mObserver.onLocationError(1);
                    this.mGpsFactory.cancelRequest(obj.mInternalObserver);
                    obj.mInternalObserver.Stop();
                }
            }

        } else if (error == -999) {
            // Matched by wrapper identity, because a fix arrives knowing only the observer it came
            // through.
            for (int i = (count - 1); i >= 0; i--) {
                if (gpsListenerOnceArray.get(i).mInternalObserver == observer) {
                    Nimlog.i(this, "One-shot fix recieved by app layer");
                    GpsListenerObject obj = gpsListenerOnceArray.get(i);
                    gpsListenerOnceArray.remove(i);
                    obj.mInternalObserver.mObserver.onLocationChanged(loc);
                    this.mGpsFactory.cancelRequest(obj.mInternalObserver);
                    obj.mInternalObserver.Stop();
                }
            }
        } else {
            for (int i = (count - 1); i >= 0; i--) {
                if (gpsListenerOnceArray.get(i).mInternalObserver == observer) {
                    GpsListenerObject obj = gpsListenerOnceArray.get(i);
                    gpsListenerOnceArray.remove(i);
                    obj.mInternalObserver.mObserver.onLocationError(error);
                    this.mGpsFactory.cancelRequest(obj.mInternalObserver);
                    obj.mInternalObserver.Stop();
                }
            }
        }
    }

    /**
     * The observer is the factory's listener for this request, and cancelRequest later uses the
     * same object to find it.
     */
    private void startGpsRecieving(GPSSettings setting, MyGpsObserver observer) {
    	mGpsFactory.requestGPS(setting, observer);        
    }

    /**
     * Called from the factory's callback and from the feed timer thread; synchronized keeps the
     * lists and cache consistent with request and cancel calls. One-shot entries for this observer
     * are completed and removed, while tracking entries are notified and kept.
     */
    private synchronized void onGetLocation(MyGpsObserver observer, Location loc) {
        updateLatestLocation(loc);
        checkGPSOnceArray(-999, observer, loc, -999);

        for (int i = (gpsListenerAllwaysArray.size() - 1); i >= 0; i--) {
            if (gpsListenerAllwaysArray.get(i).mInternalObserver == observer) {
                // Pass this on to raw position listeners
                gpsListenerAllwaysArray.get(i).mInternalObserver.mObserver.onLocationChanged(loc);
                Nimlog.i(this, "Tracking fix recieved by app layer");
            }
        }
    }

    /**
     * An error ends a one-shot request but not a tracking session, which stays listed after
     * onLocationError.
     */
    private synchronized void onGetLocationError(MyGpsObserver observer, int errorCode) {

        Nimlog.e(this, "GPS Engine error, code " + errorCode);

        checkGPSOnceArray(-999, observer, null, errorCode);

        for (int i = gpsListenerAllwaysArray.size() - 1; i >= 0; i--) {
            if (gpsListenerAllwaysArray.get(i).mInternalObserver == observer) {
                // Pass this on to raw position listeners
                gpsListenerAllwaysArray.get(i).mInternalObserver.mObserver.onLocationError(errorCode);
            }
        }
    }

    /**
     * The timestamp is local arrival time, not the fix's own time.
     */
    private synchronized void updateLatestLocation(Location loc) {
        latestLocation = loc;
        lastestLocationTimeStamp = System.currentTimeMillis();
    }

    public synchronized long getLastestLocationTimeStamp() {
        return lastestLocationTimeStamp;
    }

    public synchronized Location getLatestLocation() {
        return latestLocation;
    }

    public synchronized void clearCachePosition() {
        latestLocation = null;
        lastestLocationTimeStamp = 0;
    }

    /**
     * Encapsulates metadata about a request
     */
    private class GpsListenerObject {
        /**
         * Pairs the caller's instance id (mType) with the wrapper observer. Results found by
         * observer can then be matched to a request, and cancels found by instance can be matched
         * to the wrapper.
         */
        public GpsListenerObject(int type, MyGpsObserver internalObserver) {
            mType = type;
            mInternalObserver = internalObserver;
        }

        public int mType;
        public MyGpsObserver mInternalObserver;
    }

    /**
     * Observes a GPS request and performs timeouts, throttles, and accuracy
     * filtering.
     */
    private class MyGpsObserver implements IGpsObserver {
        /**
         * Sends error 4 if no fix restarts it in time; each restart replaces it with a new Timer.
         */
        private Timer timeoutTimer;
        /**
         * Created only when accuracyFilter is off.
         */
        private Timer feedTimer;
        TimerTask timerTask;

        /**
         * Best fix collected since the last feed. The factory callback writes it, and the feed
         * timer thread reads and clears it.
         */
        NimLocation bestLocation = null;

        private GPSSettings settings;
        /**
         * Providers still expected to report; errors are swallowed until this reaches 1.
         */
        private int numProviders;
        public IGpsObserver mObserver;

        public MyGpsObserver(IGpsObserver observer, GPSSettings settings, int providers) {
            Nimlog.d(this, "Created new GpsObserver task: " + this);

            mObserver = observer;
            this.settings = settings;
            this.numProviders = providers;

            startTimeoutTimer();

            // without accuracy filtering, the best location is fed periodically
            if (!settings.accuracyFilter) {
                startFeedTimer();
            }
        }

        /**
         * A fresh TimerTask is built each time because a TimerTask that was scheduled or cancelled
         * cannot be scheduled again. For a single shot, error 4 fires once after timeoutDuration.
         * Otherwise it repeats: with 30000 the errors come at 30 s, 60 s and so on, until a fix
         * restarts the timer.
         */
        private void startTimeoutTimer() {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            this.timeoutTimer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Nimlog.d(this, "GPS request time expired; timing out (GpsObserver " + mObserver + ")");
                    onLocationError(4);
                }
            };

            if (this.settings.singleShot) {
                timeoutTimer.schedule(timerTask, this.settings.timeoutDuration);
            } else {
                timeoutTimer.scheduleAtFixedRate(timerTask, this.settings.timeoutDuration, this.settings.timeoutDuration);
            }
        }

        private void startFeedTimer() {
            if (feedTimer != null) {
                feedTimer.cancel();
                feedTimer = null;
            }
            this.feedTimer = new Timer();
            // The first feed comes after minFixTime and then one every cycleTime. feedTask is a
            // single field and a Timer accepts a task only once, so this must run only once per
            // observer. The field initializer has already run by the time the constructor calls
            // this.
            feedTimer.scheduleAtFixedRate(feedTask, this.settings.minFixTime, this.settings.cycleTime);
        }

        TimerTask feedTask = new TimerTask() {
            public void run() {
                if (bestLocation != null) {
                    // With timeoutOnNetwork set, only a navigable fix resets the timeout, so a run
                    // of non-navigable fixes still ends in error 4.
                    if (!settings.timeoutOnNetwork || bestLocation.isNavigable()) {
                        startTimeoutTimer();
                    }

                    onGetLocation(MyGpsObserver.this, bestLocation);

                    // Cleared so the same fix is not fed twice; a tick with nothing collected
                    // delivers nothing.
                    bestLocation = null;
                }
            }
        };

        @Override
        public void onLocationChanged(Location location) {
            // Every incoming Location must be a NimLocation, since the cast throws otherwise.
            NimLocation newLocation = (NimLocation) location;
            // take first one that meets accuracy requirement
            if (settings.accuracyFilter) {
                // restart the timeout timer for tracks
                if (!settings.timeoutOnNetwork || newLocation.isNavigable()) {
                    startTimeoutTimer();
                }

                // With filtering on, each fix goes straight to the engine.
                onGetLocation(this, newLocation);
            } else if (// Empty
            bestLocation == null ||
            // More accurate, or navigable where the best one is not
                        (location.getAccuracy() < bestLocation.getAccuracy() || (newLocation.isNavigable() && !bestLocation.isNavigable()))) {
                // Becomes the best when it is more accurate (smaller radius) or navigable where
                // the best is not. For example, a best of 40 m navigable and a new 10 m
                // non-navigable fix: 10 < 40, so the new fix wins. A best of 15 m non-navigable
                // and a new 60 m navigable fix: the new fix wins on navigability.
                bestLocation = newLocation;
            }
        }

        @Override
        public void onLocationError(int errorcode) {
            // With several providers only the last error is passed on. With 2 providers, the first
            // error drops the count to 1 and is ignored, and the second reaches
            // onGetLocationError. Timeouts (code 4) go through the same countdown.
            if (numProviders > 1) {
                numProviders--;
                return;
            }

            onGetLocationError(this, errorcode);
        }

        /**
         * Cancels both timers; a timer task already running is not interrupted and finishes its
         * current call.
         */
        public void Stop() {
            Nimlog.d(this, "Terminating GpsObserver task: " + this);

            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }

            if (feedTimer != null) {
                feedTimer.cancel();
                feedTimer = null;
            }
        }

    }

    
    /**
     * Get user set feature gps config
     * 
     * @param featureName
     * @return GPSSettings
     */
    public GPSSettings getGpsSetting(String featureName) {
        // The roaming state selects which stored config for the feature applies. The clone lets
        // callers change fields without altering the object the content engine returned.
        boolean isRoamig = UiEngine.getInstance(context).getDeviceMonitorEngine().isRoamingState();
        return UiEngine.getInstance(context).getContentEngine().getGpsConfig(featureName, isRoamig).clone();
    }

    /**
     * The QA log records the position whenever QA logging is on, but analytics gets it only while
     * a tracking session exists.
     */
    private void logGpsFix(Location location) {
        int trackCount = gpsListenerAllwaysArray.size();

        GPSPositionData gpsData = Utilities.converToPosition(location);

        
        if (PreferenceEngine.getInstance(context).isQALogEnabled()) {
            QALogger.logGpsFix(gpsData);
        }
        
        // if there are also persistent listeners for GPS location, hand it over
        if (trackCount != 0){
            UiEngine.getInstance().handleUiCmd(Constant.AnalyticsCmd.LOG_GPS_POSITION, new Object[]{gpsData}, null);
        }
    }

    private void logWifiProbes(Location location) {
        int trackCount = gpsListenerAllwaysArray.size();

        GPSPositionData gpsData = Utilities.converToPosition(location);
        
        // Needs a "gps" provider available under isProviderAvailable's preference rules, the
        // user's traffic-sharing consent, and at least one tracking session.
        if (isProviderAvailable("gps") && PreferenceEngine.getInstance(context).getShareTrafficHasAcepted()) {
            if (trackCount != 0){
            UiEngine.getInstance().handleUiCmd(Constant.AnalyticsCmd.LOG_WIFI_PROBES, new Object[]{gpsData}, null);
            }
        }
    }


    /**
     * Provides CellID-based location information when a cellID is available.
     * 
     */
    public class CellIDGPSImplementation implements NetworkLocationListener, IGPSImplementation {
        private static final String CELL_ID_PROVIDER = "cell_id";
        private Context ctx;
        private ArrayList<NimLocationListener> listeners = new ArrayList<NimLocationListener>();

        public CellIDGPSImplementation(Context ctx) {
            this.ctx = ctx;
        }

        /**
         * Returns null, not an empty list, when cell ID is disabled in preferences.
         */
        public List<String> getAvailableProviders() {
            List<String> providers = null;
            if (PreferenceEngine.getInstance(ctx).isCellIdEnabled()) {
                providers = new ArrayList<String>();
                providers.add(CELL_ID_PROVIDER);
            }

            return providers;
        }

        public boolean isProviderAvaliable(String provider) {
            return provider.equals(CELL_ID_PROVIDER) && PreferenceEngine.getInstance(ctx).isCellIdEnabled();
        }

        private NetworkLocationHandler networkLocationHandler;

        /**
         * A new request cancels any request the current handler is still running and replaces the
         * handler. Listeners from earlier requests stay in the list and receive the new lookup's
         * results.
         */
        public void requestGPS(GPSSettings settings, NimLocationListener nimLocationListener) {
            Nimlog.i(CellIDGPSImplementation.class.getSimpleName(), "Got GPS request");
            if (networkLocationHandler != null) {
                networkLocationHandler.cancelRequest();
                networkLocationHandler = null;
            }

            networkLocationHandler = NetworkLocationHandler.getHandler(this, UiEngine.getInstance(context).getNBContext());

            DeviceMonitorEngine deviceMonitor = UiEngine.getInstance().getDeviceMonitorEngine();
            Stack<AbstractNetworkType> networkStack = deviceMonitor.getNetworkStack();
            // With no networks known, the listener is not added and gets no fix or error for this
            // request.
            if (!networkStack.isEmpty()) {
                // The top of the stack becomes the primary network type, and the rest are added in
                // pop order. Popping empties the stack the device monitor returned.
                NetworkLocationParameters nlp = new NetworkLocationParameters(networkStack.pop());
                while (!networkStack.isEmpty()) {
                    nlp.addNetworkType(networkStack.pop());
                }
                networkLocationHandler.startRequest(nlp);
                listeners.add(nimLocationListener);
            } else {
                Nimlog.i(CellIDGPSImplementation.class.getSimpleName(), "Network stack empty!");
            }

        }

        public void roamingStateChange(boolean isRoaming){
        }
        
        /**
         * The handler request is cancelled only when the last listener leaves.
         */
        public synchronized void cancelRequestGPS(NimLocationListener listen) {
            if (listeners.size() > 0) {
                Nimlog.i(CellIDGPSImplementation.class.getSimpleName(), "Got Cancel Request");
                listeners.remove(listen);
                if (listeners.isEmpty() && networkLocationHandler != null) {
                    networkLocationHandler.cancelRequest();
                }
            }
        }

        public void onLocation(NetworkLocationInformation networkLocationInfo, NetworkLocationHandler handler) {
            Point point = networkLocationInfo.getLocation();
            // The provider name is "temp", and only position and accuracy are set from the network
            // result.
            Location loc = new Location("temp");
            loc.setLatitude(point.getLatitude());
            loc.setLongitude(point.getLongitude());
            Nimlog.i(CellIDGPSImplementation.class.getSimpleName(), "Got location... lat:" + point.getLatitude() + " lon" + point.getLongitude());
            loc.setAccuracy(networkLocationInfo.getAccuracy());

            // Every registered listener gets the same fix.
            for (NimLocationListener listener : listeners) {
                listener.mGpsObserver.onLocationChanged(loc);
            }
        }

        public void onFailure(int errorcode, NetworkLocationHandler handler) {
            Nimlog.i(CellIDGPSImplementation.class.getSimpleName(), "CellID Failure");
            for (NimLocationListener listener : listeners) {
                listener.mGpsObserver.onLocationError(errorcode);
            }
        }

        /**
         * Cell ID cannot be switched on from here, so this always returns false.
         */
        public boolean enableGPSProvider(String provider) {
            return false;
        }

        public void onRequestCancelled(NBHandler arg0) {
            Nimlog.i(CellIDGPSImplementation.class.getSimpleName(), "Request Canceled");
        }

        public void onRequestComplete(NBHandler arg0) {
            Nimlog.i(CellIDGPSImplementation.class.getSimpleName(), "Request Completed");
        }

        public void onRequestError(NBException e, NBHandler arg1) {
            Nimlog.i(CellIDGPSImplementation.class.getSimpleName(), "error " + e.getErrorCode());
            for (NimLocationListener listener : listeners) {
                listener.mGpsObserver.onLocationError(e.getErrorCode());
            }
        }

        public void onRequestProgress(int arg0, NBHandler arg1) {
            Nimlog.i(CellIDGPSImplementation.class.getSimpleName(), "Request Progress");
        }

        public void onRequestStart(NBHandler arg0) {
            Nimlog.i(CellIDGPSImplementation.class.getSimpleName(), "Request Start");

        }

        public void onRequestTimedOut(NBHandler arg0) {
            Nimlog.i(CellIDGPSImplementation.class.getSimpleName(), "Request Timed Out");
            // Uses code 4, the same code MyGpsObserver sends on its own timeout.
            for (NimLocationListener listener : listeners) {
                listener.mGpsObserver.onLocationError(4);
            }
        }

    }


}
