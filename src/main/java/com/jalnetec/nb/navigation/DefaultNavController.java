/*
 * Drives one turn-by-turn navigation session. doNav starts the route request, and each updateNav
 * call feeds a GPS fix through five processors stored in an array indexed by the byte constants.
 * It then updates the trip status and decides whether the trip is off route and needs a
 * recalculation request. The controller implements NavContext and passes itself to every
 * processor. A private TaskTimer gets dispatcher heart beats and route handler status callbacks,
 * and it runs the timed work: auto-suspend, upgrading a partial route to a full one, POI prefetch
 * along the route, traffic queries and pronunciation retries. announce, doNav, doDetour and
 * updateNav throw IllegalStateException once destroy has run.
 */
package com.jalnetec.nb.navigation;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.IdenInformation;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBGlobalListener;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.analytics.internal.AnalyticsManager;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.contentmgr.EnhancedDataManager;
import com.jalnetec.nb.contentmgr.internal.EnhancedDataManagerInternal;
import com.jalnetec.nb.data.DataPoint;
import com.jalnetec.nb.data.IConfigData;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.debug.NBQALogger;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.internal.dispatch.Dispatcher;
import com.jalnetec.nb.internal.dispatch.HeartBeatListener;
import com.jalnetec.nb.navigation.internal.GuidanceInformationImpl;
import com.jalnetec.nb.navigation.internal.NavContext;
import com.jalnetec.nb.navigation.internal.NavStatus;
import com.jalnetec.nb.navigation.internal.InstructionSet;
import com.jalnetec.nb.navigation.internal.NavUtil;
import com.jalnetec.nb.navigation.internal.PronunRequest;
import com.jalnetec.nb.navigation.internal.RouteHandlerImpl;
import com.jalnetec.nb.navigation.internal.RouteInformationImpl;
import com.jalnetec.nb.navigation.internal.StatusListener;
import com.jalnetec.nb.navigation.internal.TPSQueryBuilder;
import com.jalnetec.nb.navigation.internal.Trip;
import com.jalnetec.nb.search.poi.POISearchHandler;
import com.jalnetec.nb.search.poi.POISearchInformation;
import com.jalnetec.nb.search.poi.POISearchListener;
import com.jalnetec.nb.search.poi.POISearchParameters;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.Spatial;

import java.util.Vector;

/**
 * The same instance owns the route, detour and vector map handlers of a session, and processors
 * read shared state back through the NavContext getters below.
 */
public class DefaultNavController extends NavController implements NavContext {
    
    /**
     * Indexes into processors. POSITION must stay 0 and TRAFFIC 1, because
     * runInformationProcessors starts at TRAFFIC and updateNav runs POSITION on its own.
     */
    private static final byte ANNOUNCEMENT = 4;
    private static final byte CAMERA = 3;
    private static final byte POSITION = 0;
    private static final byte TRAFFIC = 1;
    private static final byte VECTORMAP = 2;
    
    private GPSPosition currPosition;
    private EnhancedDataManagerInternal dataManager;
    private RouteHandlerImpl detourHandler;
    private NavStatus navStatus;
    private RoutePOIConfiguration poiConfiguration;
    private POISearchInformation poisOnRoute;
    private NavProcessor[] processors;
    /**
     * Recalculation start times in seconds, newest first. Its length is getMaxRecalcsInTime, and
     * it stays null while that preference is zero or less.
     */
    private long[] recalcTimes;
    private RouteHandlerImpl routeHandler;
    private VectorMapHandler vectorMapHandler;
    
    /**
     * Field initializers run in textual order, so taskTimer below is built while this still holds
     * the Preferences singleton. The constructor's pref argument replaces it afterwards.
     */
    private Preferences preferences = Preferences.getInstance();
    private boolean initialized = false;
    private boolean destroyed = false;
    /**
     * -1 means no POI search has been issued since the last complete route. Otherwise it holds the
     * trip's remaining distance at the moment the last search started.
     */
    private double lastPOIUpdateRemainingDistance = -1.0;
    /**
     * Remaining distance of the latest non-partial trip seen by updateNav, -1 until then. The
     * heart beat compares it with the field above to decide POI refreshes.
     */
    private double tripRemainingDistance = -1.0;
    private boolean active = false;
    private TaskTimer taskTimer = new TaskTimer();
    /**
     * Refreshed by activate. The heart beat suspends the session once 60 seconds pass without a
     * refresh.
     */
    private long lastActiveTime = 0L;
    
    private NBContext nbContext;
    protected AnnouncementListener announceListener;
    private RouteListener routeListener;
    private NavListener navListener;
    private GuidanceInformationImpl guidanceInfo;
    
    public DefaultNavController(
    		NBContext nbCont, 
    		Preferences pref, 
    		IConfigData[] audableParams, 
    		RouteListener routeListener, 
    		NavListener navListener, 
    		AnnouncementListener announceListener) {
        
        super();
        this.nbContext = nbCont;
        this.preferences = pref;
        this.announceListener = announceListener;
        this.routeListener = routeListener;
        this.navListener = navListener;
        guidanceInfo = new GuidanceInformationImpl(audableParams);
        // guidanceInfo and announceListener must be set before this call, because the announcement
        // processor is built from the voice set and that listener.
        createProcessors();
        // Registers the timer at once, so the auto-suspend clock starts at construction.
        activate();
    }
    
    /**
     * Each call pushes back auto-suspend. The timer is registered with the dispatcher and global
     * listeners only on the inactive-to-active transition, so repeated calls do not register it
     * again.
     */
    private void activate() {
        lastActiveTime = System.currentTimeMillis();
        if (!active) {
            active = true;
            Dispatcher.getDispatcher().addHeartBeatListener(taskTimer);
            NBInternal.getNBInternal().getNBContext().addNBGlobalListener(taskTimer);
            
            if (BuildConfig.QA_LOGGING)
            	NBQALogger.logNavSessionState((int)nbContext.getNavSessionId(), 
            			(byte) 2);
        }
    }

    /**
     * True when the last getMaxRecalcsInTime recalcs all fell within getMaxRecalcsTimeLimit
     * seconds. Example with 3 recalcs in 60 s: recalcTimes [100,90,70] at second 120 gives
     * 120-70=50, which is within 60, so the limit is hit.
     */
    private boolean checkRecalcLimits(NavigationState ns) {
        long crrtSec = System.currentTimeMillis() / 1000;
        int recalcsInTime = preferences.getMaxRecalcsInTime();
        
        // The oldest slot becomes non-zero only after the configured number of recalcs has been
        // recorded.
        if (recalcTimes != null && recalcsInTime != 0
                && (recalcsInTime <= 0 || recalcTimes[recalcsInTime - 1] != 0L))
            if (crrtSec - recalcTimes[recalcsInTime - 1] <= preferences
                    .getMaxRecalcsTimeLimit())
                return true;

        return false;
    }

    /**
     * Array order sets the order in which runInformationProcessors and the query-completed fan-out
     * visit the processors.
     */
    private void createProcessors() {
        processors = new NavProcessor[5];
        processors[POSITION] = new PositionProcessor(this);
        processors[TRAFFIC] = new TrafficProcessor(this);
        processors[VECTORMAP] = new MapProcessor(this);
        processors[CAMERA] = new CameraProcessor(this);
        processors[ANNOUNCEMENT] = new AnnouncementProcessor(this, guidanceInfo.getVoiceSet(), 
                announceListener);
    }

    /**
     * Assumes the route has at least one maneuver; a count of zero would ask for index -1.
     */
    private NavManeuver getLastManeuver(ITrip trip) {
        RouteInformation ri = trip.getRouteInfo();
        int count = ri.getManeuverCount();
        return ri.getManeuver(count - 1);
    }

    /**
     * Reuses an existing vector map handler and publishes its map globally. The timer is installed
     * as status listener so it receives this route handler's callbacks.
     */
    private void initHandlers(RouteParameters params) {
        vectorMapHandler = initVectorMapHandler();
        NBInternal.getNBInternal().setVectorMapInformation(vectorMapHandler.getVectorMap());
        routeHandler = (RouteHandlerImpl) RouteHandler.getHandler(routeListener, nbContext, 
                preferences);
        routeHandler.setStatusListener(taskTimer);
        // Kept for the heart beat's POI prefetch; a null configuration disables it.
        poiConfiguration = params.getPoiConfiguration();
    }

    /**
     * A new NavStatus is built for each reset, and every processor is registered on it.
     */
    private void initStatusListeners(Trip t) {
        this.navStatus = new NavStatus(t);
        int c = processors.length;

        for (int i = 0; i < c; i++)
            navStatus.register(processors[i]);

    }

    /**
     * Does the full reset only on the first update after doNav, which clears initialized, or right
     * after a recalculation. Other updates only clear the static flag.
     */
    private void initTripState(Trip nt) {
        nt.setStaticTrip(false);
        NavigationState ns = nt.getNavigationState();

        if (!initialized || ns.isJustDidRecalc()) {
            resetProcessors();
            initStatusListeners(nt);

            if (!initialized) {
                // The first pass sets CREATED on the state directly, while the post-recalc pass
                // goes through navStatus.updateStatus.
                ns.setStatus(ITrip.STATUS_CREATED);
            } else {
                this.navStatus.updateStatus(ITrip.STATUS_NAVIGATING);
            }

            initialized = true;
        }
    }

    private VectorMapHandler initVectorMapHandler() {
        if (vectorMapHandler == null)
            vectorMapHandler = VectorMapHandler.getVectorMapHandler(new VectorMapProperty(
                    preferences), null);

        return vectorMapHandler;
    }

    /**
     * Error code 3 is the confirmation signal that processOffRoute throws when the recalc limit is
     * hit. It clears the error and moves to CONFIRM_RECALC instead of ERROR.
     */
    private void onNavException(NBException nbe, Trip t) {
        if (nbe.getErrorCode() == 3) {
            t.getNavigationState().setError(0);
            this.navStatus.updateStatus(ITrip.STATUS_CONFIRM_RECALC);
        } else {
            t.getNavigationState().setError(nbe.getErrorCode());
            this.navStatus.updateStatus(ITrip.STATUS_ERROR);
        }
    }

    /**
     * Picks a recalc reason, asks for confirmation when the recalc limit is reached, otherwise
     * starts a new route request and plays the matching prompt.
     */
    private void processOffRoute(GPSPosition currPos, Trip t) throws NBException {
        NavigationState ns = t.getNavigationState();
        boolean pedestNav = preferences.isPedestrianNavigation();
        //Off route processor should not be called if the rerouting of initial route is
        // required
        if (pedestNav || (!ns.isInitialRouteMatch() && 
                withinStartupRange(currPos, (RouteInformationImpl) t.getRouteInfo())))
            return;

        boolean doIncr = false;
        RouteInformation ri = t.getRouteInfo();
        int rcReason = ns.getRecalcReason();
        // Reason 5 is kept as given and any other stored reason becomes 4. Reason 8 overrides both
        // when the partial route has run out at the current maneuver.
        int defaultRecalcReason = (rcReason == 5) ? 
                rcReason : 4;

        if (ns.getCurrentManeuver() != null
                && NavUtil.partialRouteExhausted(ri,ns
                        .getCurrManeuverNumber()))
            defaultRecalcReason = 8;

        NavManeuver lastMan = getLastManeuver(t);
        DataPoint dp = lastMan.getLastPoint();
        double dist = Spatial.losDistance(dp.latitude, dp.longitude, currPos
                .getLatitude(), currPos.getLongitude(), null);

        // Soft recalc: the last maneuver's polyline is still incomplete and the fix is within the
        // update distance of its last point, so the request uses reason 3 and the soft recalc
        // prompt.
        if (lastMan != null && !lastMan.isPolylineComplete()
                && dist < preferences.getUpdateDistance()) {
            doIncr = true;
        }

        // A hard recalc past the limit, with no earlier denial, plays the confirmation prompt and
        // throws code 3 without sending a request; onNavException then sets CONFIRM_RECALC.
        if (!doIncr)
            if (checkRecalcLimits(ns) && ns.getRelcDeniedCounter() == 0) {
                ((AnnouncementProcessor) processors[ANNOUNCEMENT])
                        .playWithPos(InstructionSet.MANEUVER_RECALC_CONFIRM_POS);
                throw new NBException(3);
            }

        // Requests start only while the trip is off the ferry. The prompt and analytics follow
        // only when updateRouteInternal reports a started request.
        if ((!pedestNav || ns.getRelcDeniedCounter() == 0)
                && t.getNavigationState().getFerryStatus() == ITrip.OFF_FERRY
                && updateRouteInternal(
                        doIncr ? 3 : defaultRecalcReason, 
                                currPos, t)) {

            if (!t.getAnnounceState().isNoRecalcMessage()) {
                ((AnnouncementProcessor) processors[ANNOUNCEMENT])
                        .playWithPos(doIncr ? InstructionSet.MANEUVER_SOFT_RECALC_POS
                                : InstructionSet.MANEUVER_RECALC_POS);
            }
            // Client config flag 14 gates analytics logging of route state.
            if (NBInternal.getNBInternal().getClientConfig().isEnabled(14)) {
                AnalyticsManager.logRouteState("recalc", 
                			(int)(t.getNavigationState().getTripRemainTime()), 
                			(float)(t.getNavigationState().getTripRemainDistance()));
            }
        }
    }

    private void resetProcessors() {
        if (processors != null) {
            int i = 0;
            int c = processors.length;

            for (; i < c; i++)
                processors[i].reset();
        }
    }

    /**
     * Allocates a fresh zeroed window so checkRecalcLimits starts counting anew; nothing is
     * allocated when the preference is zero or less.
     */
    private void resetRecalcTimes() {
        int maxRecalcs = preferences.getMaxRecalcsInTime();
        if (maxRecalcs > 0)
            recalcTimes = new long[maxRecalcs];
    }

    /**
     * Starts at TRAFFIC, skipping the position processor that updateNav already ran for this fix,
     * and passes the cached currPosition.
     */
    private void runInformationProcessors(Trip trip) throws NBException {
        int i = TRAFFIC;
        int c = processors.length;
        for (; i < c; i++)
            processors[i].process(currPosition, trip, navListener);
    }

    /**
     * Shifts the timestamps one slot toward the end, dropping the oldest, then stores the new time
     * at index 0. Example with three slots [90,70,40] at second 120: the result is [120,90,70].
     */
    private void updateRecalcTimes(NavigationState ns, long crrtSec) {
        if (recalcTimes != null) {
            if (preferences.getMaxRecalcsInTime() > 1) {
                int i = recalcTimes.length - 1;
                for (; i >= 1; i--)
                    recalcTimes[i] = recalcTimes[i - 1];

            }
            recalcTimes[0] = crrtSec;
        }
    }
    
    /**
     * Returns whether a recalculation was accepted; the nav listener can veto it through
     * beforeUpdateRoute.
     */
    private boolean updateRouteInternal(int crrtReason, GPSPosition currPos, Trip t)
            throws NBException {

        // The else pairs with the inner if. With a request in flight, only reason 8 against a full
        // navigation request cancels it and continues; any other in-flight case returns false at
        // once.
        if (routeHandler.isRequestInProgress()) 
        	if (crrtReason == 8 && 
        			routeHandler.isFullNavRequest()) 
        		// automatically reroute after the partial route was 
        		// exhausted when it reaches end of partial route.
        		routeHandler.cancelRequest();
        	else 
        		return false;

        boolean requestStarted = false;

        if (navListener.beforeUpdateRoute(t)) {
            NavigationState ns = t.getNavigationState();
            // Recorded before the request so checkRecalcLimits counts this attempt.
            updateRecalcTimes(ns, System.currentTimeMillis() / 1000);
            // Resets startup matching, so the new route must again collect getStartupMinMatches
            // matches starting from this fix.
            ns.setInitialFix(currPos);
            ns.setInitialRouteMatch(false);
            ns.setInitialRouteMatchesNeeded(preferences.getStartupMinMatches());
            t.getRouteParameters().setRecalcReason(crrtReason);

            RouteParameters rp = t.getRouteParameters();
            rp.setRouteInfo(t.getRouteInfo());
            routeHandler.setRecalc(true);
            if (rp.getRouteConfiguration().isEnabled(RouteConfiguration.ENHANCED_ROUTE)) 
                rp.setPartialRequest(true);
            // In pedestrian mode no status change or request is issued, yet requestStarted is
            // still set to true.
            if(!preferences.isPedestrianNavigation()){	
            	this.navStatus.updateStatus(ITrip.STATUS_UPDATING_ROUTE);
            	routeHandler.startRequest(rp);
            }
            requestStarted = true;
        }
        return requestStarted;
    }

    /**
     * Derives the next trip status from the current status, the turn state and the route handler,
     * then pushes it through navStatus.
     */
    private void updateStatus(GPSPosition currPos, Trip t) {
        NavigationState ns = t.getNavigationState();
        RouteInformation ri = t.getRouteInfo();
        int nsCrrtStatus = ns.getStatus();
        int newStatus = -1;
        AnnouncementState as = t.getAnnounceState();

        if (nsCrrtStatus == ITrip.STATUS_NAVIGATING
                || nsCrrtStatus == ITrip.STATUS_NAVIGATING_STARTUP
                || nsCrrtStatus == ITrip.STATUS_INITIAL_ROUTE
                || nsCrrtStatus == ITrip.STATUS_UPDATING_ROUTE
                || nsCrrtStatus == ITrip.STATUS_ARRIVING) {

            // Arrival needs the destination maneuver's instruction to have been played. Remaining
            // times and distances are then zeroed and the announcement flags cleared.
            if (NavUtil.getManeuverType(ns.getTurnCode()) == ITrip.MANEUVER_TYPE_DEST
                    && as.isInstructPlayed()) {
                as.setContinuePlayed(false);
                as.setPrepPlayed(false);
                as.setInstructPlayed(false);
                ns.setShowStack(false);
                ns.setTurnRemainTime(0L);
                ns.setTurnRemainDistance(0.0D);
                ns.setTripRemainDistance(0.0D);
                ns.setTripRemainTime(0L);
                newStatus = ITrip.STATUS_ARRIVED;
                
                /*log nav session end*/
                if (BuildConfig.QA_LOGGING)
                	NBQALogger.logNavSessionEnd((int)nbContext.getNavSessionId());
                if (NBInternal.getNBInternal().getClientConfig().isEnabled(14)) {
    				com.jalnetec.nb.analytics.AnalyticsManager.logRouteState("arrived", t);
    			}
            } else if (nsCrrtStatus == ITrip.STATUS_ARRIVING
                    || (NavUtil.getManeuverType(ns.getTurnCode()) == ITrip.MANEUVER_TYPE_DEST && 
                            ns.getPos() == InstructionSet.MANEUVER_PREPARE_POS)) {
                // Once ARRIVING, the status stays there until the arrival instruction plays. It is
                // also entered when the destination maneuver reaches its prepare position.
                newStatus = ITrip.STATUS_ARRIVING;
            } else if (!ns.isInitialRouteMatch()) {
                // Until the initial route match, the trip stays in startup.
                newStatus = ITrip.STATUS_NAVIGATING_STARTUP;
            } else {
                if (nsCrrtStatus != ITrip.STATUS_ARRIVING)
                    newStatus = ITrip.STATUS_NAVIGATING;
                else
                    newStatus = ITrip.STATUS_ERROR;
            }
        } else if (this.routeHandler.isRequestInProgress()
                && (!routeHandler.getRouteParameters().getRouteConfiguration().
                		isEnabled(RouteConfiguration.ENHANCED_ROUTE) || 
                		routeHandler.getRouteParameters().isPartialRequest())) {
            // For any other current status, a request in flight shows as UPDATING_ROUTE, except a
            // non-partial request on an enhanced route.
            newStatus = ITrip.STATUS_UPDATING_ROUTE;
        } else if (ri.getRouteError() == 3000
                || ri.getRouteError() == 3008) {
            // Route errors 3000 and 3008 are logged; every remaining case also becomes ERROR, only
            // without the log.
            Debug.log("Setting nav status to STATUS_ERROR", Debug.DEBUG_SOURCE_NAVIGATION, Debug.DEBUG_LEVEL_ERROR);
            newStatus = ITrip.STATUS_ERROR;
        } else
            newStatus = ITrip.STATUS_ERROR;

        this.navStatus.updateStatus((short) newStatus);
    }

    /**
     * Inclusive line-of-sight test: a distance equal to the radius counts as inside.
     */
    private boolean withinDestinationRange(GPSPosition pos, Location loc, 
            double arrivingRadius) {
        
        double currDistToDest = Spatial.losDistance(pos.getLatitude(), pos.getLongitude(), 
                loc.getLatitude(),loc.getLongitude(), null);

        if (BuildConfig.DEBUG)
            Debug.log("In arrival radius=" + (currDistToDest <= arrivingRadius) + " arrivingRange="
                    + arrivingRadius + ", currDistToDest=" + currDistToDest, Debug.DEBUG_SOURCE_NAVIGATION, Debug.DEBUG_LEVEL_INFO);
        if (BuildConfig.QA_LOGGING)
        	QALogger.logAppState("In destradius:" + 
        			(currDistToDest <= arrivingRadius ? "T":"F"));
        return currDistToDest <= arrivingRadius;
    }

    private boolean withinStartupRange(GPSPosition currPos, RouteInformationImpl ri) {
        // Returns false before doNav has created a route handler, so processOffRoute does not take
        // its startup early return then.
        if (routeHandler == null) 
            return false;
        double startupLat = ri.getRouteStartLat();
        double startupLon = ri.getRouteStartLon();
        double startupRadius = ri.getStartupRadius();
        double currentRadius = Spatial.losDistance(currPos.getLatitude(),
                currPos.getLongitude(), startupLat, startupLon, null);
        if (BuildConfig.DEBUG)
            Debug.log("In startup radius=" + (currentRadius <= startupRadius) + " startup radius="
                    + startupRadius + ", current radius=" + currentRadius, Debug.DEBUG_SOURCE_NAVIGATION, Debug.DEBUG_LEVEL_INFO);
        if (BuildConfig.QA_LOGGING)
        	QALogger.logAppState("In Startupradius:" + 
        			(currentRadius <= startupRadius ? "T":"F"));
        return currentRadius <= startupRadius;
    }
    
    public void announce(int action) {
    	// No trip is given, so the announcement processor receives null.
    	announce(action, null);
    }
    
    public void announce(int action, ITrip it) {
    	if (destroyed)
            throw new IllegalStateException("Destroyed instance");
        ((AnnouncementProcessor) processors[ANNOUNCEMENT]).announce(action, (Trip) it);
    }
    
    public void announceTraffic() {
        if (destroyed)
            throw new IllegalStateException("Destroyed instance");
        
        ((AnnouncementProcessor) processors[ANNOUNCEMENT]).announceTraffic();
    }
    
    public void cancelDetour() {
        // Affects only a detour started by doDetour; the main route request is separate.
        if (detourHandler != null)
            detourHandler.cancelRequest();
    }

    public void cancelRequest() {
        if (routeHandler != null)
            routeHandler.cancelRequest();
    }

    public void destroy(ITrip t) {
    	
    	// Read first because nbContext is cleared below and the final log needs the id. suspend
    	// runs before the references are nulled, since its logging reads nbContext and it cancels
    	// through routeHandler.
    	long navSessionId = nbContext.getNavSessionId();
    	
        destroyed = true;
        suspend();
        int i = 0;
        int c = processors.length;

        for (; i < c; i++)
            processors[i].destroy();
        
        if (t != null)
            ((Trip) t).destroy();
        
        announceListener = null;
        if (this.guidanceInfo != null) {
        	this.guidanceInfo.destroy();
        	this.guidanceInfo = null;
        }
        navListener = null;
        navStatus = null;
        nbContext = null;
        preferences = null;
        processors = null;
        routeHandler = null;
        vectorMapHandler = null;
        
        // Clears the vector map published by initHandlers.
        NBInternal.getNBInternal().setVectorMapInformation(null);
        
        TPSQueryBuilder.destroy();
        
        if (taskTimer != null)
            taskTimer.destroy();
        
        if (BuildConfig.QA_LOGGING)
        	NBQALogger.logNavSessionState((int)navSessionId, 
        			(byte) 3);
    }
    
    public void doDetour(RouteParameters rp) {
        doDetour(rp, routeListener);
    }

    /**
     * Uses its own handler, so the main routeHandler and its status listener are untouched. Reason
     * 7 and a non-partial request are forced onto the caller's parameters.
     */
    public void doDetour(RouteParameters params, RouteListener routeListener) {

        if (destroyed)
            throw new IllegalStateException("Destroyed instance");

        // A detour needs an existing route in the parameters.
        if (params == null || params.getDetourParameters() == null
                || params.getRouteInfo() == null)
            throw new IllegalArgumentException("Input parameters error or "
                    + "detour is not allowed if there is no current route " + 
                    "information");
        
        activate();
        detourHandler = (RouteHandlerImpl) RouteHandler.getHandler(routeListener, nbContext, 
                preferences);
        params.setRecalcReason(7);
        params.setPartialRequest(false);
        detourHandler.startRequest(params);
    }

    /**
     * Starts a new session. Clearing initialized makes the next updateNav reset processors and
     * status, and the session id is the current time in milliseconds.
     */
    public void doNav(RouteParameters rp) {
        if (destroyed)
            throw new IllegalStateException("Destroyed instance");
        if (rp == null)
            throw new IllegalArgumentException("Input parameters error");
        
        initialized = false;
        activate();
        nbContext.setNavSessionId(System.currentTimeMillis());
        AnalyticsManager.setNavSessionId(nbContext.getNavSessionId());
        
        if (BuildConfig.QA_LOGGING) {
        	NBQALogger.logNavSessionStart((int)nbContext.getNavSessionId());
        }
        
        // Clears the recalc window for the new session.
        resetRecalcTimes();
        // Enhanced routes are requested partial first; the heart beat later asks for the full
        // route.
        rp.setPartialRequest(rp.getRouteConfiguration().isEnabled(RouteConfiguration.ENHANCED_ROUTE));
        rp.setInitialRequest(true);
        initHandlers(rp);
        if (preferences.isAnnouncing() && preferences.isAnnouncingPrep()) // initial
                                                                            // prep
                                                                            // audio
            ((AnnouncementProcessor) processors[ANNOUNCEMENT]).playWithPos(InstructionSet.MANEUVER_CALC_POS);
        routeHandler.startRequest(rp);
    }

    public EnhancedDataManagerInternal getDataManager() {
        return dataManager;
    }
    
    public GuidanceInformation getGuidanceInformation() {
        return this.guidanceInfo;
    }

    public Preferences getNavPreferences() {
        return preferences;
    }

    public NavStatus getNavStatus() {
        return navStatus;
    }

    public RouteHandler getRouteHandler() {
        return routeHandler;
    }

    public VectorMapHandler getVectorMapHandler() {
        return vectorMapHandler;
    }

    public MapProcessor getVectorMapProcessor() {
        return (MapProcessor) processors[VECTORMAP];
    }

    /**
     * Prefetch vector map tile
     */
    public void prefetchInitialMap(GPSPosition pos, int radius) {
        // Marks a square of tiles centred on the position's tile at the route map zoom, then
        // starts one request. Radius r gives (2r+1)² tiles; for example, radius 1 marks 9 tiles
        // from x-1..x+1 by y-1..y+1. The one-element arrays are out parameters filled by Spatial.
        VectorMapHandler vmh = initVectorMapHandler();
        VectorMapInformation mvi = vmh.getVectorMap();
        int tx[] = new int[] { 0 };
        int ty[] = new int[] { 0 };
        int tz = preferences.getrouteMapTz();
        double mercX[] = new double[] { 0 };
        double mercY[] = new double[] { 0 };
        double lat = pos.getLatitude();
        double lon = pos.getLongitude();
        Spatial.mercatorForward(lat, lon, mercX, mercY);
        Spatial.mercatorToTile(mercX[0], mercY[0], tz, tx, ty, 0);
        
        int minX = tx[0] - radius;
        int minY = ty[0] - radius;
        int maxX = tx[0] + radius;
        int maxY = ty[0] + radius;
        
        for (int i = minX; i <= maxX; i++)
            for (int j = minY; j <= maxY; j++) {
                mvi.getTile(i,j, tz, true, 1);
            }

        try {
            // A failure here is only logged; the caller is not told.
            vmh.startRequest();
        } catch (Exception e) {
            Debug.log("DefaultNavController prefetchInitialVectorMap"
                    + e.getMessage(), Debug.DEBUG_SOURCE_NAVIGATION, Debug.DEBUG_LEVEL_ERROR);

        }
    }

    public void setDataManager(EnhancedDataManager dataManager) {
        this.dataManager = (EnhancedDataManagerInternal) dataManager;
    }
    
    /**
     * Can run while already inactive: it still cancels both requests and unregisters the timer,
     * and it logs only when the session was active. The heart beat calls it after the idle
     * timeout, and updateNav, doNav and doDetour reactivate the session.
     */
    public void suspend() {
        
    	if (active) {
             if (BuildConfig.QA_LOGGING){
            	 NBQALogger.logNavSessionState((int)nbContext.getNavSessionId(), 
            			 (byte) 1);
             }
        }
        
        active = false;
        
        cancelDetour();
        cancelRequest();
        Dispatcher.getDispatcher().removeHeartBeatListener(taskTimer);
        NBInternal.getNBInternal().getNBContext().removeNBGlobalListener(taskTimer);
    }
    
    /**
     * Handles one GPS fix: runs the position processor, updates the status, then chooses between
     * off-route handling and the information processors, and finally reports the trip to the nav
     * listener.
     */
    public void updateNav(GPSPosition currPos, ITrip it) throws NBException {
        
        if (destroyed)
            throw new IllegalStateException("Destroyed instance");

        // Fixes that arrive while a route reply is being processed are dropped.
        if (routeHandler != null && routeHandler.isReplyInProgress())
            return;

        if (it == null || it.getNavigationState() == null) {
            Debug.log("ENTER updateNav: Trip or Navigation State are not "
                    + "initialized", Debug.DEBUG_SOURCE_NAVIGATION, Debug.DEBUG_LEVEL_INFO);
            return;
        }

        long before = System.currentTimeMillis();

        if (BuildConfig.DEBUG)
            Debug.log("ENTER updateNav, @" + before, Debug.DEBUG_SOURCE_NAVIGATION, Debug.DEBUG_LEVEL_INFO);
        
        // Every accepted fix resets the auto-suspend clock.
        activate();

        Trip t = (Trip) it;
        this.initTripState(t);
        // vectorMapHandler must already exist, so doNav or prefetchInitialMap has to run first.
        t.setVectorMapInfo(this.vectorMapHandler.getVectorMap());
        currPosition = currPos;

        try {
            // The position processor runs first, so the status and route-match checks below see
            // this fix's state.
            processors[POSITION].process(currPos, t, navListener);
            this.updateStatus(currPos, t);

            NavigationState ns = t.getNavigationState();
            NavManeuver currManeuver = ns.getCurrentManeuver();
            // When a recalc is flagged, the trip is in startup, or the current maneuver is
            // partial, off-route handling runs unless the trip is arriving inside the arrival
            // radius; the information processors run afterwards in either case.
            if (ns.isRecalcRoute() || ns.getStatus() == ITrip.STATUS_NAVIGATING_STARTUP 
                    || (currManeuver != null && currManeuver.isPartial())) {
                if (ns.getStatus() != ITrip.STATUS_ARRIVING || 
                        !withinDestinationRange(currPos, 
                                t.getRouteInfo().getDestination().getLocation(),
                        ((RouteInformationImpl) t.getRouteInfo()).getArrivingRadius()))
                    processOffRoute(currPos, t);
                this.runInformationProcessors(t);
            }
            else if (t.getNavigationState().isOnRoute() || 
                    t.getNavigationState().getStatus() == ITrip.STATUS_ARRIVED) {
                // On route or arrived, only the information processors run.
                this.runInformationProcessors(t);
            }
            else {
                // Counts off-route fixes only after the initial route match. Recalc fires when the
                // count reaches getOrIgnore or right after a recalc. Example with a threshold of 3
                // and a count of 1: this fix makes 2 and no recalc follows; the next makes 3 and
                // calls processOffRoute.
                int recalcCount = ns.getRecalcCount();
                boolean doRecalc = false;
                boolean initialRouteMatch = ns.isInitialRouteMatch();

                if (initialRouteMatch) {
                    recalcCount++;
                    doRecalc = recalcCount >= preferences.getOrIgnore()
                            || ns.isJustDidRecalc();
                }

                ns.setRecalcCount(recalcCount);

                // While arriving inside the arrival radius, the off-route recalc is skipped.
                if ((!doRecalc)
                        || (ns.getStatus() == ITrip.STATUS_ARRIVING && 
                                withinDestinationRange(currPos,
                                        t.getRouteInfo().getDestination().getLocation(),
                                ((RouteInformationImpl) t.getRouteInfo()).getArrivingRadius()))) {

                    runInformationProcessors(t);
                } else {
                	if (BuildConfig.QA_LOGGING) 
	                	QALogger.logOffRoute((byte)recalcCount, 
	                			(byte)ns.getWrongWayCount(), "RECALC");
                	
                    processOffRoute(currPos, t);
                }
            }
        } catch (NBException nbe) {
            // Exceptions from the processors or processOffRoute become an error or confirm status,
            // and the update still completes below.
            onNavException(nbe, t);
        }

        // Attaches the latest POI results stored by SearchListener.
        t.setPOISearchInformation(poisOnRoute);
        // Partial routes leave tripRemainingDistance unchanged, so POI refresh distances come only
        // from complete routes.
        if (!t.isPartialRoute()) 
        	tripRemainingDistance = t.getNavigationState().getTripRemainDistance();
        
        if (BuildConfig.QA_LOGGING) {
        	NBQALogger.logNavState(t.getNavigationState());
        }
        navListener.onNavUpdateCompleted(t);

        if (BuildConfig.DEBUG) {
            long ela = System.currentTimeMillis();
            Debug.log(t.getNavigationState(), Debug.DEBUG_SOURCE_NAVIGATION, Debug.DEBUG_LEVEL_INFO);
            Debug.log("LEAVE updateNav, @" + ela + ", spent time=" + 
                    (ela - before), Debug.DEBUG_SOURCE_NAVIGATION, Debug.DEBUG_LEVEL_INFO);
        }
    }

    /**
     * Public recalc entry point. Failures go through onNavException and report false. The recalc
     * window is cleared afterwards whether or not a request began.
     */
    public boolean updateRoute(int recalcReason, GPSPosition pos, ITrip trip) {
        boolean startedRequest = false;
        try {
            startedRequest = updateRouteInternal(recalcReason, pos, (Trip) trip);
        } catch (NBException nbe) {
            this.onNavException(nbe, (Trip) trip);
            startedRequest = false;
        }
        resetRecalcTimes();

        return startedRequest;
    }

    /**
     * Only the heart beat and the query callbacks do work here, and both return early while the
     * controller is suspended.
     */
    private class TaskTimer implements HeartBeatListener, StatusListener, NBGlobalListener {
        /**
         * Time of the last partial route reply; -1 when no upgrade to a full route is pending.
         */
        private long lastPartialRoute = -1L;
        /**
         * Time of the last complete route reply; -1 until one arrives.
         */
        private long lastCompleteRoute = -1;
        private long lastPronunRequestTime = -1;
        private byte pronunRequestCount = 0;
        private final byte PRONUN_RETRY_MAX = 3;
        private final int PRONUN_QUERY_INTERVAL = 300000; // ms
        private POISearchHandler handler;
        private boolean delayedPOIUpdate;
        private boolean pronunFetchComplete = false;
        private final int AUTO_SUSPEND_TIMEOUT = 60000;
        private boolean useTrafficPolling;

        private TaskTimer() {
            handler = POISearchHandler.getHandler(new SearchListener(), 
                    NBInternal.getNBInternal().getNBContext());
            delayedPOIUpdate = false;
            // Read once at construction, so a later change to the preference has no effect on this
            // timer.
            useTrafficPolling = preferences.isUSE_TRAFFIC_POLLING();
        }

        private void destroy() {
            if (handler != null) {
                if (handler.isRequestInProgress())
                    handler.cancelRequest();
                handler = null;
            }
        }

        /**
         * Skips when there is no fix, no POI configuration, or a search already running. It
         * searches along the current route ID with the configured distance, width, result count
         * and categories.
         */
        private void prefetchPOI() {
            if (currPosition != null && poiConfiguration != null && !handler.isRequestInProgress()) {
                POISearchParameters params = 
                    new POISearchParameters(currPosition,
                            poiConfiguration.getSearchScheme());
                params.setRouteID(routeHandler.getRouteInformation().getRouteID());
                params.setSearchSource((byte) 2);
                params.setDistance(poiConfiguration.getSearchDistance());
                params.setWidth(poiConfiguration.getSearchWidth());
                params.setDesiredResultCount(poiConfiguration.getResultCount());
                Vector cat = poiConfiguration.getSearchCagetories(); 
                if (cat != null) {
                    int i = 0;
                    int c = cat.size();
                    for (; i < c; i++) {
                        params.addSearchCategory((String) cat.elementAt(i));
                    }
                }

                handler.startRequest(params);
                // Records the remaining distance so the heart beat waits for another search
                // distance of travel.
                lastPOIUpdateRemainingDistance = tripRemainingDistance;
            }

        }

        /**
         * Counts an attempt even when there is nothing to request. When there are no names to
         * fetch it marks the fetch complete, which stops the retries.
         */
        private void prefetchPronun() {
            if (preferences.isStreetAudioNeeded()) {
                PronunRequest pron = new PronunRequest(routeHandler.getRouteInformation(), 
                        routeHandler.getRouteParameters().getRouteOptions().getPronunStyle());
                if (pron.getRequestingNameCount() > 0)
                    pron.start();
                else
                    pronunFetchComplete = true;
                
                pronunRequestCount ++;
                lastPronunRequestTime = System.currentTimeMillis();
            }
        }

        public void onConnectionClose() {
        }

        public void onConnectionOpen() {
        }

        public void onError(Throwable t) {
        }

        public void onHeartBeat() {
            if (!active)
                return;
            long now = System.currentTimeMillis();
            // 60 seconds without activate suspends the session.
            if (now - lastActiveTime >= AUTO_SUSPEND_TIMEOUT)
                suspend();
            else if (lastPartialRoute != -1 && now - lastPartialRoute >= 5000L) {
                routeHandler.startFullRequest();
                lastPartialRoute = -1;
            } else if (lastCompleteRoute != -1
                    || (routeHandler != null && routeHandler.getRouteParameters() != null && 
                    		!routeHandler.getRouteParameters().getRouteConfiguration().isEnabled(RouteConfiguration.ENHANCED_ROUTE))) {
                // The first refresh after a complete route waits until updateNav has recorded a
                // remaining distance. After that, a search starts once travel exceeds the search
                // distance. Example: last 50000 m, now 44000 m, search distance 5000 m gives a
                // difference of 6000, which triggers a search.
                if (delayedPOIUpdate && tripRemainingDistance != -1) {
                    prefetchPOI();
                    delayedPOIUpdate = false;
                } else if (poiConfiguration != null && (lastPOIUpdateRemainingDistance != -1 || 
                        tripRemainingDistance != -1) &&
                        (lastPOIUpdateRemainingDistance - tripRemainingDistance) > 
                            poiConfiguration.getSearchDistance())
                    prefetchPOI();
                
                // Traffic is queried each beat until the initial update is over, or every beat
                // when polling is enabled.
                if (!((TrafficProcessor) processors[TRAFFIC]).initialTrafficUpdateOver || 
                        useTrafficPolling)
                    ((TrafficProcessor) processors[TRAFFIC]).sendTrafficQuery();

                // Retries pronunciation fetches up to 3 times, at least 300000 ms apart, until one
                // reports complete.
                if (preferences.isStreetAudioNeeded() && 
                        !pronunFetchComplete && pronunRequestCount < PRONUN_RETRY_MAX &&
                        lastPronunRequestTime != -1 && 
                        (now - lastPronunRequestTime) > PRONUN_QUERY_INTERVAL)
                    prefetchPronun();
            }

        }

        public void onIden(IdenInformation newIdenInfo) {
        }

        /**
         * Type 1 marks a partial route and starts the 5-second upgrade timer. Type 2 marks a
         * complete route: it resets POI and pronunciation state, fetches pronunciations at once
         * and schedules a POI search for a later heart beat. Every query type is then passed to
         * all processors.
         */
        public void onQueryCompleted(int queryType) {
            if (!active)
                return;

            if (queryType == 1)
                this.lastPartialRoute = System.currentTimeMillis();
            else if (queryType == 2) {
                this.lastCompleteRoute = System.currentTimeMillis();
                lastPOIUpdateRemainingDistance = -1;
                this.lastPronunRequestTime = -1;
                this.pronunRequestCount = 0;
                this.pronunFetchComplete = false;
                this.prefetchPronun();
                delayedPOIUpdate = true;
            }

            int c = processors.length;

            for (int i = 0; i < c; i++)
                processors[i].onQueryCompleted(queryType);
        }

        public void onRequestStart(String requestId) {
            if (!active)
                return;

            // Without polling, traffic is queried at the start of each route request once a
            // complete route exists.
            if (!useTrafficPolling && lastCompleteRoute != -1)
                ((TrafficProcessor) processors[TRAFFIC]).sendTrafficQuery();
        }

        public void onStateChanged(int state) {
        }

    }

    private class SearchListener implements POISearchListener {

        /**
         * Stamps each POI's location with its tile at the route map zoom, then keeps the results
         * for updateNav to attach. It returns without storing them if the controller is destroyed
         * or preferences are cleared, including partway through the loop.
         */
        public void onLocalSearch(POISearchInformation results, POISearchHandler handler) {
            if (destroyed || results == null || preferences == null)
                return;
            int i=0;
            int c=results.getResultCount();
            for (;i<c;i++) {
                POI p = results.getPOI(i);
                int tx[] = new int[]{0};
                int ty[] = new int[]{0};
                if (preferences == null)
                    return;
                int tz = preferences.getrouteMapTz();
                Spatial.latlonToTile(
                        p.getPlace().getLocation().getLatitude(), 
                        p.getPlace().getLocation().getLongitude(), 
                        tz, tx, ty);
                p.getPlace().getLocation().setTx(tx[0]);
                p.getPlace().getLocation().setTy(ty[0]);
                p.getPlace().getLocation().setTz(tz);
                
                if (BuildConfig.QA_LOGGING && results != null) {
            		
            		int count = results.getResultCount();
            		if(count>0) {
            			for (int poiCount = 0; poiCount < count; poiCount++) {
            				NBQALogger.logPlace("poi-amr-result", 
            						results.getPOI(poiCount).getPlace());
            			}
            		} else {
            			QALogger.logAppState("poi-amr-no-results");
            		}
            	}
            }

            // Replaces any earlier results.
            poisOnRoute = results;
        }

        public void onRequestCancelled(NBHandler handler) {
        }

        public void onRequestComplete(NBHandler handler) {
        }

        public void onRequestError(NBException e, NBHandler handler) {
        }

        public void onRequestProgress(int percent, NBHandler handler) {
        }

        public void onRequestStart(NBHandler handler) {
        }

        public void onRequestTimedOut(NBHandler handler) {
        }
    }

}
