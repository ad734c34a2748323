/*
 * Drives one route request at a time and turns each server reply into a Trip for the route
 * listener. startRequest stores the parameters, takes the detour and enhanced-routing flags from
 * them, builds a RouteRequest and starts it. The network layer then calls back through the
 * IRequestListener methods, and onReply parses route, traffic and speed-camera data into a new
 * Trip. With enhanced routing a partial route may arrive first; the handler then marks the
 * parameters so startFullRequest can ask for the full route while reusing the stored route
 * information. Errors and timeouts are either reported to the listener or retried as a full
 * request, up to a fixed count.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.analytics.internal.AnalyticsManager;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.data.DataPolyLine;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.debug.NBQALogger;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.internal.data.DataPlace;
import com.jalnetec.nb.internal.data.DataTrafficFlow;
import com.jalnetec.nb.internal.data.DataTrafficIncidents;
import com.jalnetec.nb.internal.data.DataTrafficRecordIdentifier;
import com.jalnetec.nb.internal.network.HashUtil;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.nb.navigation.RouteConfiguration;
import com.jalnetec.nb.navigation.RouteHandler;
import com.jalnetec.nb.navigation.RouteInformation;
import com.jalnetec.nb.navigation.RouteListener;
import com.jalnetec.nb.navigation.RouteParameters;
import com.jalnetec.nb.navigation.VectorMapInformation;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.util.Comparator;
import com.jalnetec.util.HeapSort;
import com.jalnetec.util.Spatial;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps per-request state in fields that startRequest sets and that onReply and the error
 * callbacks read, so only one request may be active at a time; startRequest throws if another is
 * running.
 */
public class RouteHandlerImpl extends RouteHandler implements IRequestListener {
    /**
     * Set through setRecalc before a request. While true, a detour reply is handled as a normal
     * route and the first-trip bookkeeping restarts. onReply clears it at the end.
     */
    private boolean recalc = false;

    private RouteParameters routeParams = null;

    /**
     * Copied from the parameters on each startRequest; a detour reply goes to onDetourProcessed
     * instead of onRouteProcessed unless recalc is set.
     */
    private boolean detour = false;

    /**
     * Whether the route configuration enables ENHANCED_ROUTE, captured per request; it selects the
     * partial/full reply handling in onReply.
     */
    private boolean enhancedRoute = false;

    /**
     * Counts failed or timed-out enhanced full requests; it is reset on every reply, and the
     * fourth failure is reported instead of retried.
     */
    private int retryCount = 0;

    /**
     * True only while onReply is running.
     */
    private boolean processingReply = false;

    private StatusListener statusListener = null;

    private RouteInformationImpl routeInfo;

    /**
     * With enhanced routing, the trip from the first reply, kept so the next reply can inherit its
     * state; it is cleared once that happens.
     */
    private Trip trip;

    private RouteListener listener;

    /**
     * The request most recently started; cancelRequest cancels it only while inProgress is set.
     */
    private RouteRequest request;

    /**
     * Set just before the request starts. It is cleared by cancel, completion, error, timeout and
     * by a partial reply to a partial enhanced request.
     */
    private boolean inProgress;

    private Preferences mPreferences = null;
    
    private NBContext mNBContext = null;

    /**
     * Sets the startup region around the first point of the first maneuver's polyline, using the
     * latest GPS fix as the current position or, failing that, the origin. Example: a position 200
     * away from that point with a tolerance of 100 gives max(1.5 * 200, 100) = 300. If any of the
     * four coordinates is exactly 0, the radius stays -1 and the start coordinates are stored as
     * found. rteInfo must be non-null because it is written at the end in every case.
     */
    private void calcRadius(RouteInformationImpl rteInfo) {

        double curLat = 0;
        double curLon = 0;

        double firstETALat = 0;
        double firstETALon = 0;

        double radiusMeters = -1;

        if (routeParams.getGpsHistory() != null && routeParams.getGpsHistory().getLatest() != null) {
            curLat = routeParams.getGpsHistory().getLatest().getLatitude();
            curLon = routeParams.getGpsHistory().getLatest().getLongitude();
        } else if (routeParams.getOrigin() != null) {
            curLat = routeParams.getOrigin().getLocation().getLatitude();
            curLon = routeParams.getOrigin().getLocation().getLongitude();
        }

        if (rteInfo != null && rteInfo.getManeuverCount() > 0) {

            DataPolyLine line = rteInfo.getManeuver(0).getDataPolyLine();

            if (line != null && line.getNumSegments() > 0) {
                firstETALat = line.getLat(0);
                firstETALon = line.getLon(0);
            }
        }

        // don't update startup data if either lat/lon is missing
        if (curLat != 0 && curLon != 0 && firstETALat != 0 && firstETALon != 0) {

            // Straight-line distance from the current position to the route start; the 1.5 factor
            // widens the region beyond it, and the preference tolerance sets its minimum.
            double lm = Spatial.losDistance(curLat, curLon, firstETALat, firstETALon, null);
            radiusMeters = Math.max(1.5 * lm, mPreferences.getOrToleranceDist());
            if (BuildConfig.QA_LOGGING) {
                NBQALogger.logNavStartupRegion(firstETALat, firstETALon, radiusMeters, lm);
            }
        }

        rteInfo.setStartupRadius(radiusMeters);
        rteInfo.setRouteStartLat(firstETALat);
        rteInfo.setRouteStartLon(firstETALon);
    }

    /**
     * A location is valid only when neither coordinate equals -999 and at least one text field
     * (area name, street, city, county, state, postal code, country, airport or address) is
     * non-empty, so coordinates alone never pass.
     */
    private boolean isValidLocation(Location location) {
        if ((location.getLatitude() == -999) || (location.getLongitude() == -999))
            return false;

        if (((location.getAreaName() != null) && (location.getAreaName().length() > 0))
                || ((location.getStreet() != null) && (location.getStreet().length() > 0))
                || ((location.getCity() != null) && (location.getCity().length() > 0))
                || ((location.getCounty() != null) && (location.getCounty().length() > 0))
                || ((location.getState() != null) && (location.getState().length() > 0))
                || ((location.getPostalCode() != null) && (location.getPostalCode().length() > 0))
                || ((location.getCountry() != null) && (location.getCountry().length() > 0))
                || ((location.getAirport() != null) && (location.getAirport().length() > 0))
                || ((location.getAddress() != null) && (location.getAddress().length() > 0)))
            return true;

        return false;
    }

    /**
     * Carry the previous trip's navigation, announce and route state over to the new trip.
     */

    private void preserve(Trip newTrip) {
        Trip oldTrip = this.trip;

        // The navigation state is passed by reference, so its back-reference to the trip has to be
        // pointed at the new trip next.
        newTrip.setNavigationState(oldTrip.getNavigationState());
        newTrip.getNavigationState().setTrip(newTrip);

        // Announce state goes through the new trip's copy method instead of being passed by
        // reference.
        newTrip.getAnnounceState().copy(oldTrip.getAnnounceState());

        RouteInformationImpl nri = (RouteInformationImpl) newTrip.getRouteInfo();
        RouteInformationImpl ori = (RouteInformationImpl) oldTrip.getRouteInfo();
        nri.preserve(ori);
    }

    /**
     * Maps the reply's status string to an error code. Any other value, null included, yields
     * 3000; null causes no exception because equals is called on the literal.
     */
    private short processErrorStatus(String status) {
        if ("bad-origin".equals(status))
            return (short) 3003;
        if ("bad-destination".equals(status))
            return (short) 3002;
        if ("no-route".equals(status))
            return (short) 3004;
        if ("no-detour".equals(status))
            return (short) 3010;
        if ("empty-route".equals(status))
            return (short) 3005;
        if ("ped-route-too-long".equals(status))
            return (short) 3011;

        return (short) 3000;
    }

    /**
     * Runs only when the route options' camera type is 1. It builds one vector from every place
     * child of the reply's speed-cameras element and gives that same vector to both the trip's
     * camera info and its camera state. A missing element still installs an empty vector.
     */
    private void processSpeedCameras(TPSElement eleReply, Trip trip) {

        if (routeParams.getRouteOptions().getCameraType() == 1) {
            Vector vSpeedCams = new Vector();

            TPSElement eleSpeedCams = tpschild.getone(eleReply, "speed-cameras");

            if (eleSpeedCams != null) {
                Enumeration placeElems = eleSpeedCams.enumChildren("place");

                if (placeElems != null) {
                    while (placeElems.hasMoreElements()) {
                        com.jalnetec.nb.data.SpeedCameraPlace place = DataPlace.getSpeedCameraPlace((TPSElement) placeElems.nextElement());

                        vSpeedCams.addElement(place);
                    }
                }
            }

            trip.getCameraInfo().setSpeedCameras(vSpeedCams);
            trip.getCameraState().setCameras(vSpeedCams);
        }
    }

    /**
     * Chains the reply's traffic flows into one flow that is shared by every maneuver, then
     * replaces the trip's incidents and traffic record identifier with those from the reply.
     */
    private void processTraffic(TPSElement reply, Trip trip) {

        RouteInformationImpl rteInfo = (RouteInformationImpl) trip.getRouteInfo();
        DataTrafficFlow trafFlow = null;
        Enumeration trafFlowEnum = reply.enumChildren("traffic-flow");
        int rteManListSize = rteInfo.getManeuverCount();

        Vector trafficFlows = new Vector();

        if (trafFlowEnum != null) {

            while (trafFlowEnum.hasMoreElements()) {
                TPSElement maneuverTraf = (TPSElement) trafFlowEnum.nextElement();
                DataTrafficFlow dataFlow = new DataTrafficFlow(maneuverTraf);

                trafficFlows.addElement(dataFlow);
            }

            // Sort the flows before chaining them onto the last one.

            sortTrafficFlows(trafficFlows);

            // After sorting, the last flow becomes the head and each earlier one is added to it
            // from back to front. For example, sorted A, B, C gives head C, then C.add(B), then
            // C.add(A).
            int arrayIndex = trafficFlows.size();

            if (arrayIndex > 0) {
                --arrayIndex;
                trafFlow = (DataTrafficFlow) trafficFlows.elementAt(arrayIndex);
            }

            while (--arrayIndex >= 0) {
                DataTrafficFlow dataFlow = (DataTrafficFlow) trafficFlows.elementAt(arrayIndex);

                trafFlow.add(dataFlow);
            }

            // Every maneuver gets the same head flow. If the enumeration exists but is empty,
            // trafFlow stays null and null is passed on.
            for (int i = 0; i < rteManListSize; ++i) {

                NavManeuverImpl curManeuver = (NavManeuverImpl) rteInfo.getManeuver(i);

                curManeuver.updateTrafficFlows(trafFlow);
            }
        }

        // New Reply will replace previous route traffic incidents.
        ((TrafficInformationImpl) trip.getTrafficInfo()).clearAllIncidents();

        // Load the reply's traffic incidents and record identifier into the trip
        new DataTrafficIncidents(tpschild.getone(reply, "traffic-incidents"), trip);

        ((TrafficInformationImpl) trip.getTrafficInfo())
                .setTrafficRecordIndentifier(new DataTrafficRecordIdentifier(tpschild.getone(reply,
                        "traffic-record-identifier"), trip, false));
        // The record identifier is set just above, so its session value can be logged here;
        // updateTraffic then runs on the newly loaded incidents.
        QALogger.logTrafficSession(((TrafficInformationImpl) trip.getTrafficInfo()).getTrafficRecordIndentifier()
                .getSessionValue());

        ((TrafficInformationImpl) trip.getTrafficInfo()).updateTraffic();
    }

    /**
	 * Sort traffic flows in place using the DataTrafficFlow ordering.
	 *
	 * @param trafficFlows should be sorted
	 */

	private void sortTrafficFlows(Vector trafficFlows) {

		// HeapSort reorders the vector in place through DataTrafficFlow.compareTo; the comparator
		// casts both elements, so the vector must hold only DataTrafficFlow objects.
		HeapSort.sort(trafficFlows, new Comparator() {
			public int compare(Object a, Object b) {
			return ((DataTrafficFlow)(a)).compareTo((DataTrafficFlow)(b));
		} });
	}

    /**
     * Cancels the request only while one is in progress and clears the flag in every case, so a
     * second call does nothing more.
     */
    public void cancelRequest() {

        if (inProgress) {
            request.cancel();
        }

        inProgress = false;
    }

    public RouteListener getListener() {
        return listener;
    }

    public RouteInformation getRouteInformation() {
        return routeInfo;
    }

    public RouteParameters getRouteParameters() {
        return routeParams;
    }

    public StatusListener getStatusListener() {
        return statusListener;
    }

    public boolean isFullNavRequest() {
        // Returns the parameters' partial-request flag, or false before any request has set
        // routeParams.
        return routeParams != null ? routeParams.isPartialRequest() : false;

    }

    public boolean isReplyInProgress() {
        return processingReply;
    }

    public boolean isRequestInProgress() {
        return inProgress;
    }

    /**
     * Route information is parsed first because traffic processing reads its maneuver count and
     * calcRadius reads its first maneuver. The branches below depend on detour, recalc and
     * enhancedRoute as set by the last startRequest and setRecalc.
     */
    public void onReply(TPSElement reply) {
        processingReply = true;
        // A reply ends any retry sequence, so the next failure starts counting from zero.
        retryCount = 0;

        Trip newTrip = new Trip(routeParams, mPreferences);

        if (routeParams.isStaticTrip()) {
            newTrip.setStaticTrip(true);
        }

        newTrip.setVectorMapInfo((VectorMapInformation) NBInternal.getNBInternal()
                .getVectorMapInformation());

        routeInfo = (RouteInformationImpl) newTrip.getRouteInfo();
        routeInfo.processReply(reply, newTrip, routeParams);
        processTraffic(reply, newTrip);
        processSpeedCameras(reply, newTrip);

        if (enhancedRoute) {

            // The first enhanced reply, or any reply during a recalculation, is stored. The next
            // reply inherits its navigation and announce state through preserve and drops the
            // stored trip, so a third reply is stored again.
            if (trip == null || recalc) {
                // first reply: remember the trip
                trip = newTrip;
            } else {
                // later reply: carry over the previous trip's state
                preserve(newTrip);
                trip = null;
            }
        }

        // When GPS history exists, its latest fix becomes the new trip's current fix.
        if (routeParams.getGpsHistory() != null) {
        	newTrip.getNavigationState().setCurrentFix(routeParams.getGpsHistory().getLatest());
           }





        // Partial enhanced requests and all non-enhanced replies ask for an instruction on the
        // next update and get a startup radius; a full enhanced reply skips both.
        if ((enhancedRoute && routeParams.isPartialRequest()) || (!enhancedRoute)) {
            newTrip.getAnnounceState().setInstructOnNext(true);
            calcRadius((RouteInformationImpl) newTrip.getRouteInfo());
        }

        // Distances and times are computed before maneuvers are collapsed, and both steps finish
        // before any listener sees the trip.
        routeInfo.calcDistTime();
        routeInfo.collapseManeuvers();

        if (BuildConfig.QA_LOGGING) {
            QALogger.logRouteId(routeInfo.getRouteID());
            NBQALogger.logPlace("start", routeInfo.getOrigin());
            NBQALogger.logPlace("dest", routeInfo.getDestination());
            NBQALogger.logRouteReply(routeInfo.getOrigin().getLocation().getLatitude(), routeInfo.getOrigin()
                    .getLocation().getLongitude(), routeInfo.getDestination().getLocation().getLatitude(), routeInfo
                    .getDestination().getLocation().getLongitude(), new String(HashUtil.hexlify(routeInfo.getRouteID())),
                    (byte) (routeInfo.hasFullRoute() ? 1 : 0));
        }

        // A detour reply goes only to onDetourProcessed and skips the partial-route flag and
        // status updates.
        if (detour && !recalc) {
            listener.onDetourProcessed(newTrip);
        } else {
            // non-enhanced routing or full route in enhanced-routing
            // call onRouteProcessed
            if (enhancedRoute) {
            	newTrip.setPartialRoute(!routeInfo.hasFullRoute());
            } else {
            	newTrip.setPartialRoute(false);
            }

            listener.onRouteProcessed(newTrip);

            if (enhancedRoute) {
                // A partial reply to a partial request stores its route ID as the complete-route
                // ID and turns partial mode off, so startFullRequest can send the full request;
                // inProgress is cleared so startRequest will accept it.
                if (routeParams.isPartialRequest() && newTrip.isPartialRoute()) {
                    // partial request/reply
                    routeParams.setCompleteRouteId(routeInfo.getRouteID());
                    routeParams.setPartialRequest(false);
                    this.inProgress = false;
                    if (statusListener != null) {
                        statusListener.onQueryCompleted(1);
                    }
                } else {
                    // full request/reply
                    if (routeParams.getCompleteRouteId() != null) {
                        // previous request was partial
                        routeParams.setCompleteRouteId(null);
                        // Clearing the ID and restoring partial mode returns the parameters to
                        // their state before a partial request.
                        routeParams.setPartialRequest(true);
                    }
                    if (statusListener != null) {
                        statusListener.onQueryCompleted(2);
                    }
                }
            } else {
                // non-enahnced routing, should never get partial route!
                if (statusListener != null) {
                    statusListener.onQueryCompleted(2);
                }
            }
        }

        // Per-reply flags are reset last so the branches above still see the recalculation state.
        recalc = false;
        routeParams.setRecalcReason(0);
        processingReply = false;
        
        // Log route state after the route reply has been received
        if(NBInternal.getNBInternal().getClientConfig().isEnabled(14)){
        	// Analytics run only when client config option 14 is enabled, after all reply state is
        	// settled.
        	AnalyticsManager.logRouteReply((int) routeInfo.getActualTripTime(0), (float) routeInfo.getTotalDistance());        	
        	com.jalnetec.nb.analytics.AnalyticsManager.logRouteState("new-route", newTrip);
        }
        
    }

    public void requestCancelled(Request request) {

        // The flag is cleared before notifying, so the listener can start a new request from
        // inside the callback.
        inProgress = false;

        if (listener != null) {
            listener.onRequestCancelled(this);
        }
    }

    public void requestComplete(Request request, TPSElement elem) {

        // Completion only clears the flag and notifies. Any exception from the listener is logged
        // and sent back to the same listener as error code 66 wrapping it.
        try {
            inProgress = false;

            if (listener != null) {
                listener.onRequestComplete(this);
            }
        } catch (Exception e) {
            Debug.log("Internal Exception on route handling", Debug.DEBUG_SOURCE_NAVIGATION, Debug.DEBUG_LEVEL_SEVERE);
            Debug.log(e.getMessage(), Debug.DEBUG_SOURCE_NAVIGATION, Debug.DEBUG_LEVEL_SEVERE);
            if (listener != null) {
                listener.onRequestError(new NBException(66, e), this);
            }

        }

    }

    /**
     * Errors go straight to the listener for detours, non-enhanced routing and partial requests.
     * Otherwise the full request is retried: retryCount becomes 1, 2 and 3 with a retry each time,
     * and the fourth failure is reported with custom data 3001. startFullRequest sends nothing
     * unless a complete-route ID is stored.
     */
    public void requestError(Request request, NBException exception) {

        inProgress = false;

        if (listener != null
                && (routeParams.isDetour() || !routeParams.getRouteConfiguration().isEnabled(
                        RouteConfiguration.ENHANCED_ROUTE) || routeParams.isPartialRequest())) {
            listener.onRequestError(exception, this);
        } else if (routeParams.isPartialRequest() || ++retryCount >= 4) {

            if (listener != null) {
                exception.setCustomData(new Integer(3001));
                listener.onRequestError(exception, this);
            }
        } else {
            startFullRequest();
        }
    }

    public void requestProgress(Request request, int progress) {

        if (listener != null) {
            listener.onRequestProgress(progress, this);
        }
    }

    /**
     * Follows the same policy as requestError, except that detours are not passed straight through
     * and a direct timeout is reported through onRequestTimedOut; once retries run out, a new 3001
     * error is reported.
     */
    public void requestTimedOut(Request request) {

        inProgress = false;

        if (listener != null
                && (!routeParams.getRouteConfiguration().isEnabled(RouteConfiguration.ENHANCED_ROUTE) || routeParams
                        .isPartialRequest())) {
            listener.onRequestTimedOut(this);
        } else if (routeParams.isPartialRequest() || ++retryCount >= 4) {

            if (listener != null) {
                NBException exception = new NBException(3001);
                exception.setCustomData(new Integer(3001));
                listener.onRequestError(exception, this);
            }
        } else {
            startFullRequest();
        }
    }

    public void setListener(RouteListener listener) {
        this.listener = listener;
    }

    public void setRecalc(boolean isRecalc) {
        this.recalc = isRecalc;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Resends the stored parameters with the current route information attached, but only when a
     * non-empty complete-route ID exists from a partial reply; otherwise it does nothing.
     */
    public void startFullRequest() {

        if (routeParams != null && routeParams.getCompleteRouteId() != null && routeParams.getCompleteRouteId().length > 0) {
            routeParams.setRouteInfo(routeInfo);
            startRequest(routeParams);
        }
    }

    public void startRequest(RouteParameters rp) {
        // Rejects a second request while one is active. The nav session ID is read here only for
        // the recalculation log below.
        if (inProgress) {
            throw new IllegalStateException("Another request is in progress!");
        }
        int navsessionid = (int) mNBContext.getNavSessionId();

        routeParams = rp;

        detour = routeParams.isDetour();
        enhancedRoute = routeParams.getRouteConfiguration().isEnabled(RouteConfiguration.ENHANCED_ROUTE);
        // The listener hears about the start before the request object exists, so it must not be
        // null when a request starts.
        listener.onRequestStart(this);
        request = new RouteRequest(routeParams, this, mPreferences);
        // The flag is set before start, so any callback that clears it runs after it has been set.
        inProgress = true;
        processingReply = false;

        if (BuildConfig.QA_LOGGING) {
            NBQALogger.logRouteQuery(routeParams.getRouteQueryType(), routeParams.getOriginPoint().getLatitude(),
                    routeParams.getOriginPoint().getLongitude(), routeParams.getDestination().getLocation()
                            .getLatitude(), routeParams.getDestination().getLocation().getLongitude(), routeParams
                            .getRouteOptions());
            if (routeParams.getRecalcReason() != 0) {
                NBQALogger.logNavSessionRecalc(navsessionid, (byte) routeParams.getRecalcReason());
            }
        }
        request.start();
    }
    
    /**
     * The listener given here can be replaced later through setListener; the status listener
     * starts unset and is checked for null before each use.
     */
    public RouteHandlerImpl(RouteListener routeListener, NBContext nbContext, Preferences preferences) {
        this.listener = routeListener;
        this.mPreferences = preferences;
        this.mNBContext = nbContext;
    }
}
