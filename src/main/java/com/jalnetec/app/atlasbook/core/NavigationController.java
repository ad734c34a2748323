/*
 * Drives turn-by-turn navigation for the UI through two cooperating layers: short-lived stepped
 * threads and a NavigationWorker that wraps the library NavController. StartTrackNavigationThread
 * gets a GPS fix when the origin or destination is "my location", issues the route request through
 * the worker, and then waits on its own monitor. GPS observers and the worker's route callbacks
 * wake it through resume, after setting returnedGps or returnedRoute. The begin thread's current
 * step is shared state: the GPS observers, play, onStateChange and onRouteProcessed all read it to
 * decide what a fix or reply means. stopAndClear must run between navigations so that flags, the
 * cached fix and the worker start fresh.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Context;
import android.location.Location;
import android.media.ToneGenerator;

import com.jalnetec.app.atlasbook.AppBuildConfig;
import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.commonui.BaseCallback;
import com.jalnetec.app.atlasbook.core.UiEngine.UiCallBack;
import com.jalnetec.app.atlasbook.core.sdk.NavigationReply;
import com.jalnetec.app.atlasbook.core.sdk.NavigationRequest;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.ProgressReply;
import com.jalnetec.app.atlasbook.feature.FeatureCallBack;
import com.jalnetec.app.atlasbook.feature.FeatureCommandFactory;
import com.jalnetec.app.atlasbook.navigation.NavStateObserver;
import com.jalnetec.app.atlasbook.navigation.NavigationDataLoader;
import com.jalnetec.app.atlasbook.navigation.NavigationMainActivity;
import com.jalnetec.app.atlasbook.navigation.RouteOptionActivity;
import com.jalnetec.app.atlasbook.navigation.TripUtils;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.data.IConfigData;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.navigation.AnnouncementListener;
import com.jalnetec.nb.navigation.DetourParameters;
import com.jalnetec.nb.navigation.GPSHistory;
import com.jalnetec.nb.navigation.GuidanceInformation;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.NavAudio;
import com.jalnetec.nb.navigation.NavController;
import com.jalnetec.nb.navigation.NavListener;
import com.jalnetec.nb.navigation.NavigationState;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.nb.navigation.RouteConfiguration;
import com.jalnetec.nb.navigation.RouteListener;
import com.jalnetec.nb.navigation.RouteOptions;
import com.jalnetec.nb.navigation.RoutePOIConfiguration;
import com.jalnetec.nb.navigation.RouteParameters;
import com.jalnetec.pal.android.audio.MediaPlayerImpl;
import com.jalnetec.pal.android.gps.IGpsObserver;
import com.jalnetec.pal.android.gps.NimLocation;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.Spatial;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Controls the navigation requests (route, tracking, detour, announcements)
 * and the background threads that run them.
 *
 */
public class NavigationController {
    /**
     * Passed as the tolerance to Spatial.compareLatLon when run compares the request's origin and
     * destination; a match sets isDestOrigTooClose.
     */
    private static final double DIST_THRESHOLD = 0.0005;
    /**
     * Reset to false at the start of each route phase in run and read through
     * isDestOrigTooClose(); it keeps its last value until the next run reaches that point.
     */
    private boolean isDestOrigTooClose = false;
    /**
     * When false, the next GPS error with code 1 is not passed to the UI as STATUS_CANCELED, and
     * the flag is set back to true, so only one cancel is swallowed. run clears it just before
     * stopGPSListening on a static request, so the cancel that the stop itself causes stays
     * silent.
     */
    private boolean notifyGPSCancel = true;
    private final Context context;
    private final UiEngine engine;
    /**
     * Created lazily by getNavigationWorker and destroyed and nulled by clearNavigationWorker, so
     * each navigation after stopAndClear gets a new worker with a new processing state.
     */
    private NavigationWorker mWorker = null;
    /**
     * Sent as the GET_RESULT payload by run once the route phase ends; stopAndClear resets it to
     * null.
     */
    private NavigationReply mNavReply;
    /**
     * Lets the first automatic turn announcement after a stopAndClear play without raising
     * TRIP_TURN_ANNOUCEMENT_PLAYED; play sets it to false on that first one.
     */
    private boolean isFirstAnnouce = true;
    /**
     * Set by onRouteProcessed when the begin thread is in STEP_TRANSITION; the tracking GPS
     * observer consumes it in that step, clears it, and only then moves on to tracking.
     */
    private boolean processed = false;
    /**
     * True while a navigation started from the summary or show-direction screen is still before
     * tracking. While it is true, play stays silent up to STEP_GET_GPS and onRequestCancelled
     * skips its teardown.
     */
    private boolean fromPreview = false;
    /**
     * Set by the GPS observers before they call resume, and checked under the thread's monitor
     * before block, so a fix that arrives before the thread waits still lets run continue.
     */
    boolean returnedGps = false;
    /**
     * Set by the route callbacks before they wake the begin thread, so a reply that comes before
     * the thread waits is not lost.
     */
    boolean returnedRoute = false;

    /**
     * The step of this thread is the mode that the observers and worker callbacks switch on. It is
     * replaced on each beginNavigation and nulled by stopAndClear.
     */
    private SteppedThread mBeginNavigation;
    /**
     * Holds the latest tracking thread. Its run only registers the tracking GPS observer and sets
     * a step, and that observer keeps reading the step after the thread has ended.
     */
    private SteppedThread mStartTracking;
    private BackgroundOperationListener mListener;
    /**
     * Returned as the same reference by readTrafficIncidentsCache and reset to null by
     * stopAndClear.
     */
    private ArrayList<TrafficIncidentPlace> mIncidents;

    //cache the last know fix for navigation request
    private Location mNavRequestLastKnownFix;

    /**
     * The engine supplies the GPS engine, the NB context and map command dispatch. The context is
     * used to write audio files and to read preferences.
     */
    NavigationController(UiEngine engine, Context context) {
        this.engine = engine;
        this.context = context;
    }

    /**
     * Sets the background operation interface.
     * @param listener the listener
     */
    public void setBackgroundOperationListener(BackgroundOperationListener listener) {
        // A null argument is ignored, so a listener set earlier stays in place.
        if (listener != null) {
            mListener = listener;
        }
    }

    /**
     * Handles exit.
     * @param context context to create dialog
     * @param exitTo indicate the type of exit
     * @return true if an exit confirmation dialog is shown.
     */
    public boolean handleExit(Context context, byte exitTo){
        // Two outcomes: while guidance is active, showExitDialog is called and true is returned;
        // when navigation has started but is not in that range, the task is finished and false is
        // returned. With no listener, isNeedStopNavigation is false, so nothing happens and false
        // is returned.
        boolean result = false;
        if (isNeedStopNavigation() && isNeedConfirmStop()) {
            mListener.showExitDialog(exitTo);
            result = true;
        } else if (isNeedStopNavigation()) {
            mListener.finishRunning();
            result = false;
        }
        return result;
    }

    /**
     * Identifies if navigation task needs to be stopped when navigation task exits.
     * @return true if navigation task needs to be stopped.
     *
     */
    public boolean isNeedStopNavigation() {
        boolean result = false;
        if (mListener == null) {
            Nimlog.i("TRIP STATUS", "Listener is null!!");
        } else {
            Nimlog.i("TRIP STATUS", "isFromApp2App="+NavigationMainActivity.isFromApp2App()+" trip status="+NavStateObserver.getNavigationStatus());
            // A navigation launched from another app never needs stopping here; otherwise the
            // answer is whether the observer reports that navigation has started.
            result = NavigationMainActivity.isFromApp2App()? false : NavStateObserver.hasNavigationStarted();
        }
        return result;
    }

    private boolean isNeedConfirmStop() {
        int status = NavStateObserver.getNavigationStatus();
        // The bounds are exclusive, so both TRIP_STATIC_NAV and TRIP_NAV_ARRIVED themselves need
        // no confirmation; only states strictly between them show the dialog.
        return status < NavStateObserver.TRIP_NAV_ARRIVED && status > NavStateObserver.TRIP_STATIC_NAV;
    }

    /**
     * data[0] must be a NavigationRequest. The previous begin thread is flagged and woken so it
     * returns at its next stopFlag check, and then a new thread takes over mBeginNavigation.
     */
    void beginNavigation(int cmd, Object[] data, UiCallBack callback) {
        NavigationRequest req = (NavigationRequest) data[0];
        if (mBeginNavigation != null) {
            mBeginNavigation.stopThread();
        }
        mBeginNavigation = new StartTrackNavigationThread(req, cmd, callback);
        mBeginNavigation.start();
    }

    /**
     * Does nothing when there is no begin thread or it is at STEP_FINISHED. cancleRequest cancels
     * the work of the current step; outside STEP_TRACKING, the tracking listener 1007 is cancelled
     * as well, because the uncertain-GPS path may already have started it.
     */
    void cancelBeginNav(int cmd, Object[] data, UiCallBack callback) {

        if (mBeginNavigation != null) {
            if (!mBeginNavigation.isFinished()) {
                mBeginNavigation.cancleRequest();
                if (mBeginNavigation.getCurrentStep() != SteppedThread.STEP_TRACKING) {
                    engine.getGPSEngine().cancel(1007);
                    Nimlog.i(this, "GPS listening canceled.");
                }
            }
        }
    }

    /**
     * Moving the begin thread to STEP_TRACKING first makes the GPS observers pass fixes to
     * feedNewGPSFix. A new StartTracking thread then registers the tracking listener; if one is
     * already receiving, the old observer stays.
     */
    void startTracking(int cmd, Object[] data, UiCallBack callback) {
        if (mBeginNavigation != null) {
            mBeginNavigation.setCurrentStep(SteppedThread.STEP_TRACKING);
        }
        if(mStartTracking != null){
            mStartTracking.stopThread();
        }
        mStartTracking = new StartTracking(null, cmd, callback);
        mStartTracking.start();
    }

    /**
     * If the cached fix is uncertain, the begin thread moves to STEP_GET_CERTAIN_GPS and the UI
     * gets that fix followed by COMPLETE at once; the tracking observer then waits for an accurate
     * fix. Otherwise the thread goes straight to tracking. The same check chooses the step of the
     * new StartTracking thread.
     */
    void startTrackingAccuracyCheck(int cmd, Object[] data, UiCallBack callback) {
        if (mBeginNavigation != null) {
            mBeginNavigation.setCurrentStep(isUnCertainGPS() ? SteppedThread.STEP_GET_CERTAIN_GPS : SteppedThread.STEP_TRACKING);
            if (isUnCertainGPS()) {
                callback.onStatusChanged(cmd, UiCallBack.STATUS_GET_RESULT, new Object[] {
                        0,
                        new NavigationReply((NimLocation) mNavRequestLastKnownFix)});
                callback.onStatusChanged(cmd, UiCallBack.STATUS_COMPLETE, null);
            }
        }
        if (mStartTracking != null) {
            mStartTracking.stopThread();
        }
        mStartTracking = new StartTracking(null, cmd, callback, isUnCertainGPS());
        mStartTracking.start();
    }

    /**
     * data[0] must be a NavigationRequest and the callback a BaseCallback; the worker's
     * startRecalculate does nothing until a route exists, because it needs a controller and route
     * parameters.
     */
    void triggerRecalculate(int cmd, Object[] data, UiCallBack callback) {
        NavigationRequest req = (NavigationRequest) data[0];
        BaseCallback listener = (BaseCallback) callback;
        getNavigationWorker().startRecalculate(req, listener);
    }

    /**
     * Sets the retry status to REQUESTING_ROUTE before the request, so later fixes in the tracking
     * observer fall into the branch that ignores them and only this fix starts the retry. A null
     * location does nothing.
     */
    private void triggerRetryRecalculate(Location l, UiCallBack callback) {
        if (l != null) {
            NavStateObserver.setNavRetryStatus(NavStateObserver.TRIP_RECALC_RETRY_REQUESTING_ROUTE);
            NavigationRequest req = new NavigationRequest(l.getLatitude(), l.getLongitude(), 6);
            BaseCallback listener = (BaseCallback) callback;
            getNavigationWorker().startRecalculate(req, listener);
        }
    }

    /**
     * Cancels the tracking listener 1007 only while it is receiving; the one-shot listener 1002 is
     * left alone.
     */
    void stopGPSListening() {

        if (engine.getGPSEngine().isRecieving(1007)) {
            engine.getGPSEngine().cancel(1007);
        }
    }

  /**
   * Threads are stopped first so that any thread blocked in block wakes and leaves. Then every
   * flag goes back to its start value, the cached fix is dropped, and the worker is destroyed,
   * which cancels its request, destroys the trip and sends COMPLETE to its listener.
   */
  void stopAndClear(int cmd, Object[] data, UiCallBack callback) {
      Nimlog.i(this, "stop and clear");
      if(mBeginNavigation != null) {
          mBeginNavigation.stopThread();
          mBeginNavigation = null;
      }
      if(mStartTracking != null) {
          mStartTracking.stopThread();
          mStartTracking = null;
      }
      mNavReply = null;
      mBeginNavigation = null;
      mStartTracking = null;
      mIncidents = null;
      isFirstAnnouce = true;
      processed = false;
      fromPreview = false;
      mNavRequestLastKnownFix = null;
      NavigationDataLoader.setOutStateKey(-1);
      clearNavigationWorker();
      Nimlog.i(this, "stop and clear over");
  }

  /**
   * Any exception, including a wrong type in data or callback, is printed and swallowed, so the
   * caller gets no failure signal.
   */
  void resumeNavigation(int cmd, Object[] data, UiCallBack callback) {
      try {
          NavigationRequest req = (NavigationRequest) data[0];
          BaseCallback listener = (BaseCallback) callback;
          getNavigationWorker().resumeNavigation(req, listener);
      } catch (Exception e) {
          e.printStackTrace();
      }
  }

  /**
   * Returns the field itself, which is null after stopAndClear.
   */
  public ArrayList<TrafficIncidentPlace> readTrafficIncidentsCache() {
      return mIncidents;
  }


  /**
   * The request's detour parameters reach the worker; exceptions are printed and swallowed, and
   * the worker does nothing without a controller, route parameters and a current trip.
   */
  void doDetour(int cmd, Object[] data, UiCallBack callback) {
      NavigationRequest req = (NavigationRequest) data[0];
      try {
          BaseCallback listener = (BaseCallback) callback;
          getNavigationWorker().doDetour(req, listener);
      } catch (Exception e) {
          e.printStackTrace();
      }
  }

  /**
   * Removes detour avoids from the stored route parameters, so the next recalculation or route
   * built from them has no detour.
   */
  void clearDetourParams(int cmd, Object[] data, UiCallBack callback) {
      Nimlog.i(this,"clearDetourParams");
      getNavigationWorker().clearDetourParams();
  }

  /**
   * The worker makes the request's detour trip current and, if a position was fed before, updates
   * navigation on it at once.
   */
  void startDetour(int cmd, Object[] data, UiCallBack callback) {
      NavigationRequest req = (NavigationRequest) data[0];
      getNavigationWorker().startDetour(req);
  }

  /**
   * A second element in data is an ITrip to announce against; with one element the controller's
   * current trip is used. The index comes from the request.
   */
  void playAnnounce(int cmd, Object[] data, UiCallBack callback) {
      NavigationRequest req = (NavigationRequest)data[0];
      if (data.length == 2) {
          getNavigationWorker().announcePrompt(req.getAnnounceIndex(),(ITrip) data[1]);
      } else {
          getNavigationWorker().announcePrompt(req.getAnnounceIndex());
      }
  }
  /**
   * The worker parses the string as an integer and applies it only while audio is playing.
   */
  void changePlayingVolume(String volume){
      getNavigationWorker().changePlayingVolumn(volume);
  }

   public void handleAccurateGPSRecieved() {
        // Wakes the begin thread blocked after requestTrackingGPS, in STEP_GET_CERTAIN_GPS or
        // STEP_TRANSITION. In any other step it does nothing.
        if(mBeginNavigation != null && (mBeginNavigation.mCurrentStep == SteppedThread.STEP_GET_CERTAIN_GPS
                || mBeginNavigation.mCurrentStep == SteppedThread.STEP_TRANSITION)) {
            resume(mBeginNavigation);
            // After this, later fixes go to the tracking branch and a second call does nothing,
            // because the step check no longer matches.
            mBeginNavigation.mCurrentStep =  SteppedThread.STEP_TRACKING;
        }
    }

    /**
     * A cached fix counts as uncertain when its reported accuracy is above the GPS engine's
     * accuracy for "initialnav", or when it is a NimLocation that is not navigable. For example,
     * an accuracy of 120 against a limit of 50 is uncertain. With no cached fix the result is
     * false.
     */
    private boolean isUnCertainGPS() {
        boolean uncertain = false;
        if(mNavRequestLastKnownFix != null) {
            Nimlog.i(this,"isUnCertainGPS accuracy: " + mNavRequestLastKnownFix.getAccuracy() + " "  + engine.getGPSEngine().getAccuracy("initialnav"));
            Nimlog.i(this,"isUnCertainGPS altitude: " + mNavRequestLastKnownFix.getAltitude());
            Nimlog.i(this,"isUnCertainGPS instanceof Nimlocation " + ((mNavRequestLastKnownFix instanceof NimLocation) ? "true" : "false"));
            Nimlog.i(this,"isUnCertainGPS isNavigable: " + (((NimLocation)mNavRequestLastKnownFix).isNavigable() ? "true" : "false"));
            uncertain = mNavRequestLastKnownFix.getAccuracy() > engine.getGPSEngine().getAccuracy("initialnav")||
            (mNavRequestLastKnownFix instanceof NimLocation && !((NimLocation)mNavRequestLastKnownFix).isNavigable());
        }
        return uncertain;
    }

    /**
     * The map cancel goes through the engine's command path; the thread is woken afterwards so it
     * can see its stop flag.
     */
    private void cancelMapRequest(UiCallBack callback, SteppedThread t) {
        engine.handleUiCmd(Constant.MapCmd.MAP_CANCEL_CMD, null, callback);
        Nimlog.i(this, "cancel map req");
        resume(t);
    }

    /**
     * Feeds the fix used for the route request into the new trip straight after the initial route
     * completes. A conversion or feed NBException is printed; with no cached fix nothing is fed.
     */
    private void useLastKnownFixToUpdateNav(UiCallBack callback) {
        if(mNavRequestLastKnownFix != null){
            try {
                NavigationRequest req = new NavigationRequest(Utilities.converToPosition(mNavRequestLastKnownFix));
                Nimlog.i("NavWorker", "use last known fix " + mNavRequestLastKnownFix.getLatitude() + " , " + mNavRequestLastKnownFix.getLongitude());
                BaseCallback listener = (BaseCallback) callback;
                getNavigationWorker().feedNewGPSFix(req, listener);
            } catch (NBException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels the tracking listener, reports STATUS_CANCELED with command 0, and wakes the given
     * thread.
     */
    public void stopTracking(UiCallBack callback, SteppedThread t){
        engine.getGPSEngine().cancel(1007);
        callback.onStatusChanged(0, UiCallBack.STATUS_CANCELED, null);
        resume(t);
    }

    /**
     * The worker picks cancelDetour or cancelRequest from its processing state. The thread is
     * woken only when one is given.
     */
    private void cancelProcessingRequest(UiCallBack callback, SteppedThread t){
        getNavigationWorker().cancelRequest();
        callback.onStatusChanged(0, UiCallBack.STATUS_CANCELED, null);
        if( t != null) resume(t);
    }

    /**
     * Cancels both listeners, the tracking one under 1007 and the one-shot one under 1002, because
     * the thread may be waiting on either.
     */
    private void cancelGPSRequest(UiCallBack callback, SteppedThread t){
        engine.getGPSEngine().cancel(1007);
        engine.getGPSEngine().cancel(1002);
        callback.onStatusChanged(0, UiCallBack.STATUS_CANCELED, null);
        if(t != null) resume(t);
    }

    /**
     * Waits on the thread object's own monitor, so only a resume on the same object wakes it.
     * Callers that already hold the monitor may call it, since monitors are reentrant and wait
     * releases the monitor fully. An InterruptedException is printed and the caller carries on as
     * if it had been woken.
     */
    private void block(Thread t) {
        if(t != null) {
            synchronized (t) {
                try {
                    Nimlog.i(this, "block " + t.toString());
                    t.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * notify reaches only a thread that is already waiting; a notify sent earlier is not kept. For
     * that reason run also checks returnedGps or returnedRoute before it blocks.
     */
    private void resume(Thread t) {
        if(t != null) {
            synchronized (t) {
                Nimlog.i(this, "resume " + t.toString());
                t.notify();
            }
        }
    }

    /**
     * Builds a Place holding only latitude and longitude. It becomes the origin for
     * NAVI_START_TYPE_MY_LOCATION and the destination for NAVI_DEST_TYPE_MY_LOCATION; any other
     * type leaves the request unchanged.
     */
    private void fillRequestWithLocaiton(NavigationRequest req , Location location) {
        Place p = new Place();
        com.jalnetec.nb.data.Location l = new  com.jalnetec.nb.data.Location();
        l.setLatLon(location.getLatitude(), location.getLongitude());
        p.setLocation(l);
        if(req.getNaviLocationType() == NavigationRequest.NAVI_START_TYPE_MY_LOCATION) {
            req.setOrigin(p);
        }else if(req.getNaviLocationType() == NavigationRequest.NAVI_DEST_TYPE_MY_LOCATION) {
            req.setDestination(p);
        }
    }
    /**
     * Asks once for a fix under listener 1002, using the "tracknav" accuracy for static requests
     * and "initialnav" otherwise. The observer fills the request and wakes the given thread.
     */
    private void requestOneShotGPS(final NavigationRequest req, UiCallBack uicallback, final SteppedThread t) {
        String s =  req.isStaticRequest() ? "tracknav" : "initialnav";
        final BaseCallback callback = (BaseCallback) uicallback;
        engine.getGPSEngine().getCurrentGPS(
                1002, s,
                new IGpsObserver() {

                    public void onLocationChanged(Location location) {

                       // The fix is cached first, so isUnCertainGPS and later requests use this
                       // reading.
                       recordAsLastKnonwFix(location);

                        fillRequestWithLocaiton(req,location);


                        // The flag is set before resume, so run sees it even when the fix comes
                        // before it blocks; resume also waits for the monitor that run holds while
                        // it checks the flag.
                        returnedGps = true;
                        resume(t);
                    }

                    public void onLocationError(int errorCode) {
                        Nimlog.e(this, "Get current gps error: " + errorCode);
                        // Code 1 is handled as a cancel that may be swallowed once; codes 2, 3 and
                        // 4 become NBException 1001, 1012 and 1002; any other code becomes 15.
                        // Every case then stops the thread.
                        if(errorCode == 1) {
                            if (notifyGPSCancel) {
                                callback.onStatusChange(UiCallBack.STATUS_CANCELED,null);
                            } else {
                                Nimlog.i(this, "Ignore gps cancel evet.");
                                notifyGPSCancel = true;
                            }
                        }else if (errorCode == 2) {
                            callback.onStatusChange(UiCallBack.STATUS_ERROR,new NimExceptionReply(new NBException(1001)));
                        }else if(errorCode == 3) {
                            callback.onStatusChange(UiCallBack.STATUS_ERROR,new NimExceptionReply(new NBException(1012)));
                        }else if(errorCode == 4){
                            callback.onStatusChange(UiCallBack.STATUS_ERROR,new NimExceptionReply(new NBException(1002)));
                        }
                        else {
                            callback.onStatusChange(UiCallBack.STATUS_ERROR,new NimExceptionReply(new NBException(15)));

                        }
                        // stopThread sets stopFlag and wakes run, which then returns instead of
                        // requesting a route.
                        t.stopThread();
                    }
                });

    }

    /**
     * Returns as soon as the request is issued. The worker sets its processing state from the
     * request type and calls doNav, and the reply arrives later on the worker's RouteListener
     * callbacks.
     */
    private void requestRouteInfo(int cmd , NavigationRequest req,
                                  UiCallBack callback, SteppedThread t , int progressMin , int progressMax) {
        BaseCallback listener = (BaseCallback) callback;
        NavigationWorker worker = getNavigationWorker();
        worker.requestRoute(req, listener);
    }


    public Location getLastKnownFix(){
        return mNavRequestLastKnownFix;
    }


    private void recordAsLastKnonwFix(Location fix){
        mNavRequestLastKnownFix = fix;
    }

    /**
     * Starts continuous listening under 1007 with the "tracknav" accuracy. If 1007 is already
     * receiving, no new observer is registered, so the old observer stays, with the request and
     * thread it captured.
     */
    private void requestTrackingGPS(final NavigationRequest req, int cmd, UiCallBack uicallback, final SteppedThread t) {
        try{
           final BaseCallback callback = ((BaseCallback) uicallback);

           if (engine.getGPSEngine().isRecieving(1007)) {
                   Nimlog.i(this, "Already tracking gps!");
           } else {
               final SteppedThread st = t;
               engine.getGPSEngine().startGpsListening(
                  1007, "tracknav",
                      new IGpsObserver() {

                    public void onLocationChanged(Location location) {

                         // Caching the fix first means the STEP_GET_CERTAIN_GPS and
                         // STEP_TRANSITION branches below judge this fix.
                         recordAsLastKnonwFix(location);

                       Nimlog.i(this, "onLocationChanged");
                        // The switch reads the thread captured when the observer was registered,
                        // which may be a finished StartTracking thread rather than
                        // mBeginNavigation. A fix that arrives before that thread has set a step
                        // reaches the default branch and is only logged.
                        switch( st.getCurrentStep()) {
                            // Same effect as fillRequestWithLocaiton, then sets the GPS flag and
                            // wakes the begin thread waiting for its first fix.
                            case  SteppedThread.STEP_GET_GPS:
                                Place p = new Place();
                                com.jalnetec.nb.data.Location l = new  com.jalnetec.nb.data.Location();
                                l.setLatLon(location.getLatitude(), location.getLongitude());
                                p.setLocation(l);
                                if(req.getNaviLocationType() == NavigationRequest.NAVI_START_TYPE_MY_LOCATION) {
                                    req.setOrigin(p);
                                }else if(req.getNaviLocationType() == NavigationRequest.NAVI_DEST_TYPE_MY_LOCATION) {
                                    req.setDestination(p);

                                }
                                Nimlog.i(this, "get location " + l.getLatitude() + " , " + l.getLongitude());
                                returnedGps = true;
                                resume(st);
                                break;
                            // While the route downloads, each fix only tells the UI that GPS is
                            // arriving; the request is not changed.
                            case  SteppedThread.STEP_GET_ROUTE:
                                Nimlog.i("TRIP STATUS", "GET RESULT get route");
                                callback.onStatusChange(UiCallBack.STATUS_GET_RESULT,new NavigationReply(NavStateObserver.TRIP_DOWNLOADING_GPS_NOTIFY));
                                break;
                            case  SteppedThread.STEP_GET_MAP:
                            case  SteppedThread.STEP_FINISHED:
                                break;
                            case  SteppedThread.STEP_TRACKING:
                                Nimlog.i(this, "STEP_TRACKING");
                                // During a recalculation, or once pedestrian tracking has arrived,
                                // fixes are not fed to the controller. The raw position is copied
                                // into the trip state and the listener gets a type-0 reply, so the
                                // UI still receives positions.
                                if(getNavigationWorker().mPocessing == NavigationWorker.DOWNLOADING_RECALCULATE ||
                                   (getNavigationWorker().mPocessing == NavigationWorker.TRACKING_NAV &&
                                    getNavigationWorker().mSettings != null && getNavigationWorker().mSettings.isPedestrian() &&
                                    NavStateObserver.getNavigationStatus() == NavStateObserver.TRIP_NAV_ARRIVED)) {

                                    ITrip trip = getNavigationWorker().currentTrip;
                                    if(trip != null) {
                                        populateNavigationState(trip.getNavigationState(), location);
                                    }
                                    BaseCallback listener = getNavigationWorker().mNavListener;
                                    if(listener != null) {
                                        listener.onStatusChange(UiCallBack.STATUS_GET_RESULT, new NavigationReply(trip).setReplyType((byte) 0));
                                    }
                                } else {

                                    // The retry status decides what happens to a fix. Pending,
                                    // requesting or voice-call time-out: ignore it. NONE: feed it
                                    // once the status is past TRIP_STATIC_NAV.
                                    // REQUESTING_CURRENT_FIX: use this fix to start the retry
                                    // recalculation. GPS_ERROR_POPUP: report that GPS has
                                    // recovered.
                                    switch(NavStateObserver.getNavRetryStatus()){
                                        case NavStateObserver.TRIP_RECALC_RETRY_PENDING:
                                        case NavStateObserver.TRIP_RECALC_RETRY_REQUESTING_ROUTE:
                                        case NavStateObserver.TRIP_RECALC_TIME_OUT_AND_VOICE_CALLING:
                                            break;
                                        case NavStateObserver.TRIP_RECALC_RETRY_NONE:
                                            try {
                                                if(NavStateObserver.getNavigationStatus() > NavStateObserver.TRIP_STATIC_NAV ){

                                                    NavigationRequest req = new NavigationRequest(Utilities.converToPosition(location));
                                                    getNavigationWorker().feedNewGPSFix(req, callback);
                                                }
                                            } catch (NBException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case NavStateObserver.TRIP_RECALC_RETRY_REQUESTING_CURRENT_FIX:
                                            triggerRetryRecalculate(location, callback);
                                            break;
                                        case NavStateObserver.TRIP_RECALC_RETRY_GPS_ERROR_POPUP:
                                            callback.onStatusChange(UiCallBack.STATUS_GET_RESULT, new NavigationReply(NavStateObserver.TRIP_RECALC_RETRY_GPS_RECOVERED));
                                            break;
                                        default:
                                            Nimlog.e(this, "Wrong Case .");

                                    }
                                }
                                break;
                            case  SteppedThread.STEP_GET_CERTAIN_GPS:
                                Nimlog.i(this, "STEP_GET_CERTAIN_GPS");
                                // An uncertain fix goes to the UI, which shows how uncertain it
                                // is. The first accurate fix moves the thread to STEP_TRANSITION
                                // and sends a type-8 reply carrying that fix; the begin thread
                                // stays blocked until the transition finishes.
                                if(isUnCertainGPS()){

                                    callback.onStatusChange(UiCallBack.STATUS_GET_RESULT, new NavigationReply((NimLocation)mNavRequestLastKnownFix));
                                }else{
                                    Nimlog.i(this, "receiving accurate GPS");

                                    st.setCurrentStep(SteppedThread.STEP_TRANSITION);
                                    Nimlog.v(this, "off route in transition case, recalc nav");
                                    NavigationReply reply =new NavigationReply((NimLocation)mNavRequestLastKnownFix);
                                    reply.setReplyType((byte) 8);
                                    callback.onStatusChange(UiCallBack.STATUS_GET_RESULT, reply);

                                }
                                break;
                            case  SteppedThread.STEP_TRANSITION:
                                Nimlog.i(this, "STEP_TRANSITION");
                                // Fixes are dropped until onRouteProcessed sets processed. The
                                // first fix after that clears the flag, wakes the begin thread
                                // through handleAccurateGPSRecieved, switches to tracking, and is
                                // fed to the controller.
                                if(processed){
                                    Nimlog.i(this, "STEP_TRANSITION PROCESSED");
                                    processed = false;
                                    handleAccurateGPSRecieved();
                                    st.setCurrentStep(SteppedThread.STEP_TRACKING);

                                    NavigationRequest req = new NavigationRequest(Utilities.converToPosition(location));
                                    try {
                                        getNavigationWorker().feedNewGPSFix(req, callback);
                                    } catch (NBException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            default:
                                Nimlog.i(this, "Wrong Case .");
                        }

                    }

                    public void onLocationError(int errorCode) {
                        Nimlog.e("LocationListener", "Get tracking gps error: "
                                + errorCode);
                        // Uses the same error mapping as the one-shot observer. Only while waiting
                        // for the first fix does an error stop the thread; in later steps the
                        // thread keeps running.
                        if (errorCode == 1) {
                            if (notifyGPSCancel) {
                                callback.onStatusChange(UiCallBack.STATUS_CANCELED, null);
                            } else {
                                Nimlog.i(this, "Ignore gps cancel evet.");
                                notifyGPSCancel = true;
                            }
                        } else if (errorCode == 2) {
                            callback.onStatusChange(UiCallBack.STATUS_ERROR, new NimExceptionReply(new NBException(1001)));
                        }else if(errorCode == 3) {
                            callback.onStatusChange(UiCallBack.STATUS_ERROR,new NimExceptionReply(new NBException(1012)));
                        }else if(errorCode == 4){
                            callback.onStatusChange(UiCallBack.STATUS_ERROR,new NimExceptionReply(new NBException(1002)));
                        } else {
                            callback.onStatusChange(UiCallBack.STATUS_ERROR,new NimExceptionReply(new NBException(15)));

                        }
                        if (st.getCurrentStep() == SteppedThread.STEP_GET_GPS)
                            st.stopThread();
                    }
                });
           }
        } catch (Exception e) {
            // Any exception while registering is logged only by its message, and no status is sent
            // to the callback.
            Nimlog.e(this, e.getMessage());
        }

    }


    /**
     * Copies the raw fix into the trip's state as the adjusted position, speed and current fix,
     * without the controller's matching to the road.
     */
    private void populateNavigationState(NavigationState ns, Location l) {
        ns.setAdjustedLatitude(l.getLatitude());
        ns.setAdjustedLongitude(l.getLongitude());
        ns.setCurrentSpeed(l.getSpeed());
        ns.setCurrentFix(Utilities.converToPosition(l));
    }


    /**
     * The callback must be a BaseCallback; it replaces the worker's listener, which receives every
     * later route and navigation reply.
     */
    public void registerListener(UiCallBack callback) {
        BaseCallback listener = (BaseCallback) callback;
        getNavigationWorker().registerListener(listener);
    }

    /**
     * Background task that runs through numbered steps.
     */
    private abstract class  SteppedThread extends Thread {
        public static final byte  STEP_GET_GPS = 1;
        public static final byte STEP_GET_ROUTE= 2;
        public static final byte STEP_GET_MAP= 3;
        public static final byte STEP_TRACKING = 4;
        public static final byte STEP_GET_CERTAIN_GPS = 5;
        public static final byte STEP_TRANSITION = 6;

        public static final byte STEP_FINISHED = 100;
        /**
         * Volatile because stopThread and cancleRequest set it from other threads while run polls
         * it between steps.
         */
        protected volatile boolean stopFlag = false;
        protected byte mCurrentStep = 0;
        protected UiCallBack callback;
        protected int cmd;
        protected NavigationRequest req;


        SteppedThread(String taskName,NavigationRequest req, int cmd, UiCallBack callback){
            super(taskName);
            this.callback = callback;
            this.cmd = cmd;
            this.req = req;
        }

        protected void setCurrentStep(byte step){
            mCurrentStep = step;
        }

        protected byte getCurrentStep(){
            return mCurrentStep;
        }

        /**
         * Sets stopFlag first, so the woken run leaves at its next check, then cancels whatever
         * the current step is waiting on. Each branch reports STATUS_CANCELED and wakes this
         * thread. Step 0 only logs. fromPreview is cleared in every case.
         */
        protected void cancleRequest(){
            stopFlag = true;
            int step = getCurrentStep();
            switch(step){
               case STEP_GET_GPS:
                 cancelGPSRequest(callback,this);
                  break;
               case STEP_GET_ROUTE:
                 cancelProcessingRequest(callback,this);
                  break;
               case STEP_GET_MAP:
                   cancelMapRequest(callback,this);
                   break;
               case STEP_TRACKING:
                 cancelProcessingRequest(callback,this);
                  break;
                case STEP_GET_CERTAIN_GPS:
                case STEP_TRANSITION:
                 cancelGPSRequest(callback,this);
                  break;
               default:
                 Nimlog.i(this,"Wrong Case ."+step);
               }
            fromPreview = false;
        }

        /**
         * True only when the step is STEP_FINISHED, which cancelBeginNav uses to skip cancelling.
         */
        protected boolean isFinished(){
            return mCurrentStep == STEP_FINISHED;
        }

        /**
         * Wakes the thread with stopFlag set, but does not cancel any outstanding GPS or route
         * request; cancleRequest does that.
         */
        private void stopThread(){
        	stopFlag = true;
        	NavigationController.this.resume(this);
        }
    }

    private class StartTrackNavigationThread extends  SteppedThread{

         StartTrackNavigationThread(NavigationRequest req, int cmd, UiCallBack callback) {
            super("START_TRACK_NAV", req, cmd, callback);
            // Clears the shared preview flag when the thread is built; run sets it again from the
            // request type.
            fromPreview = false;
        }

        public void run() {
           TripUtils.profileNav("START");
           // Starts from the summary and show-direction screens count as preview starts until
           // tracking begins or the request is cancelled.
           if(req.getNaviRequestType() == NavigationRequest.NAVI_REQUEST_START_NAVIGATION_FROM_SUMMARY ||
              req.getNaviRequestType() == NavigationRequest.NAVI_REQUEST_SHOW_DIRECTION) {
               fromPreview = true;
               TripUtils.profileNav("START FROM PREVIEW");
           } else {
               fromPreview = false;
           }
           callback.onStatusChanged(cmd, UiCallBack.STATUS_START, null);
           // The in-progress payload is {0, processing state}, the same shape as the worker's
           // progress replies.
           callback.onStatusChanged(cmd, UiCallBack.STATUS_IN_PROGRESS, new Object[]{
                   0, NavigationWorker.GETTING_GPS});

           // The GPS phase runs only when the origin or destination is "my location". A request
           // with the normal location type goes straight to the route phase.
           if(req.getNaviLocationType() != NavigationRequest.NAVI_LOCATION_NORMAL_TYPE){
               returnedGps = false;
               TripUtils.profileNav("REQUEST GPS");

               // A cached fix is reused without a new GPS request, so a second navigation before
               // stopAndClear starts from the previous session's fix.
               if(mNavRequestLastKnownFix != null){
                   fillRequestWithLocaiton(req, mNavRequestLastKnownFix);
               }else {
                   requestOneShotGPS(req, callback, this);
                   // A stop during the one-shot request also cancels both GPS listeners before
                   // returning.
                   if (stopFlag) {
                       cancelGPSRequest(callback, this);
                       Nimlog.i(this, toString() + " stopped!");
                       return;
                   }
                   mCurrentStep = STEP_GET_GPS;

                   // The flag check and the wait share one monitor with the observer's resume, so
                   // a fix that lands between the check and the wait still wakes the thread.
                   synchronized (this) {
                       if (!returnedGps) {
                           block(this);
                       }
                   }
               }

               // A static request does not track, so the tracking listener is stopped and the
               // cancel that this causes is kept from the UI.
               if(req.isStaticRequest()){
                   notifyGPSCancel = false;
                   stopGPSListening();
               }
               if (stopFlag) {
                   Nimlog.i(this, toString() + " stopped!");
                   return;
               }
               TripUtils.profileNav("GET GPS");
           }
            callback.onStatusChanged(cmd, UiCallBack.STATUS_IN_PROGRESS, new Object[]{
                    0, NavigationWorker.DOWNLOADING_ROUTE});


            isDestOrigTooClose = false;
			// Compares the origin and destination lat/lon with DIST_THRESHOLD as the tolerance;
			// the flag is only stored here and read through isDestOrigTooClose().
			if (Spatial.compareLatLon(req.getOrigin().getLocation()
					.getLatitude(), req.getOrigin().getLocation().getLongitude(), req
					.getDestination().getLocation().getLatitude(), req.getDestination()
					.getLocation().getLongitude(), DIST_THRESHOLD)) {
				isDestOrigTooClose = true;
			}

            TripUtils.profileNav("REQUEST ROUTE");
            // If stopped before the request, the worker runs its cancel path as if the library had
            // cancelled a request.
            if(stopFlag) {
                Nimlog.i(this, toString() + " stopped!");
                mWorker.onRequestCancelled(null);
            }else {
                Nimlog.i("Cancel", "requestRouteInfo in");
                // The route request is only issued here; the reply comes back on NavController
                // callbacks. The step is set to STEP_GET_ROUTE just before blocking, and this
                // thread sleeps until onRouteProcessed, onRequestError, onRequestTimedOut or
                // onRequestCancelled resumes it while processing is DOWNLOADING_ROUTE, or until
                // stopThread wakes it. A reply that came before the wait has set returnedRoute.
                returnedRoute = false;
                requestRouteInfo(cmd, req, callback, this,0,100);
                if (stopFlag) {
                    cancelProcessingRequest(callback,this);
                    Nimlog.i(this, toString() + " stopped!");
                } else {
                    // The step is set after the request is issued; a route callback that comes
                    // first still counts, through returnedRoute.
                    mCurrentStep = STEP_GET_ROUTE;
                    Nimlog.i("Cancel", "requestRouteInfo out");
                    synchronized (this) {
                        if (!returnedRoute && !stopFlag) {
                            block(this);
                        }
                    }
                    if (stopFlag) {
                        Nimlog.i(this, toString() + " stopped!");
                    } else {
                        TripUtils.profileNav("GET ROUTE");
                        // An uncertain fix after the route arrives switches the UI to the
                        // uncertainty view with COMPLETE. The thread then blocks again until an
                        // accurate fix passes through STEP_TRANSITION and wakes it.
                        if(isUnCertainGPS()){
                            TripUtils.profileNav("GPS UNCERTAIN");
                            callback.onStatusChanged(cmd, UiCallBack.STATUS_GET_RESULT, new Object[]{
                                    0, new NavigationReply((NimLocation) mNavRequestLastKnownFix)});
                            callback.onStatusChanged(cmd, UiCallBack.STATUS_COMPLETE, null);

                            mCurrentStep =  STEP_GET_CERTAIN_GPS;
                            requestTrackingGPS(req, cmd, callback, this);
                            block(this);

                            if (stopFlag) {
                                 Nimlog.i(this, toString() + " stopped!");
                                 return;
                            }
                       }

                       // A navigating request gets the route result, makes sure tracking GPS is
                       // listening (nothing happens if it already is), and moves to STEP_TRACKING.
                       // A static request sends COMPLETE and then the result, and does not track.
                       if(!req.isStaticRequest()){
                           callback.onStatusChanged(cmd, UiCallBack.STATUS_GET_RESULT, new Object[]{
                                    0,mNavReply});
                           requestTrackingGPS(req,cmd,callback, this);
                           mCurrentStep =  STEP_TRACKING;
                           TripUtils.profileNav("SET STEP TRACKING");
                           fromPreview = false;
                        }
                        else{
                            callback.onStatusChanged(cmd, UiCallBack.STATUS_COMPLETE, null);
                            callback.onStatusChanged(cmd, UiCallBack.STATUS_GET_RESULT, new Object[]{
                                    0, mNavReply});
                        }
                    }
                }
            }
        }
    }

    /**
     * Its run only registers the tracking observer and then sets the step. The observer keeps this
     * thread object, so the step set here steers later fixes after run has ended.
     */
    private class  StartTracking extends SteppedThread {
        private boolean uncertain = false;
        StartTracking(NavigationRequest req, int cmd, UiCallBack callback) {
            super("START_TRACK_GPS",req,cmd,callback);
        }

        StartTracking(NavigationRequest req, int cmd, UiCallBack callback, boolean uncertain) {
            super("START_TRACK_GPS",req,cmd,callback);
            this.uncertain =  uncertain;
        }

        public void run() {
            requestTrackingGPS(req,cmd,callback, this );
            // Set after registration, so a fix delivered before this line sees step 0.
            mCurrentStep = uncertain? STEP_GET_CERTAIN_GPS : STEP_TRACKING;
        }

    }

    public boolean isDestOrigTooClose(){
    	return isDestOrigTooClose;
    }

    /**
     * Lazily creates the worker; each call before clearNavigationWorker returns the same instance.
     */
    public NavigationWorker getNavigationWorker() {
        if(mWorker == null){
            mWorker = new NavigationWorker();
        }
        return mWorker;
    }

    /**
     * Destroying first stops audio, cancels the request and sends COMPLETE to the worker's
     * listener; nulling then makes the next getNavigationWorker build a new one.
     */
    public void clearNavigationWorker() {
        if(mWorker != null) {
            mWorker.destroy();
            mWorker = null;
        }
    }

    /**
     * Null without a worker; otherwise {route IDs, current position, destination}. Each element is
     * null when the worker has no trip.
     */
    public Object[] getNavigationStatus(){
    	return mWorker == null ? null : new Object[] {
    			mWorker.getCurrentRouteIds(),
    			mWorker.getCurrentNavPosition(),
    			mWorker.getCurrentNavDestination()};
    }

    /**
     * Passes the same array, or null, to the callback as its result payload; a null callback means
     * no call.
     */
    public void getNavigationStatus(int cmd, Object[] request, UiCallBack callback) {
        if(callback != null) {
            callback.onStatusChanged(cmd, UiCallBack.STATUS_GET_RESULT, NavigationController.this.getNavigationStatus());
        }
    }

    /**
     * Starts tracking with a null request before any navigation. Fixes reach the STEP_TRACKING
     * branch and are fed only once the navigation status is past TRIP_STATIC_NAV.
     */
    void warmUpGPS(int cmd, Object[] data, UiCallBack callback){
        mStartTracking = new StartTracking(null, cmd, callback);
        mStartTracking.start();
    }

    /**
     * A wrapper class for the NavController.
     *
     */
    public class NavigationWorker implements AnnouncementListener, NavListener,RouteListener {
        private static final String TAG = "NavWorker";
        /**
         * These codes also go to the UI in ProgressReply payloads; GETTING_GPS is used only as a
         * progress marker by run.
         */
        public static final int GETTING_GPS = 0;
        public static final int DOWNLOADING_ROUTE = 1;
        public static final int TRACKING_NAV = 2;
        public static final int DOWNLOADING_SUMMARY = 3;
        public static final int DOWNLOADING_DETOUR = 4;
        public static final int DOWNLOADING_DIRECTION = 5;
        public static final int DOWNLOADING_RECALCULATE = 6;
        public static final int DOWNLOADING_MAP = 7;

        private GuidanceInformation mGI;
        private RouteParameters mRouteParams;
        private RouteOptions mSettings;
        /**
         * Starts as TRACKING_NAV and goes back to it after a request completes, fails or times
         * out.
         */
        private int mPocessing = TRACKING_NAV;
        /**
         * Holds the processing state saved by a partial route; -1 means no partial route is
         * pending.
         */
        private int mPartialRouteProcessing = -1;
        /**
         * The latest caller of any request or registration replaces this listener, and every
         * callback reports to it.
         */
        private BaseCallback mNavListener = null;
        /**
         * Null until the first requestRoute; most operations do nothing while it is null.
         */
        private NavController mController = null;
        private Preferences mPreferences;
        private MediaPlayerImpl mPlayer;
        /**
         * The announcement's audio file names joined with commas, each followed by a comma. It is
         * used to skip a duplicate and to list the files that announce writes.
         */
        private String mPlayingAnnouceName;
        /**
         * The last fed position, reused by startDetour to update the new trip at once.
         */
        private GPSPosition mLastPosition;
        private IConfigData[] navConfigsElement = null;
        private ITrip currentTrip = null;
        /**
         * Set by announcePrompt so the announcement that follows plays even in pedestrian mode and
         * does not count as an automatic turn prompt; cleared after its audio is written.
         */
        private boolean isUserTriggered = false;
        /**
         * True when the route was requested as static. The first feed of an accurate fix turns on
         * full navigation settings once and clears it.
         */
        private boolean isStaticSetting = true;
        /**
         * Set when an initial, summary or direction request is cancelled, so that onRouteProcessed
         * drops late results and onRequestComplete does not feed a fix. onRequestStart clears it
         * for a new request with no trip.
         */
        private boolean isCancelled = false;
        /**
         * Keeps a second tone from starting while one is sounding; the timer task clears it.
         */
        boolean tonePlaying = false;

        ToneGenerator tg;


        public void pauseNavigation(NavigationRequest req, UiCallBack listener) {
        }

        public void registerListener(BaseCallback listener){
            Nimlog.i("TRIP STATUS", this.toString() + "  registerListener ");
            mNavListener = listener;
        }


        /**
         * Resumes the navigation.
         *
         * @param req
         *            the request
         * @param listener
         *            listener for charge back
         */
        public void resumeNavigation(NavigationRequest req, BaseCallback listener) {
            // Adopts the listener and sends the current trip, which may be null, as a type-4
            // reply.
            mNavListener = listener;
            NavigationReply rep = new NavigationReply(currentTrip);
            rep.setReplyType((byte) 4);
            mNavListener.onStatusChange(UiCallBack.STATUS_GET_RESULT, rep);
        }

        /**
         * Returns a current route IDs information.
         * @return IDs
         */
        public byte[] getCurrentRouteIds(){
            // Null when there is no trip.
            return currentTrip != null ? currentTrip.getRouteInfo().getRouteID() : null;
        }

        public int getCurrentManuever(){
            // -1 when there is no trip.
            return currentTrip != null ? currentTrip.getNavigationState().getCurrManeuverNumber() : -1;
        }

        /**
         * Returns a current router position information.
         * @return position
         */
        public GPSPosition getCurrentNavPosition(){
            return currentTrip != null ? currentTrip.getNavigationState().getCurrentFix() : null;
        }

        public com.jalnetec.nb.data.Location getCurrentNavDestination(){
            return currentTrip != null ? currentTrip.getRouteInfo().getDestination().getLocation() : null;
        }

        /**
         * Cancels the current request
         */
        public void cancelRequest() {
            // A detour in progress is cancelled with cancelDetour and everything else with
            // cancelRequest; nothing happens before a controller exists.
            if (mController != null) {
                if (mPocessing == DOWNLOADING_DETOUR) {
                    mController.cancelDetour();
                } else {
                    mController.cancelRequest();
                }
            }
        }

        /**
         * Destroys the navigation worker
         */
        public void destroy() {
            // Runs only once a controller exists. Player errors are swallowed. currentTrip is
            // nulled before the trip is destroyed, so callbacks fired during destruction see no
            // trip. The listener then gets COMPLETE.
            if (mController != null) {
                Nimlog.i(TAG, "destroy");
                try {
                    if (mPlayer != null) {
                        mPlayer.setOnAudioPlayedListener(null);
                        mPlayer.stop();
                    }
                } catch (Exception e) {
                }
                try {
                    cancelRequest();
                    if (currentTrip != null) {
                        ITrip trip = currentTrip;
                        currentTrip = null;
                        if (trip != null) {
                            mController.destroy(trip);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                mPlayingAnnouceName = null;
                if(mNavListener !=null){
                    mNavListener.onStatusChange(UiCallBack.STATUS_COMPLETE,null);
                }
            }
        }

        /**
         * Clears the existing detour parameters
         */
        public void clearDetourParams() {
            if (mRouteParams != null) {
                Nimlog.i(this,"clearDetourParams");
                mRouteParams.setDetourParameters(null);
            }
        }

        /**
         * Requests a detour.
         *
         * @param req
         *            the request
         * @param listener
         *            listener for callback
         */
        public void doDetour(NavigationRequest req, BaseCallback listener) {
            try {
                Nimlog.i(this, "doDetour");
                // Needs a controller, route parameters and a trip; without them the call does
                // nothing. The detour is built from the current route. A congestion detour also
                // sets traffic use to navigation, and mPocessing is set first so that
                // cancelRequest and onDetourProcessed see a detour.
                if (mController != null && mRouteParams != null && currentTrip != null) {
                    mNavListener = listener;
                    DetourParameters dp = req.getDetourParameters();
                    mRouteParams.setDetourParameters(dp);
                    Nimlog.i(this, "detourParams " + dp.getDetourAvoids().size());
                    mRouteParams.setRouteInfo(currentTrip.getRouteInfo());
                    if (req.isCongestionDetour()) {
                        mPreferences.setNavTrafficFor(Preferences.NAV_TRAFFIC_FOR_NAVIGATION);

                    }
                    mPocessing = DOWNLOADING_DETOUR;
                    mController.doDetour(mRouteParams);
                }
            } catch (IllegalStateException e) {
                Nimlog.e(TAG, "IllegalStateException: " + e.getMessage());
            } catch (Exception e) {
                Nimlog.e(TAG, e.toString());
                e.printStackTrace();
            }
        }

        /**
         * Starts the detour request
         *
         * @param req
         *            the request
         */
        public void startDetour(NavigationRequest req) {
            if(mController != null) {
                try {
                    // The detour trip becomes current even if no position is known yet; an update
                    // only happens once a fix has been fed.
                    currentTrip = req.getDetourTrip();

                    if (mLastPosition != null) {
                        mController.updateNav(mLastPosition, req.getDetourTrip());
                    }
                } catch (NBException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Requests a recalculate
         *
         * @param req
         *            the request
         * @param listener
         *            for callback
         */
        public void startRecalculate(NavigationRequest req, BaseCallback listener) {
            // Needs a controller and route parameters. The state change pushes a type-0 reply
            // before the request. The origin becomes the recalculation point, and route info,
            // reason and optional detour clearing are applied before doNav.
            try {
                if(mController != null && mRouteParams != null){
                    mPocessing = DOWNLOADING_RECALCULATE;
                    mNavListener = listener;
                    onStateChange(ITrip.STATUS_UPDATING_ROUTE);
                    if (req.isClearDetourRecalc()) {
                        mRouteParams.setDetourParameters(null);
                    }
                    Place recPlace = new Place();
                    com.jalnetec.nb.data.Location l = new  com.jalnetec.nb.data.Location();
                    l.setLatLon(req.getRecalcLat(), req.getRecalcLon());
                    recPlace.setLocation(l);
                    mRouteParams.setOrigin(recPlace);
                    mRouteParams.setRouteInfo(currentTrip.getRouteInfo());
                    mRouteParams.setRecalcReason(req.getRecalcReason());
                    mController.doNav(mRouteParams);
                }
            } catch (IllegalStateException e ) {
                Nimlog.e(TAG , "Ignore IllegalState..");
                e.printStackTrace();
            }
        }

        /**
         * Requests a navigation summary
         *
         * @param req
         *            the request
         * @param listener
         *            for callback
         */
        public void getNavigationSummary(NavigationRequest req, BaseCallback listener) {
            // requestRoute sets mPocessing again from the request type; for example, a
            // show-direction request passed here ends as DOWNLOADING_DIRECTION.
            mNavListener = listener;
            mPocessing = DOWNLOADING_SUMMARY;
            try {
                requestRoute(req, listener);
            } catch (Exception e) {
                Nimlog.e(TAG, e.toString());
                e.printStackTrace();
            }
        }


        /**
         * Gets directions
         *
         * @param req
         *            the request
         * @param listener
         *            for callback
         */
        public void getDirections(NavigationRequest req, BaseCallback listener) {
            // As with the summary, the request type decides the final state: a summary-type
            // request passed here ends as DOWNLOADING_SUMMARY.
            mNavListener = listener;
            mPocessing = DOWNLOADING_DIRECTION;
            try {
                requestRoute(req, listener);
            } catch (Exception e) {
                Nimlog.e(TAG, e.toString());
                e.printStackTrace();
            }
        }

        /**
         * The order matters: config elements and preferences must exist before route parameters,
         * and requestRoute needs all three before NavController.getInstance.
         */
        private void prepareRequest(NavigationRequest req){
                TripUtils.profileNav("setupConfigElement");
                navConfigsElement = UiEngine.getInstance()
                    .getResourceEngine().getNavConfigElement();
                TripUtils.profileNav("setUpPreferences");
                setUpPreferences();
                TripUtils.profileNav("setupRouteParameters");
                setupRouteParameters(req);
        }

        private void requestRoute(NavigationRequest req, BaseCallback listener) {

            // Summary and show-direction types get their own states; every other type counts as
            // the initial route, which is the only state whose replies wake the begin thread.
            if (req.getNaviRequestType() == NavigationRequest.NAVI_REQUEST_SUMMARY) {
                mPocessing = DOWNLOADING_SUMMARY;
            } else if (req.getNaviRequestType() == NavigationRequest.NAVI_REQUEST_SHOW_DIRECTION) {
                mPocessing = DOWNLOADING_DIRECTION;
            } else {
                mPocessing = DOWNLOADING_ROUTE;
            }
            mNavListener = listener;
            TripUtils.profileNav("PREPARE REQUEST");

            prepareRequest(req);
            TripUtils.profileNav("PREPARE OVER");

            // This worker is passed as all three listeners, so every callback below comes from
            // this controller.
            mController = NavController.getInstance(engine.getNBContext(),
                    mPreferences, navConfigsElement, this, this, this);
            TripUtils.profileNav("GET NAV CONTROLLER");
            // A new GPS history, built from the preferences' minimum speed for a valid heading,
            // comes with every route request.
            final GPSHistory gpsHistory = new GPSHistory(mPreferences.getMinSpeedValidHeading());
            mRouteParams.setGpsHistory(gpsHistory);

            // The tile prefetch is set up before doNav; its callback checks mPocessing when it
            // runs.
            preDownloadTileIfNeed();
            mController.doNav(mRouteParams);
            TripUtils.profileNav("DO NAV");

        }

    	private void preDownloadTileIfNeed() {
    		FeatureCommandFactory.getInstance().createFeatureCommandDefaultDoNothing(
    				"NMAP",
    				new FeatureCallBack(){
    					// Prefetches the initial map around the cached fix only while the initial
    					// route is downloading; any other state skips it.
    					public void run() {
    						TripUtils.profileNav("Pre downloading tile...");
    						// Start to pre-downloading tiles when in PROCESSING ROUTE,
    						// for initial route request only.
    						if(DOWNLOADING_ROUTE == mPocessing) {
    							mController.prefetchInitialMap(Utilities.converToPosition(mNavRequestLastKnownFix), 1);
    						}
    					}
    				});
    	}

        /**
         * Same flow as beginNavigation's route phase, but without a thread; exceptions are logged
         * and swallowed.
         */
        public void startTrackNavigation(NavigationRequest req, BaseCallback listener) {
            mNavListener = listener;
            mPocessing = DOWNLOADING_ROUTE;
            try {
                requestRoute(req,listener);
            } catch (Exception e) {
                Nimlog.e(TAG, e.toString());
                e.printStackTrace();
            }
        }

        /**
         * Uncertain fixes are never fed. During STEP_GET_CERTAIN_GPS they go to the listener
         * together with the trip. A fix is fed only with a controller (otherwise code 50) and a
         * NEW_FIXED_GPS request (otherwise code 2). The first accurate fix after a static route
         * switches on enhanced navigation.
         */
        public void feedNewGPSFix(NavigationRequest req, BaseCallback listener) throws NBException {

            mNavListener = listener;
            Nimlog.i(TAG, "feedNewGPSFix start" );
            if(isUnCertainGPS()){

                Nimlog.i(TAG, "feedNewGPSFix reject uncertain fix" );
                if(mBeginNavigation.getCurrentStep() == SteppedThread.STEP_GET_CERTAIN_GPS ) {
                    Nimlog.i(TAG, "feedNewGPSFix pass uncertain for uncertainty map" );
                    mNavListener.onStatusChange(UiCallBack.STATUS_GET_RESULT, new NavigationReply((NimLocation)mNavRequestLastKnownFix, currentTrip));
                }
            }else{
                if (mController == null) {
                    throw new NBException(50,"Navigation controller has not initialized.");
                }

                if (req.getNaviRequestType() != NavigationRequest.NAVI_REQUEST_NEW_FIXED_GPS) {
                    throw new NBException(2,
                            "Navigation request type error.");
                }

                mLastPosition = req.getNewFixedPos();
                try {
                    TripUtils.profileNav("feedNewGPSFix");
                    if (isStaticSetting) {
                        mRouteParams.getRouteConfiguration().setProperty(
                                RouteConfiguration.ENHANCED_ROUTE, true);
                        mRouteParams.getRouteConfiguration().setProperty(
                                RouteConfiguration.DISABLE_NAVIGATION, false);
                        configPolyLineCrossStreet(mRouteParams.getRouteConfiguration(), false);
                        configTrafficAndCameraSetting(mRouteParams.getRouteConfiguration(), false);
                        isStaticSetting = false;
                    }
                    if (currentTrip != null) {
                        mController.updateNav(req.getNewFixedPos(), currentTrip);
                    }
                } catch (NullPointerException e) {
                    Nimlog.e(TAG, "NullPointer when feed gps.");
                    e.printStackTrace();
                } catch (NBException e) {
                    Nimlog.e(TAG, e.toString());
                    // A library error with code 3 becomes a STATUS_CONFIRM_RECALC state change;
                    // other errors are only logged.
                    if (e.getErrorCode() == 3) {
                        onStateChange(ITrip.STATUS_CONFIRM_RECALC);
                    }
                } catch (Exception e) {
                    Nimlog.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }

        /**
         * Plays announcement for Index
         *
         * @param index
         *            the index.
         */
        public void announcePrompt(int index) {
            if (mController != null) {
                Nimlog.i(this, "play announce: " + index);
                try {
                    // The flag is set before announce, so a play call for this announcement sees
                    // it as user-triggered.
                    isUserTriggered = true;
                    mController.announce(index);
                } catch (Exception e) {
                    Nimlog.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }

        /**
         * Plays announcement for Index
         *
         * @param index
         *            the index.
         */
        public void announcePrompt(int index, ITrip trip) {
            if (mController != null) {
                Nimlog.i(this, "play announce: " + index);
                try {
                    // Same as the single-argument form, but against the given trip.
                    isUserTriggered = true;
                    mController.announce(index, trip);
                } catch (Exception e) {
                    Nimlog.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }

        /**
         * The key for files "x" and "y" is "x,y,". It is a duplicate only when it equals the
         * stored key and the player is still playing; in every other case the new key is stored
         * and play proceeds.
         */
        private boolean needToPlay(NavAudio audio, boolean cache) {
            Enumeration<?> en =  audio.getAudioFileNames();
            StringBuilder sb = new StringBuilder();
            while(en.hasMoreElements()){
                sb.append(en.nextElement()).append(",");
            }

            boolean needToPlay = true;
            if (mPlayingAnnouceName == null) {
                mPlayingAnnouceName = sb.toString();
            } else {
                if (mPlayingAnnouceName.equals(sb.toString())
                        && mPlayer != null && mPlayer.isPlaying()) {
                    needToPlay = false;
                    Nimlog.i(TAG, "audio: ignore playing duplicate audio of current one!");
                } else {
                    mPlayingAnnouceName = sb.toString();
                    Nimlog.i(TAG, "audio:" + mPlayingAnnouceName);
                }
            }

            return needToPlay;
        }

        private void onAudioPlayOver(NavAudio aSource) {
            Nimlog.i(TAG, "onAudioPlayOver " + aSource);
            aSource.onAudioPlayed();
        }

        public void play(NavAudio source) {
            // The checks run in order: begin-thread step, turn-prompt state, voice call, route
            // configuration and mode, and volume. Any of them can end play before audio is
            // written.
            Nimlog.i("announce", "currentStep " + mBeginNavigation.getCurrentStep() + " fromPreview "  + (fromPreview ? "true" : "false"));

            // No announcement while waiting for an accurate fix, in transition, or in a preview
            // start that has not got its fix.
            if(mBeginNavigation.getCurrentStep() ==  SteppedThread.STEP_TRANSITION ||
                    mBeginNavigation.getCurrentStep() ==  SteppedThread.STEP_GET_CERTAIN_GPS ||
                    (fromPreview && mBeginNavigation.getCurrentStep() <= SteppedThread.STEP_GET_GPS)){
                // no announcement while waiting for a certain fix, in transition, or before a preview start got its fix
                return;
            }

            // Automatic prompts of types 7, 8 and 9 raise TRIP_TURN_ANNOUCEMENT_PLAYED, except the
            // first one after stopAndClear.
            if(!isUserTriggered && (source.getAnnouncementType() == 8
                    || source.getAnnouncementType() == 7
                    || source.getAnnouncementType() ==  9)){
                if(!isFirstAnnouce){
                   onStateChange(NavStateObserver.TRIP_TURN_ANNOUCEMENT_PLAYED);
                }else{
                   isFirstAnnouce = false;
                }
            }
            if(source.getAnnouncementType() ==  1){
                Nimlog.i(TAG, "traffic init annouce");
            }


            // During a voice call a short tone plays instead, and the announcement is reported as
            // played at once.
            if(TripUtils.isCurrentlyVoiceCalling()){
                Nimlog.i(TAG, "Play tone for it's on a voice call. ");
                playTone();
                onAudioPlayOver(source);
                return;
            }


            // Voice stays off when the route has no enhanced navigation, as after a static
            // request, and for automatic type-8 prompts in pedestrian mode.
            if(!mRouteParams.getRouteConfiguration().isEnabled(RouteConfiguration.ENHANCED_ROUTE)
               || (mSettings.isPedestrian() && !isUserTriggered && source.getAnnouncementType()== 8)) {
                    Nimlog.i(TAG, "Do not play voice, ped mode=" + mSettings.isPedestrian() + " user trigger=" + isUserTriggered);
                    return;
            }

            String pv = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt())
                .getVolume();
            // The volume preference is stored as a string; zero or below means silent.
            int iv = Integer.valueOf(pv);

            if (iv <= 0) {
                Nimlog.i(TAG, "Do not play voice as volume is " + iv);
                return;
            }
            announceIfNeed(source,iv);
        }

        /**
         * Runs announce through a "NAVITRF" feature command instead of calling it directly.
         */
        private void announceIfNeed( final NavAudio source ,final int volume ){
            FeatureCommandFactory.getInstance().createFeatureCommandDefaultDoNothing("NAVITRF", new FeatureCallBack(){
                public void run(){
                   announce(source,volume);
                }
            });
        }

        /**
         * Earlier files with the "annouces_" prefix are deleted first. In split mode each clip
         * goes to its own file; otherwise all clips are joined into one temporary file. Clip data
         * comes from the resource engine, then from the trip's voice files. Exceptions are printed
         * and swallowed.
         */
        private void announce(NavAudio source , int volume){
            try {
                if (!needToPlay(source, source.isTrafficAnnouncement())) {
                    return;
                }
                String[] files = context.fileList();
                int i=0;
                for( ; i < files.length ; ++i) {
                    if(files[i].startsWith("annouces_")){
                        context.deleteFile(files[i]);
                    }
                }

                // String.split drops the trailing empty part, so the key "x,y," gives the names
                // "x" and "y".
                files = mPlayingAnnouceName.split(",");
                boolean isFileAvailable = false;

                if (AppBuildConfig.AUDIO_SPLITTING) {
                    for( i = 0 ;i < files.length; ++i){
                        String name = files[i];
                        byte[] b = UiEngine.getInstance().getResourceEngine().
                             getAudioData(name);

                        // The flag is set only for a clip found in the resource engine; clips
                        // taken from the trip are written but do not set it.
                        if(b != null && b.length > 0 ){
                            isFileAvailable = true;
                        }else {
                            b = currentTrip.getRouteInfo().getVoiceFile(name);
                        }

                        if(b != null){
                            String fileName = "annouces_" + name + ".amr";
                            FileOutputStream fo = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                            fo.write(b);
                            fo.flush();
                            fo.close();
                        }else{
                            Nimlog.e(TAG, "Read " + name + " failed");
                        }
                    }
                    if(isFileAvailable){
                        playNavigationVoice(source, files, volume);
                    }else{
                        onAudioPlayOver(source);
                    }

                    if(isUserTriggered){
                        isUserTriggered = false;
                    }
                } else {
                    // Clips are written one after another into a single file, and empty or missing
                    // clips are skipped.
                    FileOutputStream fo = context.openFileOutput("annouces_temp.amr", Context.MODE_PRIVATE);
                    boolean iswrite = false;
                    for (i = 0; i < files.length; ++i) {
                        String name = files[i];
                        byte[] b = UiEngine.getInstance().getResourceEngine().
                                 getAudioData(name);
                        if(b == null) {
                           b = currentTrip.getRouteInfo().getVoiceFile(name);
                        }

                        if(b != null && b.length > 0) {
                            iswrite = true;
                            fo.write(b);
                        } else {
                            Nimlog.e(TAG, "Read " + name + " failed");
                        }
                    }

                    if (iswrite) {
                        fo.flush();
                    }
                    fo.close();


                    if (iswrite) {
                        String[] file = new String[1];
                        // The player gets the bare name "temp", the middle of "annouces_temp.amr",
                        // just as the split branch passes names without prefix and extension.
                        file[0] = "temp";
                        playNavigationVoice(source ,file, volume);
                        if(isUserTriggered){
                            isUserTriggered = false;
                        }
                    } else {
                        onAudioPlayOver(source);
                        Nimlog.e(TAG, "nothing to play");
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The string must parse as an integer; nothing happens unless audio is playing.
         */
        void changePlayingVolumn(String volumn){
            if(mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.changePlayingVolume(Integer.valueOf(volumn));
            }
        }

        /**
         * The player is created once and its finish callback calls back into the NavAudio. A
         * playing clip is stopped before the new files start, and the source is attached after
         * play is called.
         */
        private void playNavigationVoice(NavAudio source, String[] voiceFileName ,int streamVolume) {
            if (mPlayer == null) {
                mPlayer = new MediaPlayerImpl(context);
                mPlayer.setOnAudioPlayedListener(new MediaPlayerImpl.OnAudioPlayedListener() {
                    public void onAudioPlayed(Object source) {
                        onAudioPlayOver((NavAudio) source);
                    }
                });
            }

            Nimlog.i(TAG, "onAudioPlayStart " + source);
            if (mPlayer.isPlaying()) {
                Nimlog.e(TAG, "stop previous playing one.");
                mPlayer.stop();
            }
            mPlayer.play(voiceFileName ,streamVolume);
            mPlayer.setAudio(source);
            TripUtils.profileNav("PLAY ANOUNCE");
        }

        /**
         * Sounds TONE_PROP_PROMPT at relative volume 70 on the announcement stream. A timer stops
         * and releases the generator after 200 ms, clears tonePlaying, and cancels itself so its
         * thread ends.
         */
        private void playTone() {
            if (!tonePlaying) {
                tonePlaying = true;
                tg = new ToneGenerator(MediaPlayerImpl.ANNOUCE_STREAM, 70);
                tg.startTone(ToneGenerator.TONE_PROP_PROMPT);
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (tg!=null) {
                            tg.stopTone();
                            tg.release();
                            tg = null;
                            tonePlaying = false;
                        }
                        timer.cancel();
                    }
                }, 200);
            }
        }

        // RouteListener / NavListener callbacks.
        /**
         * @see com.jalnetec.nb.navigation.RouteListener#beforeUpdateRoute(com.jalnetec.nb.navigation.ITrip)
         *      . returns false for navigation states 7, 8 and 9,
         *      otherwise marks a recalculation and returns true.
         */
        public boolean beforeUpdateRoute(ITrip trip) {
            final short status = trip.getNavigationState().getStatus();
            Nimlog.v("TRIP STATUS","Recalc " + status);
            if(trip != null && trip.getNavigationState() != null){
                if (status == ITrip.STATUS_ARRIVED || status == ITrip.STATUS_ARRIVING || status == ITrip.STATUS_ERROR ) {
                    Nimlog.i("TRIP STATUS","RETURN RECALC!!! status="+status);
                    return false;
                }
            }
            // Any other status marks a recalculation, so the following onRouteProcessed sends type
            // 6 and onRequestComplete reports the recalculation state.
            mPocessing = DOWNLOADING_RECALCULATE;
            return true;
        }

        public void onDetourProcessed(ITrip trip) {
            Nimlog.v(TAG, "onDetourProcessed " + mPocessing);
            if(mNavListener != null){
                // Sent as a type-1 reply; mPocessing goes back to tracking only when a listener is
                // present.
                mNavListener.onStatusChange(UiCallBack.STATUS_GET_RESULT, new NavigationReply(trip).setReplyType((byte) 1));
                mPocessing = TRACKING_NAV;
            }
        }

        public void onNavUpdateCompleted(ITrip trip) {
            TripUtils.profileNav("onNavUpdateCompleted" + mPocessing);
            if(mNavListener != null) {
               // Replies with currentTrip, not the trip passed in, and with the guidance from the
               // last processed route.
               mNavListener.onStatusChange(UiCallBack.STATUS_GET_RESULT, new NavigationReply(currentTrip).setGuidanceInformation(mGI));
            }
        }

        public void onPositionUpdated(ITrip trip) {
            Nimlog.v(TAG, "onPositionUpdated");
        }

        public void onStateChange(int state) {
            Nimlog.v(TAG, "onStateChange " + state);
            // In transition every state change is ignored, including the updating-route side
            // effects below.
            if (mBeginNavigation.getCurrentStep() == SteppedThread.STEP_TRANSITION){
                // do not return in transition page
                return;
            }

            // Route updating also flags recalculation on the current trip and pushes a type-0
            // reply before the state itself is sent.
            if (state == ITrip.STATUS_UPDATING_ROUTE) {
                Nimlog.i(this, "detourParams " + ( mRouteParams.getDetourParameters() != null ? mRouteParams.getDetourParameters().getDetourAvoids().size() : "null"));
                mPocessing = DOWNLOADING_RECALCULATE;
                currentTrip.getNavigationState().setRecalcRoute(true);
                mNavListener.onStatusChange(UiCallBack.STATUS_GET_RESULT, new NavigationReply(currentTrip).setReplyType((byte) 0));
            }

            if (mNavListener != null) {
                mNavListener.onStatusChange(UiCallBack.STATUS_GET_RESULT, new NavigationReply(state));
            }
        }

        public void onTrafficUpdated(ITrip trip) {
            Nimlog.v(TAG, "onTrafficUpdated");
        }

        /**
         * A partial route saves the current processing state. The following full route restores
         * it, so the final reply is typed like the original request. mPartialRouteProcessing returns to
         * -1.
         */
        public void onRouteProcessed(ITrip trip) {
            Nimlog.i(this, "onRouteProcessed");
            if (trip.isPartialRoute()) {
                mPartialRouteProcessing = mPocessing;
            }else{
               if(mPartialRouteProcessing != -1){
                   mPocessing = mPartialRouteProcessing;
                   mPartialRouteProcessing = -1;
               }
            }

            // A cancelled initial, summary or direction request drops its late result without
            // touching currentTrip.
            if(isCancelled && (mPocessing == DOWNLOADING_ROUTE || mPocessing == DOWNLOADING_DIRECTION || mPocessing == DOWNLOADING_SUMMARY)){
                Nimlog.e(TAG, "request has cancelled.");
                return;
            }else{
               currentTrip = trip;
            }

            // In transition the trip is kept, but no reply is sent; the tracking observer sees
            // processed and finishes the switch.
            if (mBeginNavigation.getCurrentStep() == SteppedThread.STEP_TRANSITION  ) {
              processed = true;
              return;
            }

            // Only the initial route wakes the begin thread, and not while it waits in
            // STEP_GET_CERTAIN_GPS with an uncertain fix.
            if (mPocessing == DOWNLOADING_ROUTE && !(isUnCertainGPS() && mBeginNavigation.getCurrentStep() == SteppedThread.STEP_GET_CERTAIN_GPS)) {
                returnedRoute = true;
                resume(mBeginNavigation);
            }

            Nimlog.v(TAG, "onRouteProcessed " + mPocessing);
            TripUtils.profileNav("onRouteProcessed");
            if (mNavListener != null) {
                // Reply types: summary 3, direction 5, recalculation 6, and 0 for everything else,
                // including the initial route and tracking.
                byte type = 0;
                if (mPocessing == DOWNLOADING_SUMMARY) {
                    type = 3;
                }else if (mPocessing == DOWNLOADING_DIRECTION) {
                    type = 5;
                } else if (mPocessing == DOWNLOADING_RECALCULATE){
                    type = 6;
                }
                mGI = mController.getGuidanceInformation();
				// While waiting for an accurate fix, the reply carries the uncertain fix and the
				// trip instead of guidance.
				mNavListener.onStatusChange(UiCallBack.STATUS_GET_RESULT,
						isUnCertainGPS()
								&& mBeginNavigation.getCurrentStep() == SteppedThread.STEP_GET_CERTAIN_GPS ?
										new NavigationReply(
												(NimLocation) mNavRequestLastKnownFix,
												currentTrip)
										: new NavigationReply(currentTrip)
												.setGuidanceInformation(mGI)
												.setLastKnownFix(mNavRequestLastKnownFix)
												.setReplyType(type));

				TripUtils.profileNav("SEND RESULT");
			} else {
				TripUtils.profileNav("mNavListener is null");
			}
        }

        public void onRequestCancelled(NBHandler requestHandler) {
            // Once a cancel has been handled, later cancel callbacks are ignored until
            // onRequestStart clears isCancelled.
            if(!isCancelled){
                 Nimlog.v(TAG, "onRequestCancelled " + mPocessing);
                 if(mNavListener != null) {
                     mNavListener.onStatusChange(UiCallBack.STATUS_CANCELED, null);
                 }

                 // For a preview start only the listener is told. Otherwise an initial route also
                 // destroys the trip, wakes the begin thread and stops GPS; summaries and
                 // directions destroy the trip; any other request goes back to tracking.
                 if (!fromPreview){
                     if (mPocessing == DOWNLOADING_ROUTE) {
                         if (currentTrip != null ) {
                             mController.destroy(currentTrip);
                             currentTrip = null;
                         }
                         returnedRoute = true;
                         resume(mBeginNavigation);
                         stopGPSListening();
                         isCancelled = true;
                     } else if (mPocessing == DOWNLOADING_DIRECTION || mPocessing == DOWNLOADING_SUMMARY) {
                         if ( currentTrip != null ) {
                             mController.destroy(currentTrip);
                             currentTrip = null;
                         }
                         isCancelled = true;
                     } else {
                         mPocessing = TRACKING_NAV;
                     }
                 }
            }

        }

        public void onRequestComplete(NBHandler requestHandler) {
            Nimlog.v(TAG, "onRequestComplete " + mPocessing);
            if (mPocessing == DOWNLOADING_ROUTE) {

                TripUtils.profileNav("FEED WITH LAST KNOWN");
                // After the initial route the cached fix is fed straight away, unless the request
                // was cancelled or the thread is in transition.
                if(!isCancelled &&  mBeginNavigation.getCurrentStep() != SteppedThread.STEP_TRANSITION) {
                    useLastKnownFixToUpdateNav(mNavListener);
                }
            }
            int processing ;
            // A recalculation reports its own state; anything else reports the saved partial
            // state, which is -1 when no partial route is pending.
            if(mPocessing == DOWNLOADING_RECALCULATE){
                processing = mPocessing;
            }else{
                processing = mPartialRouteProcessing;
            }
            if (mNavListener != null) {
                mNavListener.onStatusChange(UiCallBack.STATUS_COMPLETE, new ProgressReply(0,processing));
            }
            mPocessing = TRACKING_NAV;
        }

        public void onRequestError(NBException nbe, NBHandler requestHandler) {
            Nimlog.v(TAG, "onRequestError" + nbe.getErrorCode() + " " + mPocessing);
            NimExceptionReply errorReply = new NimExceptionReply(nbe);
            if (mNavListener != null) {
                mNavListener.onStatusChange(UiCallBack.STATUS_ERROR, errorReply);
            }
            // Only an initial-route error wakes the begin thread, with returnedRoute set, and
            // stops tracking GPS.
            if (mPocessing == DOWNLOADING_ROUTE) {
                returnedRoute = true;
                resume(mBeginNavigation);
                stopGPSListening();
            }
            mPocessing = TRACKING_NAV;
        }

        public void onRequestProgress(int percentages, NBHandler requestHandler) {
            Nimlog.v(TAG, "onRequestProgress" + percentages + " " +mPocessing);
            if (mNavListener != null) {
                // Percentages are paired with the current processing state, so the UI can tell
                // what is loading.
                mNavListener.onStatusChange( UiCallBack.STATUS_IN_PROGRESS,  new ProgressReply(percentages,mPocessing));
            }
        }

        public void onRequestStart(NBHandler requestHandler) {
            Nimlog.v(TAG, "onRequestStart " + mPocessing);
            // isCancelled is reset only for a new initial, summary or direction request with no
            // trip yet.
            if ((mPocessing == DOWNLOADING_ROUTE
                    || mPocessing == DOWNLOADING_DIRECTION
                    || mPocessing == DOWNLOADING_SUMMARY) &&
                    currentTrip == null ) {
                isCancelled = false;
            }

            // No START is sent for the initial route, because run has already sent STATUS_START
            // for it.
            if (mNavListener != null && (mPocessing != DOWNLOADING_ROUTE)) {
                mNavListener.onStatusChange(UiCallBack.STATUS_START, new ProgressReply(0,mPocessing));
            }

        }

        public void onRequestTimedOut(NBHandler requestHandler) {
            Nimlog.v(TAG, "onRequestTimedOut "+ mPocessing);
            if (mNavListener != null) {
                // The timeout is reported with progress 100 and the current state; an initial
                // route also wakes the begin thread.
                mNavListener.onStatusChange(UiCallBack.STATUS_TIME_OUT,new ProgressReply(100,mPocessing));
            }
            if (mPocessing == DOWNLOADING_ROUTE) {
                returnedRoute = true;
                resume(mBeginNavigation);
                stopGPSListening();
            }
            mPocessing = TRACKING_NAV;
        }

        // Helper methods to set up route request parameters
        private void setUpPreferences() {

            // Reconfigures the shared Preferences singleton from the app preferences on every
            // request: vector maps are off when roaming, plus traffic mode, cameras, pedestrian
            // mode, units, audio and fileset settings.
            Context context = UiEngine.getInstance().getAppContenxt();
            PreferenceEngine appPrefEngine = PreferenceEngine.getInstance(context);
            boolean pedestrian = false;
            mPreferences = null;
            mPreferences = Preferences.getInstance();
            mPreferences.setNAV_VECMAP(!Utilities.isRoaming());
            mPreferences.setUSE_SPEED_CAMERAS(appPrefEngine
                    .getRouteShowCameras());
            // There is no default case, so an unknown traffic mode leaves the singleton's previous
            // setting.
            switch (appPrefEngine.getNavTrafficMode()) {
                case RouteOptionActivity.TRAFFIC_NAVIGATION:
                    mPreferences.setNavTrafficFor(Preferences.NAV_TRAFFIC_FOR_NAVIGATION);
                    break;
                case RouteOptionActivity.TRAFFIC_ALERT_ONLY:
                    mPreferences.setNavTrafficFor(Preferences.NAV_TRAFFIC_FOR_ALERT_ONLY);
                    break;
                case RouteOptionActivity.TRAFFIC_NONE:
                    mPreferences.setNavTrafficFor(Preferences.NAV_TRAFFIC_NONE);
                    break;
            }

            if (appPrefEngine.getRouteMode() == RouteOptionActivity.MODE_PED) {
                pedestrian = true;
            } else {
                pedestrian = false;
            }
            mPreferences.setPedestrianNavigation(pedestrian);
            mPreferences.setMetric(appPrefEngine.isDistanceUnitMetric());
            appPrefEngine.setNavAudioPreference(mPreferences);
            TripUtils.setUpNavPreferenceByFileset(mPreferences,
                    UiEngine.getInstance(context).getContentEngine()
                    .getNavConfig(pedestrian));
        }

        private void setupRouteParameters(NavigationRequest req) {
            // Set from the request each time, and feedNewGPSFix reads it later.
            isStaticSetting = req.isStaticRequest();
            PreferenceEngine prefEng = PreferenceEngine.getInstance(context);
            mSettings = prefEng.getRouteOptions();
            mRouteParams = new RouteParameters(req.getOrigin(), req
                    .getDestination(), mSettings, null);
            final RouteConfiguration reqProp = mRouteParams
                    .getRouteConfiguration();

            if (prefEng.getRouteShowPlaces()) {
                RoutePOIConfiguration poiConfig = new RoutePOIConfiguration(
                        "atlasbook-bing");
                // The POI categories depend on pedestrian mode and the result count comes from the
                // config engine; without "show places" no POI configuration is set.
                poiConfig.addSearchCagetories(prefEng.getRouteMode() == RouteOptionActivity.MODE_PED ?
                                AppBuildConfig.DEFAULT_NAV_POI_PED
                                : AppBuildConfig.DEFAULT_NAV_POI);
                poiConfig.setResultCount(UiEngine.getInstance()
                        .getConfigEngine().getNavPoiCount());
                mRouteParams.setPoiConfiguration(poiConfig);
            }

            if (prefEng.getRouteShowCameras()) {
                mRouteParams.getRouteOptions().setCameraType(RouteOptions.CAMERA_TYPE_SPEED);
            } else {
                mRouteParams.getRouteOptions().setCameraType(RouteOptions.CAMERA_TYPE_NONE);
            }
            // Avoiding ferries turns ferry manoeuvres off.
            if (prefEng.getRouteOptionAvoidFerries()) {
                reqProp.setProperty(RouteConfiguration.FERRY_MANUEVERS, false);
            } else {
                reqProp.setProperty(RouteConfiguration.FERRY_MANUEVERS, true);
            }

            // A cached POI, when present, becomes the destination POI of every request built here.
            POI poi = Utilities.getCachedPOI();
            if (poi != null) {
                Nimlog.i(this, "mRouteParams set dest poi");
                mRouteParams.setDestPOI(poi);
            }
            // default Property setting.
            reqProp.setProperty(RouteConfiguration.ORIGIN_LOCATION, true);
            reqProp.setProperty(RouteConfiguration.DEST_LOCATION, true);
            reqProp.setProperty(RouteConfiguration.ROUTE_EXTENT, true);
            reqProp.setProperty(RouteConfiguration.BRIDGE_MANUEVERS, false);
            reqProp.setProperty(RouteConfiguration.COUNTRY_INFO, true);
            reqProp.setProperty(RouteConfiguration.ENTER_COUNTRY_MANUEVERS,
                    true);
            reqProp.setProperty(RouteConfiguration.ROUNDABOUTS_MANUEVERS, true);
            reqProp.setProperty(RouteConfiguration.TUNNEL_MANUEVERS, true);
            reqProp.setProperty(RouteConfiguration.UNPAVED, true);
            // Runs after setUpPreferences, so its speed-camera value replaces the one set there.
            configTrafficAndCameraSetting(reqProp, isStaticSetting);
            // A static route asks for no enhanced data and disables navigation; feedNewGPSFix
            // turns both on later.
            if (!isStaticSetting) {
                reqProp.setProperty(RouteConfiguration.ENHANCED_ROUTE, true);
                reqProp.setProperty(RouteConfiguration.DISABLE_NAVIGATION,
                        false);

            } else {
                reqProp.setProperty(RouteConfiguration.ENHANCED_ROUTE, false);
                reqProp.setProperty(RouteConfiguration.DISABLE_NAVIGATION, true);
            }

            // Roaming turns off voice, polyline, cross streets and route map. Otherwise voice is
            // on and the polyline and cross streets follow the static setting.
            if (Utilities.isRoaming()) {
                reqProp.setProperty(RouteConfiguration.VOICE, false);
                reqProp.setProperty(RouteConfiguration.ROUTE_POLYLINE, false);
                reqProp.setProperty(RouteConfiguration.CROSS_STREET, false);
                reqProp.setProperty(RouteConfiguration.ROUTE_MAP, false);
            } else {
                configPolyLineCrossStreet(reqProp, isStaticSetting);
                reqProp.setProperty(RouteConfiguration.VOICE, true);
                mRouteParams.setLanguage(prefEng.getLanguagePreference());
                String voice = UiEngine.getInstance().getConfigEngine()
                        .getCurrentlyVoiceFileSet();
                // Removes every copy of the text up to the first "-": "en-female" gives "female".
                // Without a dash the prefix is empty and the name is kept whole.
                String style = voice.replace(voice.substring(0,
                                voice.indexOf("-") + 1), "");

                mRouteParams.getRouteOptions().setPronunStyle(style);

                reqProp.setProperty(RouteConfiguration.ROUTE_MAP,
                        false);
            }
        }

        private void configTrafficAndCameraSetting(RouteConfiguration reqProp, boolean isStatic) {
            PreferenceEngine prefEng = PreferenceEngine.getInstance(context);
            // Traffic is requested only when not in pedestrian mode, when the traffic option is
            // not NONE, and when the request is not static.
            boolean enableTraffic = (prefEng.getRouteMode() != RouteOptionActivity.MODE_PED && prefEng.getRouteOptionTraffic() != RouteOptionActivity.TRAFFIC_NONE) && !isStatic;
            // Speed cameras follow the same rule, using the "show cameras" preference instead of
            // the traffic option.
            Preferences.getInstance().setUSE_SPEED_CAMERAS(prefEng.getRouteMode() != RouteOptionActivity.MODE_PED && prefEng.getRouteShowCameras() && !isStatic);
            reqProp.setProperty(RouteConfiguration.TRAFFIC, enableTraffic);
        }

        /**
         * Both NMAP outcomes are given to the feature command. The enable callback sets polyline
         * and cross street to the opposite of isStatic, and each disable callback sets both to
         * false.
         */
        private void configPolyLineCrossStreet(final RouteConfiguration reqProp, final boolean isStatic){
            FeatureCallBack enable = new FeatureCallBack(){
                public void run(){
                    reqProp.setProperty(RouteConfiguration.ROUTE_POLYLINE, !isStatic);
                    reqProp.setProperty(RouteConfiguration.CROSS_STREET, !isStatic);
                }
            };

            FeatureCallBack disable = new FeatureCallBack(){
                public void run(){
                    reqProp.setProperty(RouteConfiguration.ROUTE_POLYLINE, false);
                    reqProp.setProperty(RouteConfiguration.CROSS_STREET, false);
                }
            };
            FeatureCommandFactory.getInstance().createAndSubmitFeatureCommand("NMAP", enable, disable, disable, new String[]{""});
        }
    }

    /**
     * handleExit calls showExitDialog when guidance is active and finishRunning otherwise;
     * mListener stays null until a non-null listener is set.
     */
    public interface BackgroundOperationListener {
         int getStatus();
         void showExitDialog(byte exitTo);
         void finishRunning();
    }
}
