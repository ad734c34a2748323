/*
 * Connects the LocationProvider SDK to the app's IGPSImplementation interface. requestGPS either
 * adds a caller's listener to the request already running, or stores its settings and posts a
 * start message to a private HandlerThread, which calls getOneFix or startReceivingFixes. Fixes
 * and errors come back through MyLocationListener, which converts each fix and hands it to the
 * registered listeners, each on its own ReportThread, and drops one-shot listeners once they are
 * served. The listener list and currentSettings are shared by caller threads, cancel threads, SDK
 * callbacks and the handler thread; the list is guarded by locking on itself.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Pair;

import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.pal.android.gps.GPSSettings;
import com.jalnetec.pal.android.gps.IGPSImplementation;
import com.jalnetec.pal.android.gps.NimLocation;
import com.jalnetec.pal.android.gps.NimLocationListener;
import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.location.LocationConfig;
import com.alvatec.location.LocationException;
import com.alvatec.location.LocationListener;
import com.alvatec.location.LocationProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One instance serves all callers. At most one SDK request runs at a time, described by
 * currentSettings, and later compatible requests share its fixes.
 */
@SuppressWarnings("deprecation")
public class LocationKitImplementation implements IGPSImplementation {

    /**
     * Set as the provider of every converted fix and looked up in the GPS configurations to decide
     * whether the SDK provider is created.
     */
    public static final String PROVIDER_NAME = "nbi_loc_kit";
    /**
     * Message codes handled on LocationKitThread; arg1 of the two start messages carries the mode
     * returned by getMode.
     */
    private static final int MSG_START_ONE_SHOT = 0;
    private static final int MSG_START_TRACKING = 1;
    private static final int MSG_CANCEL = 2;

    /**
     * Assigned by the LocationKitThread constructor, which runs from the locKit field initializer
     * before the constructor body, so it is set before any request can arrive.
     */
    protected Handler internalHandler;
    NBIContext nbiContext;
    LocationProvider locProvider;
    MyLocationListener locListener = new MyLocationListener();
    Context context;
    /**
     * Settings of the running request, or null when idle. Only the first request sets it; it is
     * cleared when the last listener is cancelled or the last one-shot listener is served.
     */
    GPSSettings currentSettings;

    /**
     * getMode checks these entries in order and the first match wins, so the thresholds must stay
     * in descending order.
     */
    ArrayList<Pair<Integer, Integer>> accuracyChart = new ArrayList<Pair<Integer, Integer>>();
    /**
     * Codes missing from this map are reported as 2 by onLocationError.
     */
    private final Map<Integer, Integer> nbiErrorCodeToAbErrorCodeMap = new HashMap<Integer, Integer>();
    /**
     * Its constructor starts the thread and sets internalHandler.
     */
    private LocationKitThread locKit = new LocationKitThread("lkt");

    public LocationKitImplementation(Context context, NBIContext nbiContext) {
        this.context = context;
        this.nbiContext = nbiContext;

        // create a chart: HACCURACY -> NBI mode
        accuracyChart.add(new Pair<Integer, Integer>(250, 0));
        accuracyChart.add(new Pair<Integer, Integer>(100, 1));
        accuracyChart.add(new Pair<Integer, Integer>(0, 2));

        // map error codes between NBI and Ab
        nbiErrorCodeToAbErrorCodeMap.put(-1, 2);
        nbiErrorCodeToAbErrorCodeMap.put(9030, 2);
        nbiErrorCodeToAbErrorCodeMap.put(9033, 2);
        nbiErrorCodeToAbErrorCodeMap.put(9032, 4);
        nbiErrorCodeToAbErrorCodeMap.put(9031, 4);

        // Called for its side effect: it creates locProvider when the configurations list
        // PROVIDER_NAME.
        isProviderAvaliable(PROVIDER_NAME);
    }

    /**
     * Builds the SDK provider at most once. A LocationException is rethrown unchecked, so when
     * this runs from the constructor, construction fails.
     */
    private void startLocationProvider() {
        if (locProvider == null) {
            LocationConfig locationConfig = LocationConfig.createLocationConfig();
            locationConfig.setCollectWiFiProbes(true);
            try {
                locProvider = LocationProvider.getInstance(nbiContext, locationConfig);
            } catch (LocationException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public boolean enableGPSProvider(String providerName) {
        return false;
    }

    /**
     * Scans every configuration's provider names for PROVIDER_NAME, whatever name is passed in,
     * and on the first match makes sure locProvider exists before returning true. Null
     * configurations or no match return false.
     */
    public boolean isProviderAvaliable(String providerName) {
        Collection<GPSSettings> confs = UiEngine.getInstance().getContentEngine().getGpsConfigurations();
        if (confs != null) {
            for (GPSSettings settings : confs) {
                for (String name : settings.gpsProviderNames) {
                    if (name.equals(PROVIDER_NAME)) {
                        startLocationProvider();
                        return true;
                    }
                }
            }
        }
        else {
            return false;
        }
        return false;
    }

    /**
     * Returns null rather than an empty list when the provider is not configured.
     */
    public List<String> getAvailableProviders() {
        List<String> retval = null;
        if (isProviderAvaliable(PROVIDER_NAME)) {
            retval = new ArrayList<String>();
            retval.add(PROVIDER_NAME);
        }
        return retval;
    }

    /**
     * Example: 150 fails the 250 entry and matches 100, giving mode 1; 250 or more gives 0; 0 to
     * 99 gives 2. Only a negative value matches no entry and falls back to 1.
     */
    private int getMode(int accuracy) {
        for (Pair<Integer, Integer> accuracyPair: accuracyChart) {
            if (accuracy >= accuracyPair.first) {
                return accuracyPair.second;
            }
        }
        return 1;
    }

    public void requestGPS(GPSSettings settings, NimLocationListener listener) {
        listener.disableFilter();
        Nimlog.i(this, "New request recieved");
        // A later single-shot request joins only if its accuracy value is at least the active one:
        // with 100 active, 250 joins and 50 does not. Any request joins an active tracking
        // session. A rejected listener is never added, so it receives neither fixes nor errors.
        if (currentSettings != null) {
            // there's an active request. Update the listeners stack
            if (((currentSettings.singleShot == true) && (settings.singleShot == true) && (settings.accuracy >= currentSettings.accuracy)) 
                    // just add new listener and return
                    || (currentSettings.singleShot == false) // tracking is active; add new listener
                ) {
                Nimlog.i(this, "Compatible stacked request; listeners folded");
                synchronized (locListener.listenerArray) {
                    locListener.listenerArray.add(listener);
                }
            } else {
                // discard incompatible request
                Nimlog.e(this, "Incompatible stacked request; we're throwing this out");
            }
        } else {
            // The first request defines the SDK request. Its start message is handled on the
            // handler thread, so the SDK call runs there rather than on the caller's thread.
            currentSettings = settings;
            Nimlog.i(this, "New settings: " + currentSettings);
            synchronized (locListener.listenerArray) {
                locListener.listenerArray.add(listener);
            }
            Message msg = internalHandler.obtainMessage();
            msg.what = currentSettings.singleShot ? MSG_START_ONE_SHOT : MSG_START_TRACKING;
            msg.arg1 = getMode(currentSettings.accuracy);
            internalHandler.sendMessage(msg);
        }
    }

    public void cancelRequestGPS(NimLocationListener listener) {
        // The size is read without the lock as a quick check; the search and removal run on a new
        // thread under the lock, so the caller does not wait for them.
        if (locListener.listenerArray.size() > 0) {
            Nimlog.i(this, "Got GPS cancel request...");
            new Thread() {
                @Override
                public void run() {
                    synchronized (locListener.listenerArray) {
                        for (NimLocationListener thisListener: locListener.listenerArray) {
                            if (thisListener == listener) {
                                Nimlog.i(this, "Listener removed");
                                locListener.listenerArray.remove(listener);
                                // Removing the last listener ends the request: clearing the
                                // settings lets the next requestGPS start a fresh SDK request, and
                                // the handler thread cancels the SDK subscription.
                                if (locListener.listenerArray.size() == 0) {
                                    Nimlog.i(this, "No more listeners; unsubscribing from fixes. Settings are nulled.");
                                    currentSettings = null;
                                    Message msg = internalHandler.obtainMessage();
                                    msg.what = MSG_CANCEL;
                                    internalHandler.sendMessage(msg);
                                }
                                // Leaving the loop right after remove keeps the for-each iterator
                                // from advancing over a modified list, which would throw
                                // ConcurrentModificationException.
                                break;
                            }
                        }
                    }
                }
            }.start();
        }
    }

    public void roamingStateChange(boolean inRoaming) {
    }

    /**
     * Receives the SDK callbacks and owns the list of listeners to notify; every access to
     * listenerArray locks on it.
     */
    class MyLocationListener implements LocationListener {

        private ArrayList<NimLocationListener> listenerArray = new ArrayList<NimLocationListener>();

        public void locationUpdated(Location spotFix) {
            // Fixes that arrive while idle, such as after the last cancel, are only logged.
            if (currentSettings == null) {
                Nimlog.e(this, "Got unexpected fix");
            } else {
                Nimlog.i(this, "Got new location. Lat " + spotFix.getLatitude() + " Lon " + spotFix.getLongitude() + " Acc " + spotFix.getAccuracy());
                synchronized (listenerArray) {
                    Iterator<NimLocationListener> iterator = listenerArray.iterator();
                    while (iterator.hasNext()) {
                        NimLocationListener listener = iterator.next();
                        // One-shot listeners are removed through the iterator, which allows
                        // removal during iteration, and they still receive this fix below.
                        if (listener.isSingleShot() == true) {
                            // one shot request is consumed; remove this listener and clear currentSettings when none are left
                            iterator.remove();
                            Nimlog.i(this, "Removing one shot listener");
                            if (listenerArray.size() == 0) {
                                Nimlog.i(this, "All one shot fixes delivered");
                                // If the list empties while a tracking session is active, the SDK
                                // subscription is cancelled too; in both cases the instance
                                // returns to idle.
                                if (currentSettings != null && !currentSettings.singleShot) {
                                    internalHandler.sendEmptyMessage(MSG_CANCEL);
                                }
                                currentSettings = null;
                            }
                        } else {
                            // Tracking listeners skip fixes coarser than 1000 (1500 is skipped)
                            // but stay registered for the next fix.
                            if (spotFix.getAccuracy() > 1000) {
                                Nimlog.i(this, "Fix seems to be CellID but we're tracking. Discarding...");
                                continue;
                            }
                        }
                        // Each listener gets its own converted copy on its own thread, so
                        // callbacks run outside the lock and their order across listeners is not
                        // fixed.
                        ReportThread rt = new ReportThread(listener, convertLocationFormat(spotFix));
                        rt.start();
                    }
                }
            }
        }

        public void onLocationError(int errorCode) {
            Nimlog.e(this, "NBI Location error, code " + errorCode);
            // For an unmapped code, get returns null and unboxing it throws the caught
            // NullPointerException, so 9032 gives 4 and an unknown code gives 2.
            int ab_code = 2;
            try {
                ab_code = nbiErrorCodeToAbErrorCodeMap.get(errorCode).intValue();
            } catch (NullPointerException npe) {
                ab_code = 2;
            }
            // A copy taken under the lock lets the callbacks run without holding it. Errors
            // neither remove listeners nor clear currentSettings.
            ArrayList<NimLocationListener> listeners;
            synchronized (listenerArray) {
                listeners = new ArrayList<NimLocationListener>(listenerArray);
            }
            for (NimLocationListener thisListener : listeners) {
                thisListener.onLocationError(ab_code);
            }
        }

        public void providerStateChanged(int newState) {
        }

        /**
         * Builds a new NimLocation tagged with PROVIDER_NAME: heading becomes bearing and
         * horizontal velocity becomes speed, both narrowed to float, and the time comes from the
         * GPS time.
         */
        private NimLocation convertLocationFormat(Location nbiLocation) {
            if (nbiLocation == null) {
                return null;
            }

            NimLocation location = null;

            // bit 4 of Location.getValid() marks a valid GPS fix
            boolean isValidGPSFix = (nbiLocation.getValid() & 4) != 0;
            location = new NimLocation(new android.location.Location(PROVIDER_NAME), isValidGPSFix);
            location.setAccuracy(nbiLocation
                    .getAccuracy());
            location.setAltitude(nbiLocation.getAltitude());
            location.setTime(nbiLocation.getGpsTime());
            location.setBearing((float) nbiLocation.getHeading());
            location.setSpeed((float) nbiLocation.getHorizontalVelocity());
            location.setLatitude(nbiLocation
                    .getLatitude());
            location.setLongitude(nbiLocation
                    .getLongitude());

            return location;
        }

        /**
         * Makes a single onLocationChanged call, so a slow listener cannot hold up the SDK
         * callback or the other listeners.
         */
        private class ReportThread extends Thread {

            NimLocationListener listener;
            android.location.Location location;

            public ReportThread(NimLocationListener listener, android.location.Location location) {
                this.listener = listener;
                this.location = location;
            }

            @Override
            public void run() {
                listener.onLocationChanged(location);
            }
        }
    }

    /**
     * Runs all SDK start and cancel calls on one thread, in the order their messages were posted.
     */
    class LocationKitThread extends HandlerThread {

        public LocationKitThread(String name) {
            super(name);
            // start must come before getLooper, which returns null for a thread that has not
            // started and otherwise waits until the looper is ready.
            start();
            // The Handler binds to this thread's own Looper.
            internalHandler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_START_ONE_SHOT:
                            getOneTimeFixInternal(msg.arg1);
                            break;
                        case MSG_START_TRACKING:
                            startTrackingInternal(msg.arg1);
                            break;
                        case MSG_CANCEL:
                            cancel();
                            break;
                        default:
                            break;
                    }
                }

            };
        }

        private void getOneTimeFixInternal(int mode) {
            try {
                // The mode name is only logged; an unknown mode logs an empty name and is still
                // passed to the SDK.
                String modeStr = "";
                switch (mode) {
                    case 0:
                        modeStr = "FAST";
                        break;
                    case 1:
                        modeStr = "NORMAL";
                        break;
                    case 2:
                        modeStr = "ACCURATE";
                        break;
                    default:
                        break;
                }
                Nimlog.i(this, "Launching NBI one fix request using mode " + modeStr);
                locProvider.getOneFix(locListener, mode);
            } catch (LocationException e) {
                e.printStackTrace();
                Nimlog.e(this, "Error getting one shot");
                locListener.onLocationError(2);
            }
        }

        private void startTrackingInternal(int mode) {
            try {
                Nimlog.i(this, "Launching NBI tracking request...");
                locProvider.startReceivingFixes(locListener);
            } catch (LocationException e) {
                e.printStackTrace();
                locListener.onLocationError(2);
            }
        }

        /**
         * A failed cancel is only printed, because the sender of MSG_CANCEL has already cleared
         * the listener state.
         */
        private void cancel() {
            try {
                locProvider.cancelGetLocation(locListener);
            } catch (LocationException e) {
                e.printStackTrace();
            }
        }

    }

}
