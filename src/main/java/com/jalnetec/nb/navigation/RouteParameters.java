/*
 * Carries what one route request needs: an origin place or a GPS history, the destination, the
 * RouteOptions and the RouteConfiguration, plus optional detour, POI and route-identity data set
 * afterwards. Each constructor fixes the starting routeQueryType from what it was given: a place,
 * a GPS history, or a history with detour data. setRecalcReason can later move that type to
 * recreate, off-route or detour. getOriginPoint takes the start coordinate from the GPS history
 * when it has fixes and from the origin place otherwise.
 */
package com.jalnetec.nb.navigation;

import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.Place;

import java.util.Vector;

public class RouteParameters {
    public static final byte ROUTE_UNKNOWN = 0;
    public static final byte ROUTE_FROM_PLACE = 1;
    public static final byte ROUTE_FROM_HISTORY = 2;
    public static final byte ROUTE_DETOUR = 3;
    public static final byte ROUTE_OFFROUTE = 4;
    public static final byte ROUTE_RECREATE = 5;
    private Place origin;
    private Place destination;
    /**
     * Starts as ROUTE_UNKNOWN, but every constructor overwrites it, so it reflects the constructor
     * used until setRecalcReason or setRouteQueryType changes it.
     */
    private byte routeQueryType = ROUTE_UNKNOWN;

    private RouteOptions routeOptions;
    private int recalcReason = 0;

    /**
     * Defaults are partial requests on and static trip and initial request off, until the setters
     * change them.
     */
    private boolean partialRequest = true;
    private boolean staticTrip = false;

    private byte[] completeRouteId;

    private boolean initialRequest = false;
    private String actionOrigin;
    private String language;
    private GPSHistory gpsHistory;
    private POI destPOI;

    private DetourParameters detourParameters;
    private RouteInformation routeInfo;
    private RoutePOIConfiguration poiConfiguration;

    private RouteConfiguration routeConfiguration;

    private Vector cachedVoiceNames;

    public RouteParameters(Place origin, Place destination,
            RouteOptions routeOptions, RouteConfiguration config) {
        this.origin = origin;
        this.destination = destination;
        this.routeOptions = routeOptions;
        // A null configuration is replaced with a fresh RouteConfiguration here and in the other
        // constructors, so getRouteConfiguration is non-null right after construction;
        // setRouteConfiguration can still store null.
        this.routeConfiguration = config == null ? new RouteConfiguration()
                : config;
        this.routeQueryType = ROUTE_FROM_PLACE;
    }

    public RouteParameters(GPSHistory gpsHistory, Place destination,
            RouteOptions routeOptions, RouteConfiguration config) {
        this.gpsHistory = gpsHistory;
        this.destination = destination;
        this.routeOptions = routeOptions;
        this.routeConfiguration = config == null ? new RouteConfiguration()
                : config;
        this.routeQueryType = ROUTE_FROM_HISTORY;
    }

    public RouteParameters(GPSHistory gpsHistory, Place destination,
            RouteOptions routeOptions, RouteConfiguration config,
            RouteInformation routeInfo, DetourParameters detourParameters) {
        this.gpsHistory = gpsHistory;
        this.destination = destination;
        this.routeOptions = routeOptions;
        this.routeConfiguration = config == null ? new RouteConfiguration()
                : config;
        this.routeInfo = routeInfo;
        this.detourParameters = detourParameters;
        this.routeQueryType = ROUTE_DETOUR;
    }

    /**
     * Maps recalc reasons 3 and 8 to ROUTE_RECREATE, 4 and 5 to ROUTE_OFFROUTE, and 7 to
     * ROUTE_DETOUR. Any other reason, 0 included, leaves the current type as it was; for example
     * setRecalcReason(5) on a place-based request switches it from ROUTE_FROM_PLACE to
     * ROUTE_OFFROUTE.
     */
    private void updateRouteQueryType() {
        switch (getRecalcReason()) {
        case 3:
        case 8:
            setRouteQueryType(RouteParameters.ROUTE_RECREATE);
            break;
        case 4:
        case 5:
            setRouteQueryType(RouteParameters.ROUTE_OFFROUTE);
            break;
        case 7:
            setRouteQueryType(RouteParameters.ROUTE_DETOUR);
            break;
        default:
            break;
        }
    }

    public String getActionOrigin() {
        return actionOrigin;
    }

    public byte[] getCompleteRouteId() {
        return completeRouteId;
    }

    public POI getDestPOI() {
        return destPOI;
    }

    public Place getDestination() {
        return destination;
    }

    public DetourParameters getDetourParameters() {
        return detourParameters;
    }

    public GPSHistory getGpsHistory() {
        return gpsHistory;
    }

    public String getLanguage() {
        return language;
    }

    public Place getOrigin() {
        return origin;
    }

    public GPSPoint getOriginPoint() {
        // The history wins whenever it holds at least one fix: the latest fix is used, else the
        // last heading fix. If both are null, the origin place is not consulted and the sentinel
        // below is returned.
        if ((gpsHistory != null) && (gpsHistory.getFixHistory().size() > 0)) {
            if (gpsHistory.getLatest() != null) {
                return new GPSPoint(gpsHistory.getLatest().getLatitude(),
                        gpsHistory.getLatest().getLongitude());
            } else if (gpsHistory.getLastHeadingFix() != null) {
                return new GPSPoint(gpsHistory.getLastHeadingFix()
                        .getLatitude(), gpsHistory.getLastHeadingFix()
                        .getLongitude());
            }

        } else {
            // Reached only with no history or an empty one; the origin place's location supplies
            // the coordinates.
            if (getOrigin() != null) {
                return new GPSPoint(getOrigin().getLocation().getLatitude(),
                        getOrigin().getLocation().getLongitude());
            }
        }
        // if none of the places are known, return -999, -999.
        return new GPSPoint(-999.0, -999.0);
    }

    public RoutePOIConfiguration getPoiConfiguration() {
        return poiConfiguration;
    }

    public int getRecalcReason() {
        return recalcReason;
    }

    public RouteConfiguration getRouteConfiguration() {
        return routeConfiguration;
    }

    public RouteInformation getRouteInfo() {
        return routeInfo;
    }

    public RouteOptions getRouteOptions() {
        return routeOptions;
    }

    public byte getRouteQueryType() {
        return routeQueryType;
    }

    /**
     * Looks only at the recalc reason, so a request built with the detour constructor still
     * reports false until reason 7 is set.
     */
    public boolean isDetour() {
        return recalcReason == 7;
    }

    public boolean isInitialRequest() {
        return initialRequest;
    }

    public boolean isPartialRequest() {
        return partialRequest;
    }

    public boolean isStaticTrip() {
        return staticTrip;
    }

    public void setActionOrigin(String actionOrigin) {
        this.actionOrigin = actionOrigin;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through
     * getCompleteRouteId.
     */
    public void setCompleteRouteId(byte[] completeRouteId) {
        this.completeRouteId = completeRouteId;
    }

    public void setDestPOI(POI destPOI) {
        this.destPOI = destPOI;
    }

    public void setDestination(Place destination) {
        this.destination = destination;
    }

    public void setDetourParameters(DetourParameters detourParameters) {
        this.detourParameters = detourParameters;
    }

    public void setGpsHistory(GPSHistory gpsHistory) {
        this.gpsHistory = gpsHistory;
    }

    public void setInitialRequest(boolean initialRequest) {
        this.initialRequest = initialRequest;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOrigin(Place origin) {
        this.origin = origin;
    }

    public void setPartialRequest(boolean partialRequest) {
        this.partialRequest = partialRequest;
    }

    public void setPoiConfiguration(RoutePOIConfiguration poiConfiguration) {
        this.poiConfiguration = poiConfiguration;
    }

    /**
     * The reason must be set through here for routeQueryType to follow it. A later
     * setRouteQueryType call overrides the mapped type, and the next setRecalcReason with a mapped
     * reason overrides it again.
     */
    public void setRecalcReason(int recalcReason) {
        this.recalcReason = recalcReason;
        updateRouteQueryType();
    }

    public void setRouteConfiguration(RouteConfiguration routeConfiguration) {
        this.routeConfiguration = routeConfiguration;
    }

    public void setRouteInfo(RouteInformation routeInfo) {
        this.routeInfo = routeInfo;
    }

    public void setRouteOptions(RouteOptions routeOptions) {
        this.routeOptions = routeOptions;
    }

    /**
     * @param routeQueryType
     *            the routeQueryType to set
     */
    public void setRouteQueryType(byte routeQueryType) {
        this.routeQueryType = routeQueryType;
    }

    public void setStaticTrip(boolean staticTrip) {
        this.staticTrip = staticTrip;
    }
}
