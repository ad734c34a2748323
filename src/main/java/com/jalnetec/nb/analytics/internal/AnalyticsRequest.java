/*
 * Builds an analytics-events request and reads its reply. The constructor copies the caller's
 * events and, when a config is present, orders them by priority. loadTPSQuery then writes either
 * event-detail elements (when param type is 1) or analytics-event elements plus a
 * want-analytics-config block into the query. requestComplete turns the reply's analytics-config
 * into an AnalyticsInformation and refreshes AnalyticsManager's gold event types before notifying
 * the listener. The param, the sorted event copy and the result are the state shared between these
 * steps; result stays null until a reply has been handled.
 */
package com.jalnetec.nb.analytics.internal;

import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.analytics.AnalyticsEvent;
import com.jalnetec.nb.analytics.AnalyticsEventPlace;
import com.jalnetec.nb.analytics.AnalyticsInformation;
import com.jalnetec.nb.analytics.AnalyticsParameters;
import com.jalnetec.nb.analytics.AppErrorEvent;
import com.jalnetec.nb.analytics.FeedbackEvent;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.debug.NBQALogger;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.internal.data.DataPlace;
import com.jalnetec.nb.internal.data.DataProxMatch;
import com.jalnetec.nb.internal.data.TPSUtil;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.location.network.WIFINetwork;
import com.jalnetec.nb.search.Cookie;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsint;
import com.jalnetec.tps.attrio.tpslong;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.util.Comparator;
import com.jalnetec.util.HeapSort;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An extended StatisticsRequest for analytics service.
 * 
 */
public class AnalyticsRequest extends StatisticsRequest {
	
	/**
	 * Null until requestComplete runs; built fresh on each reply and returned by getResult.
	 */
	private AnalyticsInformation result;
	/**
	 * Decides the query shape through getType and the category flags, and supplies the config
	 * whose priorities order the events.
	 */
	private AnalyticsParameters param;
	/**
	 * The request's own copy of the events, in send order; the same Vector is serialized into the
	 * query and later handed to the result.
	 */
	private Vector analyticsEvents;

    /**
     * Create analytics request with given parameters and listener.
     * 
     * @param param
     *            - Paramters
     * @param listener
     *            - The listener.
     */
    public AnalyticsRequest(AnalyticsParameters param, IRequestListener listener) {
        // The base request keeps the listener; requestComplete reports to it once the reply has
        // been parsed.
        super(listener);
        
        this.param = param;
        
        // Copy the events so that sorting does not touch the caller's list.
        analyticsEvents = copyAnalyticsEvents(param.getAnalyticsEvents());
        
        // Without a config the events keep the caller's order, because no priorities are available
        // to compare.
        if (param.getConfig() != null) {
            // Sort the events by priority.
            HeapSort.sort(analyticsEvents, new Comparator() {
                // A higher priority counts as smaller, so in an ascending sort it comes first:
                // priorities 3 and 1 give -1, placing the priority-3 event ahead.
                public int compare(Object arg0, Object arg1) {
                    int prio1 = param.getConfig().getPriority((AnalyticsEvent) arg0);
                    int prio2 = param.getConfig().getPriority((AnalyticsEvent) arg1);
                    
                    // On equal priority the event with the larger id is ordered first; equal ids
                    // fall to the final branch and return -1.
                    if (prio1 < prio2)
                        return 1;
                    else if (prio1 > prio2)
                        return -1;
                    else if ( ((AnalyticsEvent) arg0).getId() < ((AnalyticsEvent) arg1).getId())
                        return 1;
                    else
                        return -1;
                }
            });
        }
    }
    
    /**
     * Packed GPS data takes precedence over a Location for the same waypoint; when both are null
     * no waypoint element is written at all.
     */
    private void buildWaypoints(MutableTPSElement place_element, String wp, byte[] gpsData, Location location) {
        if (gpsData != null) {
            MutableTPSElement point = new MutableTPSElement(wp, place_element);
            // gps base
            MutableTPSElement gpstps = new MutableTPSElement("gps", point);
            gpstps.setAttr("packed", gpsData);
        } else if (location != null) {
            MutableTPSElement mst = toWaypointTPS(wp, location);
            place_element.attach(mst);
        }
    }
    
    
    /**
     * A shallow copy: the Vector is new but holds the same event objects, so sorting reorders only
     * this request's list. A null list fails on size().
     */
    private Vector copyAnalyticsEvents(Vector eventList) {
        Vector v = new Vector();
        
        int size = eventList.size();
        
        for (int i = 0; i < size; i++) {
            v.addElement(eventList.elementAt(i));
        }
        
        return v;
        
    }
    
    /**
     * Writes one analytics-event per event in sorted order, each carrying id, ts and session-id.
     * The event type then picks the single child element describing the event; types not handled
     * by the switch get only those common attributes.
     */
    private void loadAnalyticsEventElement(MutableTPSElement data_element) {
        int i;
        AnalyticsEvent event;
        byte evt_type;
        
        Vector eventList = analyticsEvents;
        int size = eventList.size();
        
        for (i = 0; i < size; i++) {
            event = (AnalyticsEvent) eventList.elementAt(i);
            if (BuildConfig.QA_LOGGING) {
            	// Logs stage 2 for each event as it is serialized; requestComplete logs stage 3
            	// for the same ids. The timestamp and session id are cast to int for the logger.
            	QALogger.logAnalytics(event.getId(), (int)event.getTimestamp(), (int)event.getSessionId(), event.getEventType(), (byte)2);
            }
            MutableTPSElement analytics_event = new MutableTPSElement("analytics-event", data_element);
            
            tpslong.set(analytics_event, "id", event.getId());
            tpslong.set(analytics_event, "ts", event.getTimestamp());
            tpslong.set(analytics_event, "session-id", event.getSessionId());
            evt_type = event.getEventType();
            
            // The numeric event type selects the child tag and its fields; each branch builds its
            // children under analytics_event.
            switch (evt_type) {
                case 1:
                    MutableTPSElement query_event = new MutableTPSElement("search-query-event", analytics_event);
                    if(event.getSearchFilter() != null){
                        query_event.attach(TPSUtil.buildTPS(event.getSearchFilter()));
                    }
                    // Centre point, search event cookie and input method are sent only to clients
                    // above version 5; scheme is written for every client.
                    if ( NBInternal.getNBInternal().getClientVersion() > 5 ) {
                    		if( event.getCenterPoint() != null ) {
                    			query_event.attach(event.getCenterPoint().toTPS());
                    		}
                    		
                    		Cookie cookie = event.getSearchEventCookie();
                    		if( cookie != null ) {
                    			DataProxMatch.addCookieElement(query_event, cookie, "search-event-cookie");
                    		}
                    		tpsstr.set(query_event, "input-method", event.getInputMethod());
                    }
                    tpsstr.set(query_event, "scheme", event.getScheme());
                    break;
                
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 11:
                case 12:
                    // The tag name is looked up by event type, so requestNames must have an entry
                    // at each of these indices; for example, type 3 uses requestNames[3]. The
                    // event place is required, since loadAnalyticsEventPlace throws when it is
                    // null.
                    String tag_name = AnalyticsManager.requestNames[evt_type];
                    MutableTPSElement placeElement = new MutableTPSElement(tag_name, analytics_event);
                    loadAnalyticsEventPlace(placeElement, event.getEventPlace());
                    break;
                
                case 7:
                	// Both origin and destination must be present; a missing one makes
                	// loadAnalyticsEventPlace throw and stops building the whole query.
                	MutableTPSElement route_req_event = new MutableTPSElement("route-request-event", analytics_event);
                	MutableTPSElement orig = new MutableTPSElement("analytics-event-origin", route_req_event);
                	loadAnalyticsEventPlace(orig, event.getEventOrigin());
                	
                	MutableTPSElement dest = new MutableTPSElement("analytics-event-destination", route_req_event);
                	loadAnalyticsEventPlace(dest, event.getEventDest());
                	
				
					tpsuint.set(route_req_event, "nav-session-id", event.getNavSessionId());
					tpsstr.set(route_req_event, "reason", event.getReason());
				
                	break;

				case 8:
					// A route reply refers back to its request through route-request-event-id and
					// carries the reply's duration and distance.
					MutableTPSElement route_rep_event = new MutableTPSElement("route-reply-event", analytics_event);
					
				
					tpsuint.set(route_rep_event, "nav-session-id", event.getNavSessionId());
					tpsint.set(route_rep_event, "route-request-event-id", event.getRouteRequestEventId());
					tpsint.set(route_rep_event, "duration", event.getDuration());
					tpsfloat.set(route_rep_event, "distance", event.getDistance());
				
					break;

				case 9:
					MutableTPSElement route_state_event = new MutableTPSElement("route-state-event", analytics_event);
				
					tpsuint.set(route_state_event, "nav-session-id", event.getNavSessionId());
					tpsint.set(route_state_event, "route-request-event-id", event.getRouteRequestEventId());
					tpsint.set(route_state_event, "route-reply-event-id", event.getRouteReplyEventId());
					tpsstr.set(route_state_event, "state", event.getState());
					tpsfloat.set(route_state_event, "distance", event.getDistance());
					tpsint.set(route_state_event, "duration", event.getDuration());
					
					// Each Pair becomes one content-displayed element, with the key as type and
					// the value as country; a null or empty Vector adds none.
					Vector ecDisplayed = event.getECDisplayed();
					if (ecDisplayed != null && ecDisplayed.size()>0) {
						for (int displayedCount = 0;displayedCount < ecDisplayed.size();displayedCount++) {
							Pair eidContent = (Pair)ecDisplayed.elementAt(displayedCount);
							MutableTPSElement content = new MutableTPSElement("content-displayed",route_state_event);
							tpsstr.set(content,"type",eidContent.getKey());
							tpsstr.set(content,"country",eidContent.getValue());
						}
					}

					break;

				case 10:
					// The probe object and its offsets Vector must both be non-null. The base fix
					// is written once as gps, followed by one gps-offset per packed offset in list
					// order.
					GPSProbeEvent gpsProbeEvent = event.getGpsProbe();
					MutableTPSElement gps_probe_event = new MutableTPSElement("gps-probes-event", analytics_event);
				
					tpsuint.set(gps_probe_event, "nav-session-id", gpsProbeEvent.getNavSessionId());
					tpsstr.set(gps_probe_event, "packing-version", gpsProbeEvent.getPackingVersion());
					
					MutableTPSElement baseGPS = new MutableTPSElement("gps",gps_probe_event);
					baseGPS.setAttr("packed", gpsProbeEvent.getBasePacked());
					
					Vector offsets = gpsProbeEvent.getOffsets();
					int noOffsets = offsets.size();
					for (int offsetCount = 0;offsetCount < noOffsets; offsetCount++) {
						byte[] offset = (byte[]) offsets.elementAt(offsetCount);
						MutableTPSElement offsetGPS = new MutableTPSElement("gps-offset",gps_probe_event);
						offsetGPS.setAttr("packed", offset);
					}
					
					break;

				case 13:
					MutableTPSElement wifi_probes_event = new MutableTPSElement("wifi-probes-event",analytics_event);
					
					// The packed GPS fix shared by all of the event's Wi-Fi probes is written
					// once, ahead of the probe list.
					MutableTPSElement gps_wifi_probe = new MutableTPSElement("gps",wifi_probes_event);
					gps_wifi_probe.setAttr("packed", event.getWifiGpsFix());
					
					// The networks array must be non-null; each network yields one wifi-probe with
					// frequency, MAC address, signal strength, SSID and time delta.
					WIFINetwork[] wifiProbes = event.getWifiNetworks();
					for(int wifiProbeCount = 0;wifiProbeCount < wifiProbes.length;wifiProbeCount++) {
						MutableTPSElement wifi_probe_info = new MutableTPSElement("wifi-probe",wifi_probes_event);
						
						tpsuint.set(wifi_probe_info,"frequency",wifiProbes[wifiProbeCount].getFrequency());
						
						wifi_probe_info.setAttr("mac-address",wifiProbes[wifiProbeCount].getMACAddress());
						
						tpsuint.set(wifi_probe_info,"signal-strength",wifiProbes[wifiProbeCount].getSignalStrength());
						
						wifi_probe_info.setAttr("ssid",wifiProbes[wifiProbeCount].getSSID());
						
						tpslong.set(wifi_probe_info,"time-delta",wifiProbes[wifiProbeCount].getTimeDelta());
						
						// wifi-capabilities
						Vector capabilities = wifiProbes[wifiProbeCount].getCapabilities();
						
						// A null capabilities Vector omits wifi-capabilities, while an empty one
						// still writes the element with no pairs.
						if (capabilities != null) {
							MutableTPSElement wifi_capabilities = new MutableTPSElement("wifi-capabilities",wifi_probe_info);
						
							for(int capCount = 0;capCount < capabilities.size();capCount++) {
								// The pair element is created before the null check, so a null
								// entry still produces a pair, just without key and value.
								MutableTPSElement pair = new MutableTPSElement("pair",wifi_capabilities);
								Pair keyValue = (Pair)capabilities.elementAt(capCount);
								if ( keyValue != null ) {
									tpsstr.set(pair, "key", keyValue.getKey());
									tpsstr.set(pair, "value", keyValue.getValue());
								}
							}
						}
					}
					break;
				
				case 14:
					MutableTPSElement feedbackEvent = new MutableTPSElement("feedback-event",analytics_event);
					
					// The feedback event must be non-null. The place, the waypoints and the text
					// are each optional, but the id attributes that follow are always set.
					FeedbackEvent fe = event.getFeedbackEvent();
					Place place = fe.getPlace();
					if (place != null) {
						MutableTPSElement placeTPS = DataPlace.toPlaceElement(place);
						feedbackEvent.attach(placeTPS);
					}
					
					// Origin and destination each use packed GPS data when present and otherwise
					// fall back to the Location.
					buildWaypoints(feedbackEvent, "origin", fe.getOriginGPSPositionData(), fe.getOriginLocation());
					buildWaypoints(feedbackEvent, "destination", fe.getDestGPSPositionData(), fe.getDestLocation());
					
					if (fe.getText() != null) {
						MutableTPSElement textTPS = new MutableTPSElement("text",feedbackEvent);
						tpsstr.set(textTPS,"data",fe.getText());
					}
					
					tpsstr.set(feedbackEvent,"screen-id",fe.getScreenId());
					tpsuint.set(feedbackEvent,"nav-session-id",fe.getNavSessionId());
					tpsint.set(feedbackEvent,"route-request-event-id",fe.getRouteRequestEventId());
					tpsint.set(feedbackEvent,"search-query-event-id",fe.getSearchQueryEventId());
					tpsstr.set(feedbackEvent,"provider-id", fe.getProviderId());
					tpsstr.set(feedbackEvent,"poi-id", fe.getPOIID());
					
					Vector issueTypes = fe.getIssueTypes();
					
					// Each issue type string becomes its own issue-type element, in list order; a
					// null Vector writes none.
					if (issueTypes != null) {
						for(int issueTypesCount = 0;issueTypesCount < issueTypes.size();issueTypesCount++) {
							MutableTPSElement issueType = new MutableTPSElement("issue-type",feedbackEvent);
							String type = (String)issueTypes.elementAt(issueTypesCount);
							tpsstr.set(issueType,"type",type);
						}
					}
					break;
					
				case 15:
					MutableTPSElement app_error_event = new MutableTPSElement("app-error-event",analytics_event);
					
					// The app error event must be non-null. Parameters go first as pair elements,
					// followed by the error category and the codes.
					AppErrorEvent appErrorEvent = event.getAppErrorEvent();
					
					Vector parameters = appErrorEvent.getParameters();
					
					if(parameters != null) {
						for(int paramsCount = 0;paramsCount < parameters.size();paramsCount++) {
							Pair keyval = (Pair)parameters.elementAt(paramsCount);
							
							// Unlike the Wi-Fi capabilities, a null parameter entry is skipped
							// entirely, so no empty pair is written.
							if (keyval != null) {
								MutableTPSElement pair = new MutableTPSElement("pair",app_error_event);
								tpsstr.set(pair,"key", keyval.getKey());
								tpsstr.set(pair,"value", keyval.getValue());
							}
						}
					}
					
					MutableTPSElement error_category = new MutableTPSElement("error-category",app_error_event);
					tpsstr.set(error_category,"type", appErrorEvent.getErrorCategoryName());
					
					tpsuint.set(app_error_event,"error-code",appErrorEvent.getErrorCode());
					tpsstr.set(app_error_event,"detailed-code",appErrorEvent.getDetailedCode());
					tpsstr.set(app_error_event,"detailed-description",appErrorEvent.getDetailedDescription());

					break;
			}
        }
    }
    
    /**
     * Writes one analytics-event-place under the given element. Throws IllegalArgumentException
     * when aep is null, which aborts building the query.
     */
    private void loadAnalyticsEventPlace(MutableTPSElement place, AnalyticsEventPlace aep) {
    	if(aep == null) {
    		throw new IllegalArgumentException("analytic-event-place cannot be empty");
    	}
    	
        MutableTPSElement analytics_place_element = new MutableTPSElement("analytics-event-place", place);
        
        analytics_place_element.setAttr("id", aep.getId());
        
        tpsint.set(analytics_place_element, "search-query-event-id", aep.getSearchQueryEventId());
        
        // gps-based, premium-placement and enhanced-poi are presence flags: an element with no
        // attributes is attached only when the flag is true.
        if (aep.isGpsBased()) {
            MutableTPSElement gps_element = new MutableTPSElement("gps-based");
            analytics_place_element.attach(gps_element);
        }
        
        if(aep.getGoldenCookie() != null) {
        	DataProxMatch.addCookieElement(analytics_place_element, aep.getGoldenCookie(), "golden-cookie");
        }
        
        if( aep.isPremiumPlacement()) {
        	MutableTPSElement pinkBallElement = new MutableTPSElement("premium-placement");
        	analytics_place_element.attach(pinkBallElement);
        }
        
        if(aep.isEnhancedPOI()) {
        	analytics_place_element.attach( new MutableTPSElement("enhanced-poi"));
        }
        
        // The place event cookie, index and origin are sent only to clients above version 5, as in
        // the search-query branch.
        if ( NBInternal.getNBInternal().getClientVersion() > 5 ) {
    		Cookie cookie = aep.getPlaceEventCookie();
    		if( cookie != null ) {
    			DataProxMatch.addCookieElement(analytics_place_element, cookie, "place-event-cookie");
    		}
    		tpsuint.set(analytics_place_element, "index", aep.getIndex());
    		if(aep.getOrigin() != null) {
    			tpsstr.set(analytics_place_element, "origin", aep.getOrigin());
    		}
        }
    }
    
    /**
     * Used only when the param type is 1, in which case every entry of analyticsEvents must be an
     * EventDetail. An empty list throws, so such a request needs at least one event.
     */
    private void loadEventDetailElement(MutableTPSElement data_element) {
        AnalyticsParameters.EventDetail event;
        int i;
        Vector eventList = analyticsEvents;
        int size = eventList.size();
        
        if ( size == 0 )
            throw new IllegalArgumentException("Invalid input parameter, size=" + size);
        
        for (i = 0; i < size; i++) {
            event = (AnalyticsParameters.EventDetail) eventList.elementAt(i);
            
            MutableTPSElement event_detail = new MutableTPSElement("event-detail", data_element);
            event_detail.setAttr("id", event.getId());
            event_detail.setAttr("type", event.getType());
            
            // The phone child is written only when a phone is present, with its kind, country,
            // area, number and extension as attributes.
            if ( event.getPhone() != null ) {
                MutableTPSElement phone_detail = new MutableTPSElement("phone", event_detail);
                phone_detail.setAttr("kind", event.getPhone().getKind());
                phone_detail.setAttr("country", event.getPhone().getCountryCode());
                phone_detail.setAttr("area", event.getPhone().getAreaCode());
                phone_detail.setAttr("number", event.getPhone().getNumber());
                phone_detail.setAttr("ext", event.getPhone().getExtension());
            }
        }
        
    }
    
    private void loadWantAnalyticsConfig(MutableTPSElement data_element) {
    	// The config request is written only if at least one of the six param flags is set; when
    	// none are, the query carries events only.
    	if( param.isGoldCategory() || param.isGpsProbesCategory() || param.isRouteTrackingCategory() || param.isPOICategory() || param.isFeedbackCategory() || param.isAppErrorCategory()) {
        	MutableTPSElement analytics_config_element = new MutableTPSElement("want-analytics-config", data_element);
        	
        	MutableTPSElement event_categories = new MutableTPSElement("event-categories", analytics_config_element);
        	
        	if (param.isGoldCategory()) {
        		MutableTPSElement gold_category = new MutableTPSElement("gold-category");
        		event_categories.attach(gold_category);
        		// Clients above version 5 also ask for the gold category's maximum hold time,
        		// which requestComplete reads back from gold-events-config.
        		if( NBInternal.getNBInternal().getClientVersion() > 5 ) {
        			MutableTPSElement want_max_hold_time = new MutableTPSElement("want-max-hold-time");
        			gold_category.attach(want_max_hold_time);
        		}
            }
        	
        	if ( param.isPOICategory() ) {
        		MutableTPSElement poi_category = new MutableTPSElement("poi-category");
        		event_categories.attach(poi_category);
        	}
        	
        	if ( param.isRouteTrackingCategory() ) {
        		MutableTPSElement route_tracking_category = new MutableTPSElement("route-tracking-category");
        		event_categories.attach(route_tracking_category);
        	}
        	
        	if ( param.isGpsProbesCategory() ) {
        		MutableTPSElement gps_probes_category = new MutableTPSElement("gps-probes-category");
        		event_categories.attach(gps_probes_category);
        	}
        	
        	// This category follows the NBInternal feature check rather than a param flag, so it
        	// is added only when that check passes and some other category flag has already opened
        	// this block.
        	if (NBInternal.getNBInternal().isEnabled(25)) {
        		MutableTPSElement wifi_probes_category = new MutableTPSElement("wifi-probes-category");
        		event_categories.attach(wifi_probes_category);
        	}
        	
        	if ( param.isFeedbackCategory() ) {
        		MutableTPSElement feedback_category = new MutableTPSElement("feedback-category");
        		event_categories.attach(feedback_category);
        	}
        	
        	if ( param.isAppErrorCategory() ) {
        		MutableTPSElement app_errors_category = new MutableTPSElement("app-errors-category");
        		event_categories.attach(app_errors_category);
        	}
    	}
    }
    
    /**
     * Builds a standalone waypoint that the caller attaches: sa and str appear only when non-null,
     * and a point with lat and lon is always added.
     */
    private MutableTPSElement toWaypointTPS(String tag_name, Location loc) {
        String str;
        
        MutableTPSElement waypoint = new MutableTPSElement(tag_name);
        str = loc.getAddress();
        String street = loc.getStreet();
        
        if (str != null)
            tpsstr.set(waypoint, "sa", str);
        
        if (street != null)
            tpsstr.set(waypoint, "str", street);
        
        MutableTPSElement pointTPS = new MutableTPSElement("point");
        tpsdouble.set(pointTPS, "lat", loc.getLatitude());
        tpsdouble.set(pointTPS, "lon", loc.getLongitude());
        
        waypoint.attach(pointTPS);
        
        return waypoint;
    }
    
    protected AnalyticsInformation getResult(){
    	return result;
    }

    
    /**
     * The request type name sent for this request.
     */
    protected String getType() {
        return "analytics-events";
    }
    
    /**
     * Type 1 sends event details only. Every other type sends the analytics events followed by the
     * want-analytics-config request.
     */
    public void loadTPSQuery(MutableTPSElement query_element) {
    	if (param.getType() == 1) {
    		loadEventDetailElement(query_element);
    	} else {
    		loadAnalyticsEventElement(query_element);
    		loadWantAnalyticsConfig(query_element);
    	}
        
    }
    
    /**
     * Parses the reply into a new AnalyticsInformation that also keeps the sorted event list. Each
     * config section is optional and read only when its child is present.
     */
    public void requestComplete(Request req, TPSElement data_element) {
        result = new AnalyticsInformation();
        
        result.setAnalyticEvents(analyticsEvents);
        
        TPSElement conf;
        TPSElement gold_config;
        TPSElement poi_config;
        TPSElement route_tracking_config;
        TPSElement gps_probes_config;
        TPSElement wifi_probes_config;
        TPSElement feedback_config;
        TPSElement app_errors_config;
        
        // The result code is copied only when the reply carries it.
        if ( data_element.hasAttr("result"))
        	result.setResultCode(tpsuint.get(data_element, "result"));
        
        conf = tpschild.getone(data_element, "analytics-config");
        
        if (conf != null) {
        	
            // max-hold-time, max-data-age and max-request-size are read as soon as
            // analytics-config is present; each unsigned value is cast to int.
            result.setMaxHoldTime((int) tpsuint.get(conf, "max-hold-time"));
            result.setMaxDataAge((int) tpsuint.get(conf, "max-data-age"));
            result.setMaxRequestSize((int) tpsuint.get(conf, "max-request-size"));
            
            gold_config = tpschild.getone(conf, "gold-events-config");
            
            if (gold_config != null) {
            	result.setGoldEventPriority((int) tpsuint.get(gold_config, "priority"));
            	
            	// The gold-specific hold time is optional, matching the want-max-hold-time that
            	// only newer clients request.
            	if(gold_config.hasAttr("max-hold-time"))
            		result.setGoldEventsMaxHoldTime((int)tpsuint.get(gold_config, "max-hold-time"));
            	
            	Enumeration en = gold_config.enumChildren("event-type");
            	
            	TPSElement item;
            	
            	// The global gold event type list is cleared and refilled from this reply. A reply
            	// without gold-events-config leaves the previous list in place.
            	AnalyticsManager.clearGoldEventTypes();
            	while (en.hasMoreElements()) {
            		item = (TPSElement) en.nextElement();
            		AnalyticsManager.setGoldEventType(tpsstr.getsafe(item, "name"));
            	}
            }
            
            poi_config = tpschild.getone(conf, "poi-events-config");
            
            if (poi_config != null) {
            	result.setPOIPriority((int) tpsuint.get(poi_config, "priority"));
            }
            
            route_tracking_config = tpschild.getone(conf, "route-tracking-config");
            
            if(route_tracking_config != null) {
            	result.setRouteTrackingPriority((int)tpsuint.get(route_tracking_config, "priority"));
            }
            
            gps_probes_config = tpschild.getone(conf, "gps-probes-config");
            
            if(gps_probes_config != null) {
            	result.setGpsProbePriority((int)tpsuint.get(gps_probes_config, "priority"));
            	result.setGpsProbeSampleRate((int)tpsuint.get(gps_probes_config, "sample-rate"));
            }
            
            // All five Wi-Fi settings are read together whenever wifi-probes-config is present.
            wifi_probes_config = tpschild.getone(conf,"wifi-probes-config");
            
            if(wifi_probes_config != null) {
            	result.setWifiProbePriority((int)tpsuint.get(wifi_probes_config, "priority"));
            	result.setWifiMaxSpeed((int)tpsuint.get(wifi_probes_config, "max-speed"));
            	result.setWifiMinInterval((int)tpsuint.get(wifi_probes_config, "collection-interval"));
            	result.setWifiMinDistance((int)tpsuint.get(wifi_probes_config, "minimum-distance-delta"));
            	result.setWifiMaxHorizontalUncertainty((int)tpsuint.get(wifi_probes_config, "max-horizontal-uncertainty"));
            }
            
            feedback_config = tpschild.getone(conf, "feedback-config");
            
            if(feedback_config != null) {
            	result.setFeedbackPriority((int)tpsuint.get(feedback_config, "priority"));
            }
            
            app_errors_config = tpschild.getone(conf, "app-errors-config");
            
            if(app_errors_config != null) {
            	result.setAppErrorPriority((int)tpsuint.get(app_errors_config, "priority"));
            	
            	// Each error-category child adds its type to the fresh result, in reply order.
            	Enumeration en = app_errors_config.enumChildren("error-category");
            	
            	while (en.hasMoreElements()) {
            		TPSElement item = (TPSElement) en.nextElement();
            		result.addAppErrorCategory(tpsstr.getsafe(item, "type"));
            	}
            }
            
            if (BuildConfig.QA_LOGGING) {
            NBQALogger.logAnalyticsConfiguration(result);
            }
        }
        
        // Logs stage 3 for every event once the reply has been handled, whether or not
        // analytics-config was present.
        if (BuildConfig.QA_LOGGING) {
        	Vector eventList = analyticsEvents;
        	int size = eventList.size();
        	AnalyticsEvent event;
        	for (int i = 0; i < size; i++) {
        		event = (AnalyticsEvent) eventList.elementAt(i);
        		QALogger.logAnalytics(event.getId(), (int)event.getTimestamp(), (int)event.getSessionId(), event.getEventType(), (byte)3);
        	}
        }
        
        // The listener is called last, so it sees result already fully built.
        listener.requestComplete(req, data_element);
    }
    
}
