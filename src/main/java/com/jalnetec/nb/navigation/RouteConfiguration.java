package com.jalnetec.nb.navigation;

import com.jalnetec.nb.internal.IProperty;
import com.jalnetec.nb.internal.PropertyImpl;

/**
 * RouteConfiguration includes values that are needed to request data from the
 * server and any other values the client might want to use.
 */
public class RouteConfiguration implements IProperty {
    /**
     * Marker for an integer with no value. The keys below start at 1, so Integer.MIN_VALUE can
     * never equal one of them.
     */
    public static final int VALUE_NOT_SET = Integer.MIN_VALUE;

    /** Flag for toward road information. */
    public static final Integer TOWARD_ROAD_INFO;

    /**
     * Gets you a route map.
     */
    public static final Integer ROUTE_MAP;

    /** Flag for cross streets. */
    public static final Integer CROSS_STREET;

    /** Flag for the origin location. */
    public static final Integer ORIGIN_LOCATION;

    /** Flag for the destination location. */
    public static final Integer DEST_LOCATION;

    /** Flag for voice instructions. */
    public static final Integer VOICE;

    /** Flag for the route polyline. */
    public static final Integer ROUTE_POLYLINE;

    /** Flag for traffic. */
    public static final Integer TRAFFIC;

    /** Flag for ferry maneuvers. */
    public static final Integer FERRY_MANUEVERS;

    /** Flag for tunnel maneuvers. */
    public static final Integer TUNNEL_MANUEVERS;

    /** Flag for bridge maneuvers. */
    public static final Integer BRIDGE_MANUEVERS;

    /** Flag for unpaved maneuvers. */
    public static final Integer UNPAVED;

    /** Flag for country maneuvers. */
    public static final Integer COUNTRY_INFO;

    /** Flag for enter country maneuvers. */
    public static final Integer ENTER_COUNTRY_MANUEVERS;

    /** Flag for roundabouts maneuvers. */
    public static final Integer ROUNDABOUTS_MANUEVERS;

    /** Flag for route extent. */
    public static final Integer ROUTE_EXTENT;

    /** Flag to turn off the navigational elements. */
    public static final Integer DISABLE_NAVIGATION;

    /** Flag for an enhanced route. */
    public static final Integer ENHANCED_ROUTE;

    /** Flag to disable traffic notification. */
    public static final Integer DISABLE_TRAFFIC_NOTIFICATION;

    /** Flag for the enhanced content model. */
    public static final Integer ENHANCED_CONTENT_MODEL;

    /** Flag to get motorway junction objects. */
    public static final Integer MOTORWAY_JUNCTION_OBJECTS;

    /** Flag to get overhead signs. */
    public static final Integer OVERHEAD_SIGNS;

    /**
     * Each type defined as static final Integer ensures uniqueness across each
     * RouteConfiguration instance.
     */
    private static int keyCounter = 1;
    static {
        // Keys are numbered in the order of these lines, from TOWARD_ROAD_INFO = 1 to
        // OVERHEAD_SIGNS = 22. Reordering or inserting lines changes the numbers of every later
        // key, so append new keys at the end. keyCounter must stay declared above this block,
        // because Java rejects reading a static field before its textual declaration.
        TOWARD_ROAD_INFO = new Integer(keyCounter++);
        ROUTE_MAP = new Integer(keyCounter++);
        CROSS_STREET = new Integer(keyCounter++);
        ORIGIN_LOCATION = new Integer(keyCounter++);
        DEST_LOCATION = new Integer(keyCounter++);
        VOICE = new Integer(keyCounter++);
        ROUTE_POLYLINE = new Integer(keyCounter++);
        TRAFFIC = new Integer(keyCounter++);
        FERRY_MANUEVERS = new Integer(keyCounter++);
        TUNNEL_MANUEVERS = new Integer(keyCounter++);
        BRIDGE_MANUEVERS = new Integer(keyCounter++);
        UNPAVED = new Integer(keyCounter++);
        COUNTRY_INFO = new Integer(keyCounter++);
        ENTER_COUNTRY_MANUEVERS = new Integer(keyCounter++);
        ROUNDABOUTS_MANUEVERS = new Integer(keyCounter++);
        ROUTE_EXTENT = new Integer(keyCounter++);
        DISABLE_NAVIGATION = new Integer(keyCounter++);
        ENHANCED_ROUTE = new Integer(keyCounter++);
        DISABLE_TRAFFIC_NOTIFICATION = new Integer(keyCounter++);
        ENHANCED_CONTENT_MODEL = new Integer(keyCounter++);
        MOTORWAY_JUNCTION_OBJECTS = new Integer(keyCounter++);
        OVERHEAD_SIGNS = new Integer(keyCounter++);
    }

    private static final Boolean TRUE = new Boolean(true);
    private static final Boolean FALSE = new Boolean(false);
    /**
     * Starts at 101, which already meets the pedestrian minimum checked in getCommandSetVersion.
     */
    private int commandSetVersion = 101;
    /**
     * Every property getter and setter delegates to this one store, keyed by the Integer constants
     * above.
     */
    private PropertyImpl requestProperties = new PropertyImpl();

    public RouteConfiguration() {
    }

    /**
     * Returns integer number representing command set version.
     * @return Version command set version
     */
    public int getCommandSetVersion() {
        // pedestrian navigation requires command set version 101 or higher
        if(Preferences.getInstance().isPedestrianNavigation()
        		&& commandSetVersion < 101)
        	commandSetVersion = 101;
        // The raise to 101 is written back into the field. It therefore stays in force even if
        // pedestrian navigation is turned off later.
        return commandSetVersion;
    }

    @Override
    public int getIntProperty(Integer key) {
        return requestProperties.getIntProperty(key);
    }

    @Override
    public String getStringProperty(Integer key) {
        return requestProperties.getStringProperty(key);
    }

    @Override
    public boolean isEnabled(Integer key) {
        return requestProperties.isEnabled(key);
    }

    /**
     * Setter for the command set version.
     * @param version the command set version
     */
    public void setCommandSetVersion(int version) {
        // No range check is done here. A value below 101 is lifted only when read while pedestrian
        // navigation is on.
        this.commandSetVersion = version;
    }

    @Override
    public void setProperty(Integer key, int value) {
        requestProperties.setProperty(key, value);
    }

    @Override
    public void setProperty(Integer key, String value) {
        requestProperties.setProperty(key, value);
    }

    @Override
    public void setProperty(Integer key, boolean value) {
        requestProperties.setProperty(key, value);
    }
}
