package com.jalnetec.nb.analytics;

import com.jalnetec.nb.analytics.internal.GPSProbeEvent;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.nb.debug.NBQALogger;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.location.network.WIFINetwork;
import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.pal.gps.GPSPosition;

import java.util.Vector;

/**
 * Model for the parameters used by Analytics to upload information to the server.
 * Wraps all data transfer records for Analytics information.
 * 
 */
public class AnalyticsParameters {

	///////////////////////////////////////////////////////////////////////////////////
	// Constants
	///////////////////////////////////////////////////////////////////////////////////

	/**
	 * This is the type for AAA authenticated messages only
	 */
	public static final byte TYPE_AAA = 0x01;
	
	/**
	 * This is the type for Non-AAA messages
	 */
	public static final byte TYPE_NON_AAA = 0x02;
	
	/**
	 * This is the type of subscription for the Event Detail record
	 */
	public static final String EVENT_DETAIL_TYPE_SUB = "subscription";
	
	/**
	 * This is the type of usage for the Event Detail record
	 */
	public static final String EVENT_DETAIL_TYPE_USAGE = "usage";	
	
	/**
	 * This is the type of unsubscription for the Event Detail record
	 */
	public static final String EVENT_DETAIL_TYPE_UNSUB = "unsubscription";
	
	/**
	 * Values for the reason string of addRouteRequestEvent. That method rejects only null, so
	 * other strings are accepted too.
	 */
	public static final String REASON_INIT = "init";

	public static final String REASON_RESTART = "restart";
	
	public static final String REASON_WRONG_WAY = "wrong-way";
	
	public static final String REASON_OFF_ROUTE = "off-route";
	
	public static final String REASON_USER = "user";
	
	public static final String REASON_DETOUR = "detour";
	
	public static final String REASON_RELOAD = "reload";
	
	/**
	 * Values for the route state string of addRouteStateEvent, which stores whatever string it is
	 * given.
	 */
	public static final String ROUTE_STATE_RECALC = "recalc";
	
	public static final String ROUTE_STATE_APPSUSPEND = "app-suspend";
	
	public static final String ROUTE_STATE_APPRESUME = "app-resume";
	
	public static final String ROUTE_STATE_APPEXIT = "app-exit";
	
	public static final String ROUTE_STATE_PAUSEROUTE = "pause-route";

	public static final String ROUTE_STATE_RESUMEROUTE = "resume-route";
	
	public static final String ROUTE_STATE_STOP = "stop";
	
	public static final String ROUTE_STATE_NEWROUTE = "new-route";
	
	///////////////////////////////////////////////////////////////////////////////////
	// Private members
	///////////////////////////////////////////////////////////////////////////////////

	/**
	 * The type of this record is set with valid types
	 * AnalyticsParameters.TYPE_AAA
	 * AnalyticsParameters.TYPE_NON_AAA
	 */
	private byte type = TYPE_NON_AAA;

	/**
	 * Null until setConfig is called. This class only stores and returns it.
	 */
	private AnalyticsInformation config;
	
	// control group boolean
	private boolean goldCategory = true;
	
	// POI category for boolean
	private boolean poiCategory = true;
	
	// AAA route tracking category flag, turned on by default
	private boolean routeTrackingCategory = true;
	
	// to hold GPS probe flag, turned on by default
	private boolean gpsProbesCategory = true;
	
	// flag for feedback category
	private boolean feedbackCategory = true;
	
	// flag for app error category
	private boolean appErrorCategory = true;
	
	// to hold event detail for subscription, usage, unsubscription
	private Vector eventDetails = new Vector();		
	
	/**
	 * Latest GPS probe (event type 10) added through addEvent or addProbeEvent. Older probes stay
	 * in analyticsEvents. clearEvent resets this only when that same instance is removed.
	 */
	private AnalyticsEvent probe;	
	
	/**
	 * Events kept in the order they were added. getAnalyticsEvents hands out this same vector.
	 */
	private Vector analyticsEvents = new Vector();
	
	// the id for event, it should increase globally, 
	// so do not reset it when reinitializing the AnalyticsParameters object
	private static int eventId = 1;

	///////////////////////////////////////////////////////////////////////////////////
	// Public inner class
	///////////////////////////////////////////////////////////////////////////////////

	/**
	 * Inner class to hold event detail information - id, type and phone
	 */
	public final class EventDetail {
		private String id;
		private String type;
		private PhoneNumber phone;
		
		EventDetail(String id, String type, PhoneNumber phone){
			this.id = id;
			this.type = type;
			this.phone = phone;
		}
		
		
		/**
		 * Get the id of the event detail
		 * 
		 * @return The id of the event detail
		 */
		public String getId() {
			return id;
		}


		/**
		 * Get the phone number
		 * 
		 * @return The phone number
		 */
		public PhoneNumber getPhone() {
			return phone;
		}

		/**
		 * Get the type of event detail
		 * 
		 * @return The type of event detail
		 */
		public String getType() {
			return type;
		}
	}


	///////////////////////////////////////////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////////////////////////////////////////

	/**
	 * Basic constructor.  This constructor defaults the type flag to NON AAA data
	 */
	public AnalyticsParameters() {}
	
	/**
	 * Basic constructor with type set
	 * @param type The type to set for this object
	 */
	public AnalyticsParameters(byte type){
		this.type = type;
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	// internal methods
	///////////////////////////////////////////////////////////////////////////////////

	private int getEventId(){
		// generate event id
		return ++eventId;
	}
	
    /* returns the current time in seconds since 1980-01-06 00:00:00 GMT */
    public static long getTimestamp(){
    	// UNIX time base is 1970-01-01 00:00:00 GMT
    	// our time base is 1980-01-06 00:00:00 GMT
    	return (System.currentTimeMillis()/1000) - 315964800L;
    }
		
	///////////////////////////////////////////////////////////////////////////////////
	// Public methods
	///////////////////////////////////////////////////////////////////////////////////

	public AnalyticsEvent addAppErrorEvent(AppErrorEvent appErrorEvent){
		// event type 15: application error
		AnalyticsEvent appErrorAnalyticEvent = new AnalyticsEvent(
				(byte) 15, getEventId(), getTimestamp(),
				NBInternal.CLIENT_SESSION);
		// contains uses AnalyticsEvent.equals. If an equal event is already queued, the new one is
		// returned without being queued, and the event id it took is not given back.
		appErrorAnalyticEvent.setAppErrorEvent(appErrorEvent);
		if (!analyticsEvents.contains(appErrorAnalyticEvent))
			analyticsEvents.addElement(appErrorAnalyticEvent);
		return appErrorAnalyticEvent;		
	}
	
	/**
	 * Queued as given, with no new id or timestamp and no duplicate check. A null event fails on
	 * getEventType before anything is stored.
	 */
	public void addEvent(AnalyticsEvent event){
		// event type 10: GPS probe
		if (event.getEventType() == 10)
			this.probe = event;
		analyticsEvents.addElement(event);
	}
	
	/**
	 * Add an event detail to be uploaded (AAA requirement only)
	 * 
	 * @param id
	 * @param type - either ("subscription", "unsubscription" or "usage")
	 * @param phone
	 */
	public void addEventDetail(String id, String type, PhoneNumber phone){
		// The type is fixed in the constructor and has no setter. Instances built with the default
		// constructor are TYPE_NON_AAA and therefore always throw here.
		if (this.type != TYPE_AAA)
			throw new IllegalArgumentException("Invalid type, must initialize instance with TYPE_AAA");
		else
			eventDetails.addElement(new EventDetail(id, type, phone));
	}
	
	/**
	 * Unlike app error events, feedback events are queued even when an equal one is already
	 * present.
	 */
	public AnalyticsEvent addFeedbackEvent(FeedbackEvent feedbackEvent) {
		// event type 14: feedback
		AnalyticsEvent feedbackAnalyticEvent = new AnalyticsEvent(
				(byte) 14, getEventId(), getTimestamp(),
				NBInternal.CLIENT_SESSION);
		feedbackAnalyticEvent.setFeedbackEvent(feedbackEvent);
		analyticsEvents.addElement(feedbackAnalyticEvent);
		return feedbackAnalyticEvent;
	}
	
	/**
	 * Add a POI event of the given event type.
	 * 
	 * @param eventType The POI event type.
	 * @param place The place of the event
	 * @return The newly created AnalyticsEvent
	 */
	public AnalyticsEvent addPOIEvent(byte eventType, AnalyticsEventPlace place) {
		// The caller's event type is used unchecked. getTimestamp counts seconds from 1980-01-06
		// 00:00:00 GMT by subtracting 315964800 (3657 days of 86400 s) from Unix seconds. A Unix
		// time of 315964900 gives 100.
		AnalyticsEvent poiEvent = new AnalyticsEvent(eventType,
				getEventId(), getTimestamp(), NBInternal.CLIENT_SESSION);
		poiEvent.setEventPlace(place);		
		
		analyticsEvents.addElement(poiEvent);
		return poiEvent;
	}
    
	/**
	 * Replaces the current probe reference. The previous probe event stays queued.
	 */
	public AnalyticsEvent addProbeEvent(GPSProbeEvent gpsProbeEvent) {
		// event type 10: GPS probe
		this.probe = new AnalyticsEvent(
				(byte) 10, getEventId(), getTimestamp(),
				NBInternal.CLIENT_SESSION);
		this.probe.setGpsProbe(gpsProbeEvent);
		analyticsEvents.addElement(this.probe);
		return this.probe;
	}

	/**
	 * routeRequestEventId should be the id of the route request this reply answers. It links the
	 * two events.
	 */
	public AnalyticsEvent addRouteReplyEvent(long sessionId, int routeRequestEventId, int routeTime, float routeDist) {
		// event type 8: route reply
		AnalyticsEvent routeReplyEvent = new AnalyticsEvent(
				(byte) 8, getEventId(), getTimestamp(),
				NBInternal.CLIENT_SESSION);
		routeReplyEvent.setNavSessionId(sessionId);
		routeReplyEvent.setRouteRequestEventId(routeRequestEventId);
		routeReplyEvent.setDuration(routeTime);
		routeReplyEvent.setDistance(routeDist);
		analyticsEvents.addElement(routeReplyEvent);
		return routeReplyEvent;
	}
	
    /**
     * Add a route request event.
     * 
     * <p>The event is added to the end of the Analytic event vector.
     * 
     * 
     * @param origin Route origin.
     * @param dest Route destination.
     * @param navSessionId Current navigation session ID.
     * @param reason<br>
     *        The reason for a directions request being send. Its an
     *        application defined string. Can include, but not be
     *        limited to, the following:
     *        <UL>
     *        <LI> - init:when a directions request is sent to the
     *             server for the first time.
     *                   <LI> - restart: when  a directions request is
     *             resent with current location information instead of
     *             original facets.
     *                   <LI> - wrong way: when started to head away from
     *             the target by a user defined amount (previously
     *             stored in settings).
     *                   <LI> - off-route: when a new position has been found
     *             by map matching no longer on the route. I.e.
     *             forced off route event.
     *        </UL>
     * @return The newly created AnalyticsEvent. 
     */
	public AnalyticsEvent addRouteRequestEvent(
			AnalyticsEventPlace origin, AnalyticsEventPlace dest, long navSessionId, String reason){
		
		// Checked before an event id is taken, so a rejected call leaves the id counter unchanged.
		if(origin == null || dest == null || reason == null)
			throw new IllegalArgumentException("Invalid argument");

		// event type 7: route request
		AnalyticsEvent routeRequestEvent = new AnalyticsEvent(
				(byte) 7, getEventId(), getTimestamp(),
				NBInternal.CLIENT_SESSION);
		routeRequestEvent.setNavSessionId(navSessionId);
		routeRequestEvent.setReason(reason);
		routeRequestEvent.setEventOrigin(origin);
		routeRequestEvent.setEventDest(dest);
		
		analyticsEvents.addElement(routeRequestEvent);
		return routeRequestEvent;
	}
	
	/**
	 * Same as the full overload with no ecDisplayed list.
	 */
	public AnalyticsEvent addRouteStateEvent(long sessionId, int routeRequestEventId, 
			int routeReplyEventId, String routeStateString, int routeTime, float routeDist) {
		return addRouteStateEvent(sessionId, routeRequestEventId, routeReplyEventId,
				routeStateString, routeTime, routeDist, null);
	}

	/**
	 * Takes two earlier event ids to tie this state to its request and reply. Pass one of the
	 * ROUTE_STATE_* strings; the value is not checked here.
	 */
	public AnalyticsEvent addRouteStateEvent(long sessionId, int routeRequestEventId, 
			int routeReplyEventId, String routeStateString, int routeTime, float routeDist, Vector ecDisplayed) {
		// event type 9: route state
		AnalyticsEvent routeStateEvent = new AnalyticsEvent(
				(byte) 9, getEventId(), getTimestamp(),
				NBInternal.CLIENT_SESSION);
		routeStateEvent.setNavSessionId(sessionId);
		routeStateEvent.setRouteRequestEventId(routeRequestEventId);
		routeStateEvent.setRouteReplyEventId(routeReplyEventId);
		routeStateEvent.setState(routeStateString);
		routeStateEvent.setDistance(routeDist);
		routeStateEvent.setDuration(routeTime);
		routeStateEvent.setECDisplayed(ecDisplayed);
		analyticsEvents.addElement(routeStateEvent);
		return routeStateEvent;
	}

	public AnalyticsEvent addSearchQueryEvent(SearchFilter filter, String scheme){
		// event type 1: search query
		AnalyticsEvent searchQueryEvent = new AnalyticsEvent(
				(byte) 1, getEventId(), getTimestamp(),
				NBInternal.CLIENT_SESSION);
		searchQueryEvent.setSearchFilter(filter);
		searchQueryEvent.setScheme(scheme);
		analyticsEvents.addElement(searchQueryEvent);
		return searchQueryEvent;
	}
	
	/**
	 * The network list is used only when QA logging is on, so a null array passes when logging is
	 * off.
	 */
	public AnalyticsEvent addWifiEvent (GPSPosition pos, WIFINetwork[] wifiNets){
		// event type 13: WiFi probes
		AnalyticsEvent wifiProbesEvent = new AnalyticsEvent(
				(byte) 13, getEventId(), getTimestamp(),
				NBInternal.CLIENT_SESSION);
		wifiProbesEvent.setWifiDetails(pos, wifiNets);
		
		// The network count is cast to byte for the log, so 200 networks are logged as -56. The
		// time delta is cast to int.
		if (BuildConfig.QA_LOGGING) {
			for (int i=0; i<wifiNets.length; i++)
				NBQALogger.logWiFiProbesEvent(pos, (byte)wifiNets.length, 
											  wifiNets[i].getMACAddress(), 
											  wifiNets[i].getSSID(), 
											  wifiNets[i].getSignalStrength(), 
											  (int)wifiNets[i].getTimeDelta());					  
		}
		
		analyticsEvents.addElement(wifiProbesEvent);
		return wifiProbesEvent;
	}

	/**
	 * Removal matches by equals, but the probe reference is cleared only when this exact instance
	 * is the probe. The result reports whether anything was removed.
	 */
	public boolean clearEvent(AnalyticsEvent event){
		boolean ret = analyticsEvents.removeElement(event);
		if (event == probe)
			probe = null;
		return ret;
	}
	
	/**
	 * Returns the live vector, not a copy. Changes made by the caller alter what gets uploaded.
	 */
	public Vector getAnalyticsEvents() {
		return analyticsEvents;
	}

	/**
	 * Get the configuration that Analytics is running with.
	 * 
	 * @return The configuration that the Analytics is using
	 */
	public AnalyticsInformation getConfig() {
		return config;
	}
	
	/**
	 * Get the Vector of event detail information
	 * 
	 * @return the event detail information
	 */
	public Vector getEventDetails(){
		// Live vector as well. Details are only added through addEventDetail, which requires
		// TYPE_AAA.
		return eventDetails;
	}	

	/**
	 * Null until a probe is added, and again after that probe is cleared.
	 */
	public AnalyticsEvent getProbeEvent(){
		return probe;
	}
	
	/**
	 * Get the type of this data
	 * 
	 * @return The type of the data.
	 */
	public byte getType() {
		return type;
	}

	/**
	 * Get the App Error category flag.
	 * 
	 * <p> For AAA use only.
	 * 
	 * @return The App Error category flag.
	 */
	public boolean isAppErrorCategory() {
		return appErrorCategory;
	}

	/**
	 * Get the Feedback category flag.
	 * 
	 * <p> For AAA use only.
	 * 
	 * @return The Feedback category flag.
	 */
	public boolean isFeedbackCategory() {
		return feedbackCategory;
	}
		
	/**
	 * Get the GOLD category flag
	 * 
	 * @return The GOLD category flag
	 */
	public boolean isGoldCategory() {
		return this.goldCategory;
	}
	
	/**
	 * Get the GPS probes category flag.
	 * 
	 * <p> For AAA use only.
	 * 
	 * @return The GPS category flag.
	 */
	public boolean isGpsProbesCategory() {
		return this.gpsProbesCategory;
	}

	/**
	 * Get the POI category flag.
	 * 
	 * <p> For AAA use only.
	 * 
	 * @return The POI category flag.
	 */
	public boolean isPOICategory() {
		return this.poiCategory;
	}

	/**
	 * Get the route tracking category flag.
	 * 
	 * <p> For AAA use only.
	 * 
	 * @return The route tracking category flag.
	 */
	public boolean isRouteTrackingCategory() {
		return this.routeTrackingCategory;
	}
	/**
	 * Set the App Error category turn on (true) or off (false)
	 * 
	 * <p> For AAA use only.
	 * 
	 * @param appErrorCategory The flag to set for App Error category
	 */
	public void setAppErrorCategory(boolean appErrorCategory) {
		this.appErrorCategory = appErrorCategory;
	}
	
	/**
	 * Set the configuration that Analytics should run with
	 * 
	 * @param config The configuration that Analytics should run with
	 */
	public void setConfig(AnalyticsInformation config) {
		this.config = config;
	}
	
	/**
	 * Set the Feedback category turn on (true) or off (false)
	 * 
	 * <p> For AAA use only.
	 * 
	 * @param feedbackCategory The flag to set for Feedback category
	 */
	public void setFeedbackCategory(boolean feedbackCategory) {
		this.feedbackCategory = feedbackCategory;
	}
	
	/**
	 * Set the GOLD category.  If true, then allow GOLD category, otherwise turn it off.
	 * 
	 * <p> For AAA use only.
	 * 
	 * @param goldCategory The flag to set for GOLD category
	 */
	public void setGoldCategory(boolean goldCategory) {
		this.goldCategory = goldCategory;
	}
	
	/**
	 * Set the GPS category flag - true for on, false for off 
	 * <p> For AAA use only.
	 * 
	 * @param gpsCategory The flag to set for GPS category
	 */
	public void setGpsProbesCategory(boolean gpsCategory) {
		this.gpsProbesCategory = gpsCategory;
	}


	
	/**
	 * Set the POI category turn on (true) or off (false)
	 * 
	 * <p> For AAA use only.
	 * 
	 * @param poiCategory The flag to set for POI category
	 */
	public void setPOICategory(boolean poiCategory) {
		this.poiCategory = poiCategory;
	}

	/**
	 * Set the Route Tracking category turn on (true) or off (false)
	 * 
	 * <p> For AAA use only.
	 * 
	 * @param routeTrackingCategory The flag to set for Route Tracking category
	 */
	public void setRouteTrackingCategory(boolean routeTrackingCategory) {
		this.routeTrackingCategory = routeTrackingCategory;
	}
	
	/**
	 * Set the starting event ID.
	 * 
	 * @param id The starting event ID.
	 */
	public void setStartingEventID(int id) {
		// eventId is static, so this affects every instance. Ids are pre-incremented, so after
		// setStartingEventID(5) the next event gets 6. With the initial value 1 the first id is 2.
		eventId = id;
	}
}
