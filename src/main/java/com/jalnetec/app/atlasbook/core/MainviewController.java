/*
 * Drives the main screen: it obtains a GPS fix, reverse-geocodes it into an address, then runs a
 * chain of carousel content searches one after another and reports the results to a registered
 * observer. Control runs from registerObserver through pushDataToMainMenu and getGPS to
 * onLocationChanged, then revGeoCode and RevgeoCodeListener, then startSearchData and
 * updateCurrentStateData, which calls search on the state at searchStateIndex. updateNextStateData
 * and addResultData are the public entry points for advancing that chain and storing a result.
 * currentState records which phase is active, so cancelCurrentSearching knows whether to cancel
 * GPS, geocoding or a content search. A Timer requests a fresh fix every 20 minutes, and dataList
 * holds the address and per-state results.
 */
package com.jalnetec.app.atlasbook.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.jalnetec.ab.servermessage.ServerMessage;
import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.core.mainviewstate.EventSearchState;
import com.jalnetec.app.atlasbook.core.mainviewstate.GasSearchState;
import com.jalnetec.app.atlasbook.core.mainviewstate.MainViewState;
import com.jalnetec.app.atlasbook.core.mainviewstate.MovieSearchState;
import com.jalnetec.app.atlasbook.core.mainviewstate.TipsSearchState;
import com.jalnetec.app.atlasbook.core.mainviewstate.WeatherSearchState;
import com.jalnetec.app.atlasbook.core.sdk.RevGeocodeReply;
import com.jalnetec.app.atlasbook.core.sdk.ServerMessageReply;
import com.jalnetec.app.atlasbook.core.sdk.ServerMessageRequest;
import com.jalnetec.app.atlasbook.map.TileMapFeatureActivity;
import com.jalnetec.app.atlasbook.preference.AdvancedPreferenceScreen;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.GPSPositionData;
import com.jalnetec.nb.data.Place;
import com.jalnetec.pal.android.gps.IGpsObserver;
import com.jalnetec.util.Spatial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements IGpsObserver so the GPS engine reports fixes to onLocationChanged and failures to
 * onLocationError.
 */
public class MainviewController implements IGpsObserver {
    /**
     * Phase values for currentState; cancelCurrentSearching switches on them to pick what to stop.
     */
    private static final int STATE_MAINVIEW_IDLE = 0;
    private static final int STATE_GET_GPS = 1;
    private static final int STATE_ACCURATE_FIX = 2;
    private static final int STATE_GEO_CODE = 3;
    private static final int STATE_SEARCH_CONTENT = 4;
    /**
     * Index into stateList of the state whose search is current; a value equal to stateList.size()
     * means the chain has finished.
     */
    private volatile int searchStateIndex = 0;
    private ArrayList<MainViewState> stateList = new ArrayList<MainViewState>();

    /**
     * Keyed by "ADDRESS" for the geocoded String[] address, and by each state's code for that
     * state's result.
     */
    private HashMap<String, Object> dataList = new HashMap<String, Object>();
    private Timer updateGPSTimer = null;
    private volatile boolean hasCanceled = false;
    /**
     * When true, startSearchData restarts the chain at index 0; the refresh timer and a move
     * beyond DISTANCE_THRESHOLD set it.
     */
    private volatile boolean needSearchContentFromScatch = true;
    /**
     * Starts true so that the first pushDataToMainMenu builds stateList from the carousel
     * preference.
     */
    private volatile boolean isPreferenceChanged = true;
    private volatile int currentState = STATE_MAINVIEW_IDLE;
    private UiEngine engine;
    private UiEngine.UiCallBack observer;
    private UiEngine.UiCallBack positionListener;
    /**
     * Used as both the first delay and the repeat period of the refresh timer.
     */
    private static final long UPDATE_DATA_INTERVAL = 20 * 60 * 1000;// 20 minutes
    /**
     * A cached fix no older than this is reused by getGPS instead of asking for a new one.
     */
    private static final long GPS_EXPIRE_TIME = 5 * 60 * 1000; // 5 minutes
    /**
     * Compared with the Spatial.losDistance result between lastLocation and a new fix; a larger
     * distance forces the content chain to restart.
     */
    private static final double DISTANCE_THRESHOLD = 8046.72;
    private Location lastLocation;
    /**
     * Set by notifyGPSFix; while true, onLocationChanged does not reverse-geocode the fix.
     */
    private boolean isUncertain = false;
    private boolean gettingfirstGPS = true;
    private volatile boolean getGPSError = false;
    /**
     * Stays -1 until a reverse-geocode result sets it; showMapActivity passes it on as the map
     * zoom.
     */
    private int zoomLevel = -1;
    /**
     * Counts consecutive inaccurate fixes; onLocationChanged resets it once it accepts a fix.
     */
    private int gpsAttempts = 0;

    /**
     * One worker thread, so register and unregister tasks run in the order they were submitted.
     */
    private final static ExecutorService exec = Executors
            .newFixedThreadPool(1);

    MainviewController(UiEngine engine) {
        this.engine = engine;
    }

    /**
     * Starts the device monitor only when the roaming setting equals "0".
     */
    public void doStart(int cmd, UiEngine.UiCallBack cb) {
        Nimlog.i(this, "MainView Controller is starting...");
        if (PreferenceEngine.getInstance(engine.getAppContenxt())
                .getRoamingSetting().equals("0")) {
            engine.getDeviceMonitorEngine().start();
        }
    }

    /**
     * Only marks the state list as stale; the rebuild happens in the next pushDataToMainMenu.
     */
    public void carouselPreferenceChanged() {
        isPreferenceChanged = true;
    }

    /**
     * data[0] must be a Boolean. Controller state is reset first, then GPS, cache, monitor and
     * fileset resources are released, and exceptions from destroying the NB context are ignored so
     * that System.exit(0) is still reached.
     */
    public void doExitWholeApp(int cmd, Object[] data, UiEngine.UiCallBack callback) {
        Boolean isShutDownForMasterClear = (Boolean) data[0];
        exitMainViewController(isShutDownForMasterClear.booleanValue());
        engine.getGPSEngine().cancel(1006);
        engine.getGPSEngine().clearCachePosition();
        engine.getCacheManager().clearAllCache();
        engine.getDeviceMonitorEngine().stop();
        engine.getFilesetController().cleanFilesetDownloader();
        UiEngine.getInstance().notifyExit();
        try {
            UiEngine.getInstance().getConfigEngine().getNBContext().destroy();
        } catch (Exception e) {
        }
        System.exit(0);

    }

    /**
     * Saves the last known position and country code to preferences unless the shutdown is for a
     * master clear, then puts every field back to its starting value.
     */
    private void exitMainViewController(boolean isShutDownForMasterClear) {
        if (!isShutDownForMasterClear) {
            if (lastLocation != null) {
                String lon = Double.toString(lastLocation.getLongitude());
                String lat = Double.toString(lastLocation.getLatitude());
                PreferenceEngine.getInstance(engine.getAppContenxt())
                .savePositionPreference(lon, lat);
                PreferenceEngine
                .getInstance(engine.getAppContenxt())
                .savePositionCountryCode(
                        engine.getFeatureEngine()
                        .getLastKnownCountryCode());
            }
        }
        // Stops the executor before cancelling whichever phase is active and stopping the timer.
        exec.shutdownNow();
        cancelCurrentSearching(null);
        stopTimer();
        stateList.clear();
        searchStateIndex = 0;
        currentState = STATE_MAINVIEW_IDLE;
        isPreferenceChanged = true;
        dataList.clear();
        needSearchContentFromScatch = true;
        hasCanceled = false;
        lastLocation = null;
    }

    /**
     * Cancels whatever is running, then asks for a normal (not accuracy-retry) fix.
     */
    public void newSearch() {
        cancelCurrentSearching(null);
        requestNewGPS(false);
    }

    /**
     * Moves to the next state. Example: with 3 states and index 2, the index becomes 3, which is
     * not below the size, so finishCurrentUpdate sets the controller idle.
     */
    public void updateNextStateData(Location loc) {
        searchStateIndex++;
        if (searchStateIndex >= stateList.size()) {
            finishCurrentUpdate();
        } else {
            updateCurrentStateData(loc);
        }
    }

    public synchronized UiEngine.UiCallBack getObserver() {
        return observer;
    }

    /**
     * The assignment and the first data push run on the executor thread rather than the caller's
     * thread.
     */
    void registerObserver(final UiEngine.UiCallBack cb) {
        exec.execute(new Runnable() {
            @Override
            public void run() {
                observer = cb;
                pushDataToMainMenu();
            }
        });
    }

    /**
     * When roaming, all search state is reset and the observer gets only the command list
     * "ADDRESS" plus, if tips exist, a roaming tip. Otherwise the state list is rebuilt if
     * preferences changed and a copy of dataList is sent. Both paths then call getGPS.
     */
    private void pushDataToMainMenu() {
        if (Utilities.isRoaming()) {
            dataList.clear();
            stateList.clear();
            searchStateIndex = 0;
            currentState = STATE_MAINVIEW_IDLE;
            isPreferenceChanged = true;
            needSearchContentFromScatch = true;
            hasCanceled = false;
            HashMap<String, Object> map = new HashMap<String, Object>();
            ArrayList<String> cmdList = new ArrayList<String>();
            cmdList.add("ADDRESS");
            String[] tips = engine.getResourceEngine().getProductTips();
            if (tips != null) {
                // Reads index 5, so a non-null tips array needs at least six entries.
                map.put("ROAMING", tips[5]);
                cmdList.add("ROAMING");
            }
            synchronized (this) {
                if (observer != null) {
                    observer.onStatusChanged(4005,
                            UiEngine.UiCallBack.STATUS_GET_RESULT, new Object[] { map,
                                    cmdList });
                }
            }
            getGPS();
        } else {
            if (isPreferenceChanged) {
                reInitDataByPreference();
            }
            HashMap<String, Object> map;
            synchronized (this) {
                // The copy is taken under the lock, so the observer gets a snapshot that later
                // addResultData calls cannot change.
                map = new HashMap<String, Object>(dataList);
                if (observer != null) {
                    observer.onStatusChanged(4005,
                            UiEngine.UiCallBack.STATUS_GET_RESULT, new Object[] { map });
                }
            }
            getGPS();
        }

    }

    /**
     * Runs on the executor, so it takes effect after any registerObserver submitted before it.
     */
    void unregisterObserver() {
        exec.execute(new Runnable() {
            @Override
            public void run() {
                observer = null;
                positionListener = null;
                stopTimer();
                cancelCurrentSearching(null);
            }
        });
    }

    /**
     * Copies only latitude and longitude into a new Location. The location, zoom and feature
     * extras are added only when the GPS engine has a latest fix; zoomLevel is -1 if no geocode
     * has finished yet.
     */
    void showMapActivity(Activity context) {
        Intent i = new Intent();
        i.setClass(context, TileMapFeatureActivity.class);
        Location loc = engine.getGPSEngine().getLatestLocation();
        if (loc != null) {
            Location location = new Location("temp");
            location.setLatitude(loc.getLatitude());
            location.setLongitude(loc.getLongitude());
            i.putExtra("location_intent", location);
            i.putExtra("map_display_zoom_level", zoomLevel);
            i.putExtra("map_feature_type", Constant.Intents.map_feature_location);
        }
        context.startActivity(i);
    }

    /**
     * The refresh timer is started before a fix is used. Example: a fix taken 3 minutes ago is
     * passed straight to onLocationChanged, while one taken 6 minutes ago leads to
     * requestNewGPS(false).
     */
    private void getGPS() {
        Location loc = engine.getGPSEngine().getLatestLocation();
        startGetGPSTimer();
        if (loc != null
                && (System.currentTimeMillis() - engine.getGPSEngine()
                        .getLastestLocationTimeStamp()) <= GPS_EXPIRE_TIME) {
            onLocationChanged(loc);
        } else {
            requestNewGPS(false);
        }
    }

    /**
     * Restarts the refresh timer, then reports the fix. An inaccurate fix is retried with an
     * accurate request while gpsAttempts stays below 3: the first two inaccurate fixes (count 1,
     * 2) trigger retries, and the third (count 3) is accepted and resets the count to 0.
     */
    @Override
    public void onLocationChanged(Location loc) {
        currentState = STATE_MAINVIEW_IDLE;
        getGPSError = false;
        stopTimer();
        startGetGPSTimer();
        // Must be set before notifyGPSFix and isAccurate, which read tmpLocation rather than their
        // argument.
        tmpLocation = loc;
        notifyGPSFix();
        if (!isAccurate(loc) && (++gpsAttempts < 3)) {
            requestNewGPS(true);
        } else {
            currentState = STATE_GET_GPS;
            gpsAttempts = 0;
        }
        // Geocoding is skipped when notifyGPSFix marked the fix uncertain.
        if (!isUncertain) {
            revGeoCode(loc);
        }
    }

    /**
     * Error code 1 only sets the flags and logs. Any other code reports error 4104 to the position
     * listener and geocodes the pending fix, if one is held.
     */
    @Override
    public void onLocationError(int error) {
        currentState = STATE_MAINVIEW_IDLE;
        getGPSError = true;
        Nimlog.e(this, "Error is: " + error);
        if (error != 1) {
            if (positionListener != null) {
                positionListener.onStatusChanged(4104, 
                                                 UiEngine.UiCallBack.STATUS_ERROR, null);
            }
            if (tmpLocation != null) {
                revGeoCode(tmpLocation);
            }
        }
    }

    /**
     * currentState is set even when no request is made. The request runs only if the app context
     * is a BaseActivity and GPS is enabled in preferences; accurate retries use the "normalmap"
     * profile and normal requests use "localsearch".
     */
    private void requestNewGPS(final boolean accurate) {
        currentState = accurate ? STATE_ACCURATE_FIX : STATE_GET_GPS;
        Context ctx = UiEngine.getInstance().getAppContenxt();
        if (ctx instanceof BaseActivity) {
            ((BaseActivity) ctx).performAction(true, new Runnable() {
                public void run() {
                    if (PreferenceEngine.getInstance(
                            engine.getAppContenxt()).isGPSEnabled()) {
                        engine.getGPSEngine().getCurrentGPS(
                                1006,
                                accurate ? "normalmap"
                                        : "localsearch",
                                MainviewController.this);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds stateList from the carousel preference. Existing state objects whose code is still
     * wanted are kept first, in preference order, and new ones are appended, with searchStateIndex
     * set to the number kept so the chain resumes at the new ones. Example: old [weather, fuel]
     * and preference [fuel, movie] give [old fuel, new movie] with index 1.
     */
    private synchronized void reInitDataByPreference() {
        ArrayList<MainViewState> foundStateList = new ArrayList<MainViewState>();
        ArrayList<MainViewState> newStateList = new ArrayList<MainViewState>();
        ArrayList<MainViewState> totalStateList = new ArrayList<MainViewState>();
        String[] stateCode = PreferenceEngine.getInstance(
                engine.getAppContenxt()).getCarouselPreference(true);
        initStateList(totalStateList, stateCode);
        int searchIndex = 0;
        for (MainViewState tmpState : totalStateList) {
            boolean isFound = false;
            for (MainViewState preState : stateList) {
                if (preState.hasSameCode(tmpState)) {
                    isFound = true;
                    foundStateList.add(preState);
                    ++searchIndex;
                    break;
                }
            }
            if (!isFound) {
                newStateList.add(tmpState);
            }
        }
        stateList.clear();
        stateList.addAll(foundStateList);
        stateList.addAll(newStateList);
        searchStateIndex = searchIndex;

        // Keeps only the address and the results of states that survived; results of removed
        // states are dropped.
        HashMap<String, Object> tmpDataList = new HashMap<String, Object>();
        for (String data : dataList.keySet()) {
            if (data.equalsIgnoreCase("ADDRESS")) {
                tmpDataList.put(data, dataList.get(data));
                continue;
            }
            for (MainViewState mvState : foundStateList) {
                if (data.equals(mvState.getCode())) {
                    tmpDataList.put(data, dataList.get(data));
                    break;
                }
            }
        }
        dataList.clear();
        dataList.putAll(tmpDataList);
        isPreferenceChanged = false;
    }

    private void stopTimer() {
        stopGetGPSTimer();
    }

    /**
     * Cancelling prevents further timer runs, and nulling the field marks that no timer is active;
     * exceptions are only printed.
     */
    private void stopGetGPSTimer() {
        try {
            if (updateGPSTimer != null) {
                updateGPSTimer.cancel();
                updateGPSTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without an observer. It clears hasCanceled and restarts at index 0 only when a
     * restart is pending; otherwise it resumes at the current index.
     */
    private void startSearchData() {
        synchronized (this) {
            if (observer == null) {
                return;
            }
            hasCanceled = false;
            if (needSearchContentFromScatch) {
                searchStateIndex = 0;
                needSearchContentFromScatch = false;
            }
        }
        // Searches around lastLocation, which the geocode listener sets before it calls this.
        updateCurrentStateData(lastLocation);
    }

    /**
     * The guard lets a cancel go ahead when nothing was cancelled yet, or when a GPS, accurate-fix
     * or geocode phase is active. It returns true only when a content search at a valid index was
     * handed the callback; every path leaves currentState idle.
     */
    private boolean cancelCurrentSearching(final UiEngine.UiCallBack callback) {
        synchronized (this) {
            if (!hasCanceled || STATE_GET_GPS == currentState
                    || STATE_GEO_CODE == currentState
                    || STATE_ACCURATE_FIX == currentState) {
                hasCanceled = true;
            } else {
                currentState = STATE_MAINVIEW_IDLE;
                Nimlog.i(this, "hasCanceled before, no need to cancel once more");
                return false;
            }
        }
        switch (currentState) {
        case STATE_GET_GPS:
            Nimlog.i(this, "Canceling GPS...");
            engine.getGPSEngine().cancel(1006);
            break;
        // No break here, so an accurate-fix phase cancels both the GPS request and the reverse
        // geocode.
        case STATE_ACCURATE_FIX:
            Nimlog.i(this, "Canceling GPS and geocode...");
            engine.getGPSEngine().cancel(1006);
        case STATE_GEO_CODE:
            engine.handleUiCmd(Constant.SearchCmd.SEARCH_REVGEOCODE_CANCEL, null, null);
            break;
        case STATE_SEARCH_CONTENT:
            Nimlog.i(this, "searchStateIndex:" + searchStateIndex
                    + ",stateList.size()" + stateList.size());
            if (searchStateIndex < stateList.size()) {
                stateList.get(searchStateIndex)
                        .cancelCurrentSeaching(callback);
                Nimlog.i(this, "Index:" + searchStateIndex + "is cancelling...");
                currentState = STATE_MAINVIEW_IDLE;
                return true;
            }
            break;
        default:
            break;
        }
        currentState = STATE_MAINVIEW_IDLE;
        return false;
    }

    /**
     * data[0] is the state code; only the first state with that code opens its list, and an
     * unknown code does nothing.
     */
    void showDetail(int cmd, Object[] data, UiEngine.UiCallBack callBack) {
        String code = (String) data[0];

        for (MainViewState state : stateList) {
            if (code.equals(state.getCode())) {
                state.openSearchList(callBack, UiEngine.getInstance()
                        .getFeatureEngine().getLastKnownLocation());
                break;
            }
        }
    }

    /**
     * Synchronized so it cannot interleave with the snapshot copy in pushDataToMainMenu.
     */
    public synchronized void addResultData(String code, Object data) {
        dataList.put(code, data);
    }

    /**
     * Skipped entirely once hasCanceled is set; an index past the end just makes the controller
     * idle.
     */
    private void updateCurrentStateData(Location location) {
        if (!hasCanceled) {
            if (searchStateIndex >= stateList.size()) {
                currentState = STATE_MAINVIEW_IDLE;
            } else {
                currentState = STATE_SEARCH_CONTENT;
                MainViewState state = stateList.get(searchStateIndex);
                state.search(location);
            }
        }
    }

    /**
     * Each run marks a full restart and requests a normal fix, first after 20 minutes and then
     * every 20 minutes.
     */
    private void startGetGPSTimer() {
        updateGPSTimer = new Timer();
        updateGPSTimer.schedule(new TimerTask() {
            public void run() {
                needSearchContentFromScatch = true;
                requestNewGPS(false);
            }
        }, UPDATE_DATA_INTERVAL, UPDATE_DATA_INTERVAL);
    }

    /**
     * Matches by lower-cased substring, tested in the order weather, fuel, movie, tips, so the
     * first match wins; for example a code containing both "weather" and "fuel" becomes a
     * WeatherSearchState. Any code matching none becomes an EventSearchState.
     */
    private void initStateList(ArrayList<MainViewState> statesList,
            String[] stateCodes) {
        statesList.clear();
        for (String stateCode : stateCodes) {
            if (stateCode.toLowerCase().indexOf("weather") != -1) {// Weather
                statesList.add(new WeatherSearchState(this, stateCode));
            } else if (stateCode.toLowerCase().indexOf("fuel") != -1) {// Gas
                statesList.add(new GasSearchState(this, stateCode));
            } else if (stateCode.toLowerCase().indexOf("movie") != -1) {// Movie
                statesList.add(new MovieSearchState(this, stateCode));
            } else if (stateCode.toLowerCase().indexOf("tips") != -1) {// Tips
                statesList.add(new TipsSearchState(this, stateCode));
            } else {// Events
                statesList.add(new EventSearchState(this, stateCode));
            }
        }
    }

    public void doCancel(int cmd, UiEngine.UiCallBack callback) {
        cancelCurrentSearching(callback);
    }

    /**
     * Marks the controller idle when the chain passes its last state.
     */
    private synchronized void finishCurrentUpdate() {
        currentState = STATE_MAINVIEW_IDLE;
    }

    /**
     * Sends the address array wrapped as the only element of the result array.
     */
    private synchronized void callBackUIForDataChange(int cmd, int status,
            final String[] address) {
        if (observer != null) {
            observer.onStatusChanged(cmd, status, new Object[] { address });
        }
    }

    /**
     * Sends command 5003 with a request whose timestamp is 0. Status 4 shows dialog 10; status 3
     * or 5 replaces it with dialog 12; status 6 dismisses it and, if the reply has a type-1
     * message, shows that message in dialog 11. Dialog calls are posted to the UI thread.
     */
    public void startEularequest(final AdvancedPreferenceScreen activity) {
        ServerMessageRequest request = new ServerMessageRequest();
        request.setTimeStampe(0L);
        engine.handleUiCmd(5003,
                new Object[] { request }, new UiEngine.UiCallBack() {
                    public void onStatusChanged(int cmd, int status,
                            Object[] result) {
                        switch (status) {
                        case 4:
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    activity
                                            .showDialog(10);
                                }
                            });
                            break;

                        case 3:
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    activity
                                            .dismissDialog(10);
                                    activity
                                            .showDialog(12);
                                }
                            });
                            break;

                        case 5:
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    activity
                                            .dismissDialog(10);
                                    activity
                                            .showDialog(12);
                                }

                            });
                            break;

                        case 6:
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    activity
                                            .dismissDialog(10);
                                }
                            });
                            // For status 6 the reply is expected in result[1].
                            ServerMessageReply serverMsg = (ServerMessageReply) result[1];
                            int msgCount = serverMsg.getResult().size();
                            boolean isCode1Msg = serverMsg.getResult()
                                    .hasMessageOfType(1);
                            if (isCode1Msg) {
                                // Only the first type-1 message is shown. Its non-null text pieces
                                // are joined, each followed by "<br>": pieces "A", null, "B" give
                                // "A<br>B<br>".
                                for (int i = 0; i < msgCount; i++) {
                                    if (serverMsg.getResult().getMessage(i)
                                            .getType() == 1) {

                                        ServerMessage msg = serverMsg
                                                .getResult().getMessage(i);
                                        StringBuilder strMessage = new StringBuilder(
                                                "");
                                        for (int j = 0; j < msg.getFormattedTextBlock()
                                                .getFormattedTextCount(); j++) {
                                            if (msg.getFormattedTextBlock()
                                                    .getFormattedText(j)
                                                    .getText() != null) {
                                                strMessage
                                                        .append(msg
                                                                .getFormattedTextBlock()
                                                                .getFormattedText(
                                                                        j)
                                                                .getText());
                                                strMessage
                                                        .append("<br>");
                                            }
                                        }
                                        // The title and message are stored on the activity before
                                        // dialog 11 is posted, so they are ready when the dialog
                                        // is built.
                                        activity.dialogTitle = msg.getTitle();
                                        activity.dialogMessage = strMessage
                                                .toString();
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                activity
                                                        .showDialog(11);
                                            }
                                        });
                                        break;
                                    }

                                }
                            }
                            break;

                        default:
                            Nimlog.e(this, "Not handled status " + status);
                        }
                    }

                });
    }

    /**
     * Always true before any fix has been geocoded; after that, true only if the new fix is
     * farther than DISTANCE_THRESHOLD from lastLocation.
     */
    private boolean needSearchContent(Location loc) {
        if (lastLocation == null) {
            return true;
        }
        double distance = Spatial.losDistance(lastLocation.getLatitude(),
                lastLocation.getLongitude(), loc.getLatitude(), loc
                        .getLongitude(), null);
        return (distance > DISTANCE_THRESHOLD);
    }

    /**
     * An accurate-fix phase is kept so the listener can tell that a better fix is still pending;
     * any other phase becomes geocoding.
     */
    private void revGeoCode(Location location) {
        synchronized (this) {
            currentState = (currentState == STATE_ACCURATE_FIX ? currentState
                    : STATE_GEO_CODE);
        }
        UiEngine
                .getInstance()
                .handleUiCmd(
                        Constant.SearchCmd.SEARCH_REVGEOCODE,
                        new Object[] { location.getLatitude(),
                                location.getLongitude() },
                        new RevgeoCodeListener(location));
    }

    /**
     * Keeps the device fix that was geocoded, because its accuracy chooses the address detail and
     * it becomes lastLocation.
     */
    private class RevgeoCodeListener implements UiEngine.UiCallBack {

        private Location mLoc;

        public RevgeoCodeListener(Location location) {
            this.mLoc = location;
        }

        public void onStatusChanged(int cmd, int status, Object[] result) {
            switch (status) {
            case STATUS_GET_RESULT:
                // Clearing the pending fix stops onLocationError from geocoding it again.
                tmpLocation = null;
                RevGeocodeReply reply = (RevGeocodeReply) result[1];
                final com.jalnetec.nb.data.Location loc = reply.getLocation();
                if (positionListener != null) {
                    positionListener.onStatusChanged(
                            4007,
                            STATUS_GET_RESULT, new Object[] { loc });
                }

                zoomLevel = Utilities.getPlaceScaleForTileMap(new Place("", loc));
                String[] addressList = null;
                // Accuracy picks the address form: above 1000 is uncertain, above 250 is low and
                // anything else is high. Example: 600 gives the low form and exactly 250 gives the
                // high form.
                int cellAccuracyThreshold = 1000;
                int midAccuracyThreshold = 250;
                if (mLoc.getAccuracy() > cellAccuracyThreshold) {
                    addressList = Utilities
                            .getMainViewAddressOfUncertainGPS(loc);
                } else if (mLoc.getAccuracy() > midAccuracyThreshold) {
                    addressList = Utilities.getMainViewAddressOfLowAccurate(loc);
                } else {
                    addressList = Utilities.getMainViewAddressOfHighAccurate(loc);
                }

                if (addressList != null) {
                    Nimlog.i(MainviewController.this, "RevGeoCode Result:"
                            + Arrays.toString(addressList));
                }

                currentState = currentState == STATE_ACCURATE_FIX ? currentState
                        : STATE_MAINVIEW_IDLE;
                synchronized (MainviewController.this) {
                    addResultData("ADDRESS", addressList);
                    // Checked before lastLocation is replaced below, so the distance is measured
                    // from the previous geocoded fix.
                    if (needSearchContent(mLoc)) {
                        needSearchContentFromScatch = true;
                    }
                    Nimlog.i(MainviewController.this,
                            "Need search from needSearchContentFromScatch:"
                                    + needSearchContentFromScatch);
                }

                callBackUIForDataChange(
                        4007,
                        STATUS_GET_RESULT, addressList);
                UiEngine.getInstance().getFeatureEngine().setLastKnownLocation(
                        loc);

                lastLocation = new Location(mLoc);

                // While an accurate retry is pending, no content search starts here; only
                // hasCanceled is cleared, and the search waits for the geocode of the better fix.
                if (currentState != STATE_ACCURATE_FIX) {
                    if (needSearchContentFromScatch) {
                        Nimlog
                                .i(MainviewController.this,
                                        "RevGeoCode for high accuracy fix success, cancel current searching");
                        // When a restart is needed and nothing was cancelled, any running content
                        // search is cancelled first. Its callback starts the new search once the
                        // state reports STATUS_CANCELED.
                        if (!hasCanceled) {
                            currentState = STATE_SEARCH_CONTENT;
                            Nimlog
                                    .i(MainviewController.this,
                                            "cancel ongoing carousel searching");
                            boolean isCarouselCanceled = cancelCurrentSearching(new UiEngine.UiCallBack() {
                                public void onStatusChanged(int cmd,
                                        int status, Object[] result) {
                                    switch (status) {
                                    case STATUS_CANCELED:
                                        Nimlog
                                                .i(MainviewController.this,
                                                        "cancel success, go on with new search");
                                        startSearchData();
                                        break;

                                    default:
                                        Nimlog
                                                .i(MainviewController.this,
                                                        "cancel carousel search call back, status:"
                                                                + status
                                                                + ",cmd:" + cmd);
                                        break;
                                    }
                                }
                            });
                            // A true result means a state is handling the cancel, so the switch is
                            // left and the callback restarts the search.
                            if (isCarouselCanceled) {
                                break;
                            }
                        }
                    }
                    // Reached with hasCanceled set either by the cancel call above or by an
                    // earlier cancel; the search starts at once. If no restart was needed and
                    // nothing was cancelled, the running chain is left alone.
                    if (hasCanceled) {
                        startSearchData();
                    }
                    gettingfirstGPS = false;
                } else {
                    hasCanceled = false;
                }
                break;
            // On error or timeout, the listener is told of the failure and the observer is re-sent
            // the last stored address, if there is one.
            case STATUS_ERROR:
            case STATUS_TIME_OUT:
                currentState = STATE_MAINVIEW_IDLE;
                gettingfirstGPS = false;
                tmpLocation = null;
                if (positionListener != null) {
                    positionListener.onStatusChanged(
                            4007, STATUS_ERROR, null);
                }
                if (dataList != null
                        && dataList.get("ADDRESS") != null) {
                    addressList = (String[]) dataList
                            .get("ADDRESS");
                    callBackUIForDataChange(
                            4007, STATUS_GET_RESULT,
                            addressList);
                }
            }
        }

    };

    /**
     * Sends command 5004 with no data or callback.
     */
    public void cancelOTArequest() {
        engine.handleUiCmd(5004, null, null);

    }

    /**
     * Replaces the position listener before a new search, so it receives the fix and geocode
     * results of that search.
     */
    public void updateLocation(int cmd, Object[] obj, UiEngine.UiCallBack callback) {
        Nimlog.i(this, "positionListener change: " + positionListener + " to " + callback);
        positionListener = callback;
        newSearch();
    }
    
    /**
     * The latest fix not yet geocoded successfully; the geocode listener clears it on success or
     * failure.
     */
    private Location tmpLocation;
    /**
     * Tests tmpLocation, not the argument, against the GPS engine's "whereamimap" accuracy limit,
     * so tmpLocation must not be null.
     */
    private boolean isAccurate(Location loc) {
        return (tmpLocation.getAccuracy() <= UiEngine.getInstance().getGPSEngine()
                                              .getAccuracy("whereamimap")) ? true : false;
    }
    
    /**
     * Without a position listener nothing is sent and isUncertain keeps its old value. An
     * inaccurate fix is sent converted to GPSPositionData with isUncertain set, and an accurate
     * fix is sent as the raw Location with it cleared.
     */
    private void notifyGPSFix() {
        Nimlog.i(this, "positionListener: " + positionListener);
        if (positionListener != null) {
        	if (!isAccurate(tmpLocation)) {
                GPSPositionData gps = Utilities.converToPosition(tmpLocation);
                isUncertain = true;
                positionListener.onStatusChanged(4104, 
                                                 UiEngine.UiCallBack.STATUS_GET_RESULT, new Object[] { gps });
			} else {
			    isUncertain = false;
			    positionListener.onStatusChanged(4104, 
			    						UiEngine.UiCallBack.STATUS_GET_RESULT, 
			    										new Object[] { tmpLocation });
			}
        }
    }

}
