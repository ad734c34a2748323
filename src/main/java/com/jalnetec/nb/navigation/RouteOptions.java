/*
 * Holds the routing choices for one route request and turns them into a "route-style" TPS element
 * through toTPS, which runs loadTPSAvoids, loadTPSOptimize and loadTPSVehicle in turn on the same
 * element. Route and vehicle types are range-checked wherever they are set, while the avoid bit
 * mask and camera type are stored as given. Choosing PEDESTRIAN through the five-argument
 * constructor or setVehicleType also turns on pedestrian navigation in the shared Preferences
 * instance. RouteConfiguration.getCommandSetVersion reads that preference and raises its version
 * to at least 101.
 */
package com.jalnetec.nb.navigation;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.attrio.tpsstr;

public class RouteOptions {

    /**
     * Route types. The constructor and setRouteType accept only 0 to 2, the range these three
     * values cover.
     */
    public static final int FASTEST_ROUTE = 0;
    public static final int SHORTEST_ROUTE = 1;
    public static final int EASIEST_ROUTE = 2;

    /**
     * Avoid flags are single bits meant to be OR-ed together; for example AVOID_TOLL | AVOID_FERRY
     * gives 0x0012, and wantAvoid reports true for both.
     */
    public static final int AVOID_NOTHING = 0x0000;
    public static final int AVOID_HIGHWAY = 0x0001;
    public static final int AVOID_TOLL = 0x0002;
    public static final int AVOID_HOV = 0x0004;
    public static final int AVOID_UNPAVED = 0x0008;
    public static final int AVOID_FERRY = 0x0010;

    /**
     * Vehicle types. Only 0 to 3 pass the checks in the constructor and setVehicleType.
     */
    public static final int CAR = 0;
    public static final int TRUCK = 1;
    public static final int BICYCLE = 2;
    public static final int PEDESTRIAN = 3;

    /** No camera type will be shown along the route. */
    public static final int CAMERA_TYPE_NONE = 0;
    /** only speed camera types will be shown along the route. */
    public static final int CAMERA_TYPE_SPEED = 1;

    private String pronunStyle;
    private int routeType;
    private int vehicleType;
    private int routeAvoid;
    private int cameraType;

    /**
     * Copies all five fields straight across, without validation and without touching Preferences,
     * so copying a pedestrian options object does not itself set pedestrian navigation.
     */
    protected RouteOptions(RouteOptions ro) {
        this.pronunStyle = ro.pronunStyle;
        this.routeType = ro.routeType;
        this.vehicleType = ro.vehicleType;
        this.routeAvoid = ro.routeAvoid;
        this.cameraType = ro.cameraType;
    }

    /**
     * Constructs route options objects based on inputs.
     *
     * @param pronunStyle
     *            the phonetic path followed by the pronunciation
     * @param routeType
     *            the route type
     * @param vehicleType
     *            the vehicle type
     * @param routeAvoid
     *            the things to be avoided in the route
     */
    public RouteOptions(String pronunStyle, int routeType, int vehicleType,
            int routeAvoid) {
        // Delegates with CAMERA_TYPE_NONE, so the range checks and the pedestrian side effect
        // happen in the five-argument constructor.
        this(pronunStyle, routeType, vehicleType, routeAvoid,
                CAMERA_TYPE_NONE);
    }

    /**
     * Constructs route options objects based on inputs.
     *
     * @param pronunStyle
     *            the phonetic path followed by the pronunciation
     * @param routeType
     *            the route type
     * @param vehicleType
     *            the vehicle type
     * @param routeAvoid
     *            the things to be avoided in the route
     * @param cameraType
     *            the cameraType to be shown in the route from
     *            {@link #CAMERA_TYPE_NONE} or {@link #CAMERA_TYPE_SPEED}
     */
    public RouteOptions(String pronunStyle, int routeType, int vehicleType,
            int routeAvoid, int cameraType) {
        // The checks run before any field is assigned, so an invalid type leaves no half-built
        // object and no Preferences change.
        if (routeType < 0 || routeType > 2) {
            throw new IllegalArgumentException("routeType is not valid");
        }

        if (vehicleType < 0 || vehicleType > 3) {
            throw new IllegalArgumentException("vehicleType is not valid");
        }

        this.pronunStyle = pronunStyle;
        this.routeType = routeType;
        this.vehicleType = vehicleType;
        // This only ever sets the preference to true; nothing here clears it when another vehicle
        // type is chosen later.
        if (this.vehicleType == PEDESTRIAN) {
            Preferences.getInstance().setPedestrianNavigation(true);
        }
        this.routeAvoid = routeAvoid;
        this.cameraType = cameraType;
    }

    /**
     * Returns the empty string for an unknown type, which the range checks keep from happening for
     * values set through this class.
     */
    private String getRouteOptimizationTPSString() {
        String optimize = "";
        switch (routeType) {
        case FASTEST_ROUTE:
            optimize = "fastest";
            break;
        case SHORTEST_ROUTE:
            optimize = "shortest";
            break;
        case EASIEST_ROUTE:
            optimize = "easiest";
            break;
        default:
            break;
        }
        return optimize;
    }

    private String getVehicleTypeTPSString() {
        String vtype = "";
        switch (vehicleType) {
        case CAR:
            vtype = "car";
            break;
        case TRUCK:
            vtype = "truck";
            break;
        case BICYCLE:
            vtype = "bicycle";
            break;
        case PEDESTRIAN:
            vtype = "pedestrian";
            break;
        }
        return vtype;
    }

    /**
     * The new element's only link to RS is the parent passed to its constructor; it carries the
     * feature name in its "value" attribute.
     */
    private void loadTPSAvoid(MutableTPSElement RS, String av) {
        MutableTPSElement av_el = new MutableTPSElement("avoid", RS);
        tpsstr.set(av_el, "value", av);
    }

    /**
     * Adds one avoid child per set flag, always in the order hov, toll, highway, unpaved, ferry,
     * whatever the bit order; with routeAvoid 0x0012 it adds "toll" then "ferry". Bits outside the
     * five flags are ignored.
     */
    private void loadTPSAvoids(MutableTPSElement RS) {
        if (wantAvoid(AVOID_HOV)) {
            loadTPSAvoid(RS, "hov");
        }
        if (wantAvoid(AVOID_TOLL)) {
            loadTPSAvoid(RS, "toll");
        }
        if (wantAvoid(AVOID_HIGHWAY)) {
            loadTPSAvoid(RS, "highway");
        }
        if (wantAvoid(AVOID_UNPAVED)) {
            loadTPSAvoid(RS, "unpaved");
        }
        if (wantAvoid(AVOID_FERRY)) {
            loadTPSAvoid(RS, "ferry");
        }
    }

    private void loadTPSOptimize(MutableTPSElement RS) {
        tpsstr.set(RS, "optimize", getRouteOptimizationTPSString());
    }

    private void loadTPSVehicle(MutableTPSElement RS) {
        tpsstr.set(RS, "vehicle-type", getVehicleTypeTPSString());
    }

    public RouteOptions copy() {
        return new RouteOptions(this);
    }

    /**
     * Overloads rather than overrides Object.equals, so it runs only when called with a
     * RouteOptions argument. pronunStyle is compared by value, with two nulls counting as equal,
     * and a null argument throws NullPointerException.
     */
    protected boolean equals(RouteOptions routeOptions) {
        return (this.pronunStyle == null ? routeOptions.pronunStyle == null
                : this.pronunStyle.equals(routeOptions.pronunStyle))
                && this.routeType == routeOptions.routeType
                && this.vehicleType == routeOptions.vehicleType
                && this.routeAvoid == routeOptions.routeAvoid
                && this.cameraType == routeOptions.cameraType;
    }

    public int getAvoidFeatures() {
        return routeAvoid;
    }

    public int getCameraType() {
        return cameraType;
    }

    /**
     * @return the pronunciation style
     */
    public String getPronunStyle() {
        return pronunStyle;
    }

    public int getRouteType() {
        return routeType;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    /**
     * True for CAR, TRUCK and BICYCLE alike, that is for any vehicle type but PEDESTRIAN.
     */
    public boolean isAuto() {
        return !isPedestrian();
    }

    public boolean isPedestrian() {
        return (vehicleType == PEDESTRIAN);
    }

    public boolean isSpeedCamera() {
        return (cameraType == CAMERA_TYPE_SPEED);
    }

    /**
     * Replaces the whole mask; to add one feature, combine it with getAvoidFeatures first.
     */
    public void setAvoidFeatures(int routeAvoid) {
        this.routeAvoid = routeAvoid;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    /**
     * @param pronunStyle
     *            the pronunciation style
     */
    public void setPronunStyle(String pronunStyle) {
        this.pronunStyle = pronunStyle;
    }

    /**
     * @param routeType
     *            the routeType to set
     */
    public void setRouteType(int routeType) {
        if (routeType < 0 || routeType > 2) {
            throw new IllegalArgumentException("routeType is not valid");
        }

        this.routeType = routeType;
    }

    /**
     * @param vehicleType
     *            the vehicleType to set
     */
    public void setVehicleType(int vehicleType) {
        // Same range rule and pedestrian side effect as the five-argument constructor.
        if (vehicleType < 0 || vehicleType > 3) {
            throw new IllegalArgumentException("vehicleType is not valid");
        }

        this.vehicleType = vehicleType;
        if (this.vehicleType == PEDESTRIAN) {
            Preferences.getInstance().setPedestrianNavigation(true);
        }
    }

    /**
     * The avoid children are added before the optimize and vehicle-type attributes are set on the
     * element.
     */
    public MutableTPSElement toTPS() {
        MutableTPSElement RS = new MutableTPSElement("route-style");
        loadTPSAvoids(RS);
        loadTPSOptimize(RS);
        loadTPSVehicle(RS);

        return RS;
    }

    /**
     * Every bit of val must be set, so a combined mask matches only when each feature in it is
     * avoided: with routeAvoid 0x0002, wantAvoid(0x0003) is false, and wantAvoid(AVOID_NOTHING) is
     * always true.
     */
    public boolean wantAvoid(int val) {
        return ((routeAvoid & val) == val);
    }
}
