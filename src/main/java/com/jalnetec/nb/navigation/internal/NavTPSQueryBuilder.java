/*
 * Builds the body of a navigation route request as a tree of TPS elements appended to a
 * caller-supplied query element. buildTPSQuery stores the route parameters, preferences and route
 * configuration in fields. It then runs the loaders in a fixed order: waypoints, cache contents,
 * styles, wants, command set version, language and recalc reason. The loaders read those fields,
 * so they only work once buildTPSQuery has set them. When client config feature 14 is on and the
 * request is the initial one, a route-request analytics event is also logged, and the
 * initial-request flag is cleared at the end of every build.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.analytics.AnalyticsEventPlace;
import com.jalnetec.nb.analytics.internal.AnalyticsManager;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.data.DataVectorTile;
import com.jalnetec.nb.data.DetourAvoid;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.navigation.DetourParameters;
import com.jalnetec.nb.navigation.GPSHistory;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.nb.navigation.RecalcReason;
import com.jalnetec.nb.navigation.RouteConfiguration;
import com.jalnetec.nb.navigation.RouteParameters;
import com.jalnetec.nb.navigation.VectorMapInformation;
import com.jalnetec.nb.navigation.VectorMapProperty;
import com.jalnetec.nb.search.EnhancedPOIData;
import com.jalnetec.nb.search.internal.SearchInfo;
import com.jalnetec.nb.vectormap.internal.VectorTilesImpl;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsint;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.tps.attrio.tpsvec;

import java.util.Enumeration;
import java.util.Vector;

public class NavTPSQueryBuilder extends TPSQueryBuilder {
  
  /**
   * Number of voice cache items preloaded when toward-road info is wanted, giving names NIM0
   * through NIM7.
   */
  private static final int NAV_NUM_RESERVED_VOICES = 8;

  
  /**
   * These three fields are overwritten at the start of every buildTPSQuery call and are null
   * before the first call, so no loader can run on its own beforehand.
   */
  private Preferences navPreferences;
  private RouteParameters routeParams;
  /**
   * Holds the same object as routeParams.getRouteConfiguration(), cached once per build; some
   * loaders still call getRouteConfiguration directly, with the same result.
   */
  private RouteConfiguration reqProperties;
    
  /**
   * Creates one vector-tile-descriptor with tile coordinates, a priority range and a minimum
   * scale, and attaches it to parent; the scale is narrowed from double to float.
   */
  private void addDescriptor(MutableTPSElement parent, int tx, int ty, int tz,
                             int minPriority, int maxPriority,
                             double minScale) {
        
    MutableTPSElement tile = new MutableTPSElement("vector-tile-descriptor");
    tpsint.set(tile, "tx", tx);
    tpsint.set(tile, "ty", ty);
    tpsint.set(tile, "tz", tz);
    tpsint.set(tile, "min-priority", minPriority);
    tpsint.set(tile, "max-priority", maxPriority);
    tpsfloat.set(tile, "min-scale", (float) minScale);
    parent.attach(tile);
  }
  
  
/**
 * Tells the server what the client already holds. A cache-contents child is always created under
 * parent, even when it ends up empty. It is filled with NIM items first, then the voice file keys
 * of the previous route. A separate map-cache-contents sibling is added only when vector map info
 * exists, ROUTE_MAP is enabled and at least one tile is cached.
 */
private void loadCacheContents(MutableTPSElement parent) {
    MutableTPSElement cacheContents = new MutableTPSElement("cache-contents", parent);
    // i is used only by the NIM loop, so the names run NIM0 to NIM7.
    int i = 0;
    
    if (reqProperties.isEnabled(RouteConfiguration.TOWARD_ROAD_INFO)) {
      // Preload all NIMs
      for (; i < NAV_NUM_RESERVED_VOICES; i++) {
        MutableTPSElement contentItem = new MutableTPSElement("cache-item", cacheContents);
        contentItem.setAttr("name", "NIM" + i);
      }
    }
    if (routeParams.getRouteInfo() != null) {
        // Load the previous cache contents.
      Enumeration voiceFileKeys = 
              ((RouteInformationImpl) (routeParams.getRouteInfo())).getVoiceFileKeys();
      for (; voiceFileKeys.hasMoreElements();) {
        // cache-item+
        MutableTPSElement contentItem = new MutableTPSElement("cache-item", cacheContents);
        contentItem.setAttr("name", (String) voiceFileKeys.nextElement());
      }
    }
    VectorMapInformation vectorMapInfo = 
        (VectorMapInformation) NBInternal.getNBInternal().getVectorMapInformation();
    // Load the contents
    if ((vectorMapInfo != null) && reqProperties.isEnabled(RouteConfiguration.ROUTE_MAP)) {
      VectorTilesImpl vMap = (VectorTilesImpl) vectorMapInfo;
      Enumeration keys = vMap.getTiles().keys();
      // Checking for keys first keeps an empty map-cache-contents element out of the request.
      if (keys.hasMoreElements()) {
          MutableTPSElement mapContents = new MutableTPSElement("map-cache-contents", parent);
          for (; keys.hasMoreElements();) {
              // Each tile is fetched again through getTiles() by its key, and every descriptor
              // uses the same fixed priority range and minimum scale from VectorMapProperty.
              DataVectorTile tile = (DataVectorTile) vMap.getTiles().get(keys.nextElement());
              addDescriptor(mapContents, tile.tx, tile.ty, tile.tz,
                            VectorMapProperty.MIN_PRIORITY, VectorMapProperty.MAX_PRIORITY,
                            VectorMapProperty.MIN_SCALE);
          }
      }
    }
  }
  
  /**
   * Writes the route configuration's command set version as an unsigned integer attribute of the
   * query.
   */
  private void loadCommandSetVersion (MutableTPSElement parent) {
      tpsuint.set(parent, "command-set-version", 
              routeParams.getRouteConfiguration().getCommandSetVersion());
  }
  
    /**
     * The language attribute is omitted when the code is null or empty, not sent blank.
     */
    private void loadLanguage (MutableTPSElement parent) {
        String languageCode = routeParams.getLanguage();
        if (languageCode != null && ! languageCode.equals("")) {
            tpsstr.set (parent, "language", languageCode);
        }
    }
    
  /**
   * Adds a recalc element when there is prior route info but no complete-route id, or when a
   * recalc reason is set. It also needs a route id and skips reasons 1 and 2. Example: route info
   * with an id, no complete id and reason 0 gives recalc with why set to the string for 0. Reason
   * 2 gives nothing. A nonzero reason with no route info has a null id, so it also gives nothing.
   */
  private void loadReason(MutableTPSElement parent) {
    if (((routeParams.getRouteInfo() != null) && (routeParams.getCompleteRouteId() == null))
        || (routeParams.getRecalcReason() != 0)) {
    // recalc{route-id, why}
      int recalcReason = routeParams.getRecalcReason();
      byte[] routeId = (routeParams.getRouteInfo() != null)
          ? routeParams.getRouteInfo().getRouteID() : null;
        if (routeId != null && recalcReason != 1 &&
          recalcReason != 2) {
          MutableTPSElement recalc = new MutableTPSElement("recalc", parent);
          recalc.setAttr("route-id", routeId);
          recalc.setAttr("why", RecalcReason.getReasonAsString(recalcReason));
          
        }
        
    }
  }
  
  /**
   * Attaches the route options' own TPS form, then optional style elements. Speed cameras are
   * requested only for non-pedestrian routing with the camera preference on and camera type 1.
   */
  private void loadStyles (MutableTPSElement parent) {
      parent.attach(routeParams.getRouteOptions().toTPS());
      if(!navPreferences.isPedestrianNavigation() && navPreferences.isUSE_SPEED_CAMERAS() && 
              routeParams.getRouteOptions().getCameraType() == 1) {
          MutableTPSElement wantSpeedCameras = new MutableTPSElement("want-speed-cameras");      
          parent.attach(wantSpeedCameras);
      }
      //pronunciation style
      if(navPreferences.isStreetAudioNeeded()){
        tpsstr.set(parent, "pronun-style", 
                  routeParams.getRouteOptions().getPronunStyle());
        if (!navPreferences.isPedestrianNavigation() && !routeParams.isDetour()) {
            if(!NBInternal.getNBInternal().isV4Client()){                
            if (routeParams.getRouteConfiguration().isEnabled(RouteConfiguration.ENHANCED_ROUTE)){
                if (routeParams.isPartialRequest())
                    tpsuint.set(parent, "max-pronun-files", 3L);
                else 
                    tpsuint.set(parent, "max-pronun-files", 0L);
            }
        }
      }
      
  }
  }
  
  /**
   * Appends request flags in a fixed order, each gated by a configuration flag. Detour-avoid
   * elements fall between disable-navigation and want-route-polyline, and the partial maneuver
   * slice is attached last.
   */
  private void loadWants (MutableTPSElement parent) {
    // want-origin-location
    if (reqProperties.isEnabled(RouteConfiguration.ORIGIN_LOCATION)) {
      MutableTPSElement wantOrigin = 
          new MutableTPSElement("want-origin-location");
      parent.attach(wantOrigin);
    }
    // want-destination-location
    if (reqProperties.isEnabled(RouteConfiguration.DEST_LOCATION)) {
      MutableTPSElement wantDestination = 
          new MutableTPSElement("want-destination-location");
      parent.attach(wantDestination);
    }
    // disable-navigation
    if (reqProperties.isEnabled(RouteConfiguration.DISABLE_NAVIGATION)) {
      MutableTPSElement disableNavigation = 
          new MutableTPSElement("disable-navigation");
      parent.attach(disableNavigation);
    }
    // detour-avoid*
    // detour-avoid{start_length, label, route-id} 
    //                      also supports historical traffic
    loadDetourAvoid(parent, routeParams);
    // want-route-polyline
    if (reqProperties.isEnabled(RouteConfiguration.ROUTE_POLYLINE)) {
      MutableTPSElement wantRoutePolyline = 
          new MutableTPSElement("want-route-polyline");
      parent.attach(wantRoutePolyline);
    }
    //If user is in walking mode ,he doesn't need to get these following waypoint properties
    if(!navPreferences.isPedestrianNavigation()){
      // want-cross-streets
      if (reqProperties.isEnabled(RouteConfiguration.CROSS_STREET)) {
        parent.attach(new MutableTPSElement("want-cross-streets"));
      }
      // want-route-map
      if (navPreferences.isNAV_VECMAP() && 
            reqProperties.isEnabled(RouteConfiguration.ROUTE_MAP)) {
        // The route-map parameters all come from preferences; the field-of-view value is cast to
        // int, dropping any fraction.
        MutableTPSElement routeMap = 
            new MutableTPSElement("want-route-map");
        tpsuint.set(routeMap, "distance-of-view",
                    navPreferences.getnavQueryMaxViewDist());
        tpsuint.set(routeMap, "angle-of-view", 
                    (int) navPreferences.getslidingModeFov());
        tpsuint.set(routeMap, "min-time", 
                    navPreferences.getMin_time());
        tpsuint.set(routeMap, "passes", 
                    navPreferences.getrouteMapPasses());
        tpsuint.set(routeMap, "tz", 
                    navPreferences.getrouteMapTz());
        tpsuint.set(routeMap, "max-tiles", 
                    navPreferences.getnavQueryNumTiles());
        parent.attach(routeMap); 
      }
    }
    
    //Do not query traffic while in walking mode
    if (navPreferences.isPedestrianNavigation() == false && 
        reqProperties.isEnabled(RouteConfiguration.TRAFFIC)) {
      loadTraffic(parent, getTrafficRequestType());
    }
    
    if (reqProperties.isEnabled(RouteConfiguration.TOWARD_ROAD_INFO)) {
      parent.attach(new MutableTPSElement(
          "want-toward-roadinfo"));
    }
    // want-ferry-maneuvers
    if (reqProperties.isEnabled(RouteConfiguration.FERRY_MANUEVERS) || navPreferences.isPedestrianNavigation()) {
      parent.attach(new MutableTPSElement(
          "want-ferry-maneuvers"));
    }
    // want-tunnel-maneuvers
    if (reqProperties.isEnabled(RouteConfiguration.TUNNEL_MANUEVERS)) {
      parent.attach(new MutableTPSElement(
          "want-tunnel-maneuvers"));
    }
    // want-bridge-maneuvers
    if (reqProperties.isEnabled(RouteConfiguration.BRIDGE_MANUEVERS)) {
      parent.attach(new MutableTPSElement(
          "want-bridge-maneuvers"));
    }
    
    // want-unpaved-info
    if (reqProperties.isEnabled(RouteConfiguration.UNPAVED)) {
      parent.attach(new MutableTPSElement(
          "want-unpaved-info"));
    }
    
    // want-country-info
    if (reqProperties.isEnabled(RouteConfiguration.COUNTRY_INFO)) {
      parent.attach(new MutableTPSElement(
          "want-country-info"));
    }
    
    // want-enter-country-maneuvers
    if (reqProperties.isEnabled(RouteConfiguration.ENTER_COUNTRY_MANUEVERS)) {
      parent.attach(new MutableTPSElement(
          "want-enter-country-maneuvers"));
    }
    
    // want-enter-roundabout-maneuvers
    if (reqProperties.isEnabled(RouteConfiguration.ROUNDABOUTS_MANUEVERS)) {
      parent.attach(new MutableTPSElement(
          "want-enter-roundabout-maneuvers"));
    }
    
    // want-route-extents
    if (reqProperties.isEnabled(RouteConfiguration.ROUTE_EXTENT)) {
      parent.attach(new MutableTPSElement(
          "want-route-extents"));
    }
    
    if(reqProperties.isEnabled(RouteConfiguration.OVERHEAD_SIGNS)){
        parent.attach(new MutableTPSElement(
            "want-realistic-road-signs"));
    }
    
    if(reqProperties.isEnabled(RouteConfiguration.ENHANCED_CONTENT_MODEL)){
        parent.attach(new MutableTPSElement(
            "want-city-models"));
    }
    
    if(reqProperties.isEnabled(RouteConfiguration.MOTORWAY_JUNCTION_OBJECTS)){
        parent.attach(new MutableTPSElement(
            "want-junction-models"));
    }
     
    loadPartial(parent, routeParams);
  }
  
  /**
   * With recalc reason 0, a complete-route id and ENHANCED_ROUTE enabled, only a recreate-route
   * element is sent, with no origin or destination. Otherwise the origin comes from the GPS fix
   * history when it is non-empty, else from the origin location. If neither exists, no origin is
   * sent. The destination must be non-null on this path.
   */
  private void loadWaypoints (MutableTPSElement parent) {
    if ((routeParams.getRecalcReason() == 0) && 
            (routeParams.getCompleteRouteId() != null) && 
            (routeParams.getRouteConfiguration().isEnabled(RouteConfiguration.ENHANCED_ROUTE))){
        
        MutableTPSElement tpsEle = new MutableTPSElement("recreate-route", parent);
        tpsEle.setAttr("route-id", routeParams.getCompleteRouteId());
    } else {
        GPSHistory gpsHist = routeParams.getGpsHistory();

        if ((gpsHist != null) && (gpsHist.getFixHistory().size() > 0)) {
            // QA logging of the latest and last heading fixes has no effect on the query.
            if (BuildConfig.QA_LOGGING == true) {
                if (gpsHist.getLatest() != null) {
                    QALogger.logGpsFixOrigin(gpsHist.getLatest());
                }

                if (gpsHist.getLastHeadingFix() != null) {
                    QALogger.logGpsFixOrigin(gpsHist.getLastHeadingFix());
                }
            }

            Vector fixes = gpsHist.getFixHistory();
            MutableTPSElement originVectorHolder = 
                           new MutableTPSElement("origin", parent);
            // The whole fix history is written as a position vector under origin, in place of a
            // single point.
            tpsvec.setPositionVector(originVectorHolder, fixes);
        } else if (routeParams.getOrigin() != null) {
            // load origin
            parent.attach(toWaypointTPS("origin",
                          routeParams.getOrigin().getLocation()));
        }
        // then load destination
        parent.attach(toWaypointTPS("destination", 
                routeParams.getDestination().getLocation()));
    }
  }
  
  /**
   * Builds a waypoint element whose sa and str attributes appear only when non-null, with a point
   * child that always carries lat and lon as doubles; waypoint must be non-null.
   */
  private MutableTPSElement toWaypointTPS(String tagname, Location waypoint) {
    MutableTPSElement wpTPS = new MutableTPSElement(tagname);
    String address = waypoint.getAddress();
    String streetAddr = waypoint.getStreet();
    if (address != null) {
      tpsstr.set(wpTPS, "sa", address);
    }
    
    if(streetAddr != null){
        tpsstr.set(wpTPS, "str", streetAddr);
    }
    
    MutableTPSElement pointTPS = new MutableTPSElement("point");
    tpsdouble.set(pointTPS, "lat", waypoint.getLatitude());
    tpsdouble.set(pointTPS, "lon", waypoint.getLongitude());
    wpTPS.attach(pointTPS);    
    return wpTPS;
  }
  
  /**
   * Attaches traffic wants directly to parent for each detour avoid that asks for them, so two
   * avoids that both want historical traffic yield two want-historical-traffic elements.
   * loadDetourAvoid also nests these flags inside each detour-avoid.
   */
  private void updateWithDetourTrafficWants(MutableTPSElement parent) {
    DetourParameters detourParameters = routeParams.getDetourParameters();
    if (parent != null && detourParameters != null) {
      Vector detourAvoids = detourParameters.getDetourAvoids();
      if (detourAvoids != null) {
        int count = detourAvoids.size();
        for (int i = 0; i < count; i++) {
          DetourAvoid detourAvoid = (DetourAvoid) detourAvoids.elementAt(i);
          if (detourAvoid.isWantHistoricalTraffic()) {
            parent.attach(new MutableTPSElement("want-historical-traffic"));
          }
          if (detourAvoid.isWantRealTimeTraffic()) {
            parent.attach(new MutableTPSElement("want-realtime-traffic"));
          }
        }
      }
    }
  }
  
  /**
   * Entry point. The fields are assigned before any loader runs because every loader reads them,
   * and the loader order fixes the child order in the query.
   */
  protected void buildTPSQuery(RouteParameters routeParameters, 
                               MutableTPSElement query, Preferences navPreference) {
    this.routeParams = routeParameters;
    this.navPreferences = navPreference;
    reqProperties = routeParams.getRouteConfiguration();
    loadWaypoints(query);
    loadCacheContents(query);
    loadStyles(query);
    loadWants(query);
    loadCommandSetVersion(query);
    loadLanguage(query);
    loadReason(query);

    // Client config feature 14 enables route request analytics
    if (NBInternal.getNBInternal().getClientConfig().isEnabled(14)
        && routeParams.isInitialRequest() == true) {
            // destPlace is filled only when a destination POI exists; otherwise an empty place is
            // logged.
            POI destPOI = routeParams.getDestPOI();
            AnalyticsEventPlace destPlace = new AnalyticsEventPlace();

            if (destPOI != null) {
                destPlace.setGpsBased(true);

                SearchInfo si = destPOI.getSearchInfo();
                if (si != null) {
                    destPlace.setSearchQueryEventId(si.getSearchID());
                    destPlace.setId(String.valueOf(si.getUniqueID()));
                    destPlace.setIndex(si.getUniqueID());
                }

                EnhancedPOIData enhData = destPOI.getEnhancedData();
                if (enhData != null) {
                    destPlace.setEnhancedPOI(enhData.isEnhancedPOI());
                    destPlace.setGoldenCookie(enhData.getCookie());
                    destPlace.setPremiumPlacement(enhData.isPremiumPOI());
                    // When both search info and enhanced data exist, the enhanced data's id
                    // replaces the one taken from the search unique id.
                    destPlace.setId(enhData.getID());
                    destPlace.setPlaceEventCookie(enhData.getPlaceEventCookie());
                }

                destPlace.setOrigin(routeParams.getActionOrigin());
            }

            // The reason is init when there is no prior route info, otherwise the string for the
            // current recalc reason.
            String reason = null;
            if (routeParams.getRouteInfo() == null) {
                reason = "init";
            } else {
                reason = RecalcReason.getReasonAsString(routeParams.getRecalcReason());
            }

            // The origin place is always logged empty.
            AnalyticsEventPlace originPlace = new AnalyticsEventPlace();
            AnalyticsManager.logRouteRequest(originPlace, destPlace, reason);
    }

    // Clearing the flag means later builds with the same parameters skip the analytics branch
    // above.
    routeParams.setInitialRequest(false);
  }
  
  /**
   * By default the traffic request type comes from the navigation preferences.
   */
  protected int getTrafficRequestType() {
      return navPreferences.getNavTrafficFor();
  }
  
  /**
   * Emits one detour-avoid per entry, skipping entries whose start and length are both negative. A
   * single negative value is only left out. Example: start 120.5 with length -1 gives detour-avoid
   * with start 120.5 and no length. The label is added only when non-empty, and route-id is always
   * set.
   */
  protected void loadDetourAvoid(MutableTPSElement parent, RouteParameters routeParameters) {
        
        DetourParameters detourParameters = routeParameters.getDetourParameters();
        
        if (detourParameters == null) {
            return;
        }
        
        Vector detourAvoids = detourParameters.getDetourAvoids();
        
        if (detourAvoids == null || detourAvoids.size() <= 0) {
            return;
        }

        DetourAvoid detourAvoid = null;
        
        int count = detourAvoids.size();
        for (int i = 0; i < count; i++) {
            detourAvoid = (DetourAvoid) detourAvoids.elementAt(i);
            if (detourAvoid.getStart() < 0 && detourAvoid.getLength() < 0) {
                continue;
            }

            MutableTPSElement tpsDetourAvoid = new MutableTPSElement("detour-avoid");
            if (detourAvoid.getStart() >= 0) {
                tpsdouble.set(tpsDetourAvoid, "start", detourAvoid.getStart());
            }
            if (detourAvoid.getLength() >= 0) {
                tpsdouble.set(tpsDetourAvoid, "length", detourAvoid.getLength());
            }
            if (detourAvoid.getLabel() != null && detourAvoid.getLabel().length() > 0) {
                tpsDetourAvoid.setAttr("label", detourAvoid.getLabel());
            }
            if (detourAvoid.isWantHistoricalTraffic()) {
                tpsDetourAvoid.attach(new MutableTPSElement("want-historical-traffic"));
            }
            if (detourAvoid.isWantRealTimeTraffic()) {
                tpsDetourAvoid.attach(new MutableTPSElement("want-realtime-traffic"));
            }
            tpsDetourAvoid.setAttr("route-id", detourAvoid.getRouteID());
            parent.attach(tpsDetourAvoid);
        }
    }
    
  /**
   * Limits partial requests to maneuvers 0 to 2 through a sliceres child, but only for non-V4
   * clients with ENHANCED_ROUTE enabled. Recalc reason 8 gets no limit. Example: a partial request
   * with reason 3 gives want-maneuvers containing sliceres start 0, end 2.
   */
  protected void loadPartial (MutableTPSElement parent, RouteParameters routeParams) {
      // Partial requests, except for recalc reason 8, are limited to only two maneuvers.       
      if (!NBInternal.getNBInternal().isV4Client() &&
             routeParams.isPartialRequest() && 
            routeParams.getRouteConfiguration().isEnabled(RouteConfiguration.ENHANCED_ROUTE)) { 
          if (routeParams.getRecalcReason() != 8) {         
              MutableTPSElement wantManeuvers = new MutableTPSElement("want-maneuvers", parent);
              MutableTPSElement slicres = new MutableTPSElement("sliceres", wantManeuvers);
              tpsint.set(slicres, "start", 0);
              tpsint.set(slicres, "end", 2);
          } 
      } 
  }
  
  /**
   * Type 1 adds realtime and historical traffic and then falls through to everything type 0 adds.
   * Type 0 adds realtime and historical speed, plus traffic notification unless navigation is
   * disabled. Any other value adds nothing in the switch.
   */
  protected void loadTraffic(MutableTPSElement parent, 
                             int trafficType) {      
      
      switch (trafficType) {
          case 1:
              parent.attach(new MutableTPSElement("want-realtime-traffic"));
              parent.attach(new MutableTPSElement("want-historical-traffic"));

              // intentional code fall-through
              
          case 0:
              parent.attach(new MutableTPSElement("want-realtime-speed"));
              parent.attach(new MutableTPSElement("want-historical-speed"));
              if (!reqProperties.isEnabled(RouteConfiguration.DISABLE_NAVIGATION)) {
                  // Enable traffic notification to make potential re-routes.
                  parent.attach(new MutableTPSElement("want-traffic-notification"));
              }                           
              break;                        

          default:
              break;
      }              
      // Detour traffic wants are added for every type except 1, including unknown types. A type 1
      // request already carries both traffic wants at the top level.
      if (trafficType != 1) {
          updateWithDetourTrafficWants(parent);
      }
  }    
}
