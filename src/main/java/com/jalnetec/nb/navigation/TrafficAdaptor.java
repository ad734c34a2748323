package com.jalnetec.nb.navigation;

import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.internal.data.DataTrafficRegion;

/**
 * This object converts a traffic item into a common interface. It provides an
 * interface to get details that are generic to traffic items. Because of the
 * generic nature of this object some information is lost. To get that
 * information the caller must use instanceof and cast to the contained object
 * to get traffic specialization information.
 */
public class TrafficAdaptor {
    /**
     * The type decides which of incident or congestion is non-null. Every accessor branches on it
     * through isIncident.
     */
    public static byte TYPE_CONGESTION = 1;
    public static byte TYPE_INCIDENT = 2;
    /**
     * Stays 0 until setDelay is called, for both kinds of item.
     */
    private double delay;
    private TrafficIncidentPlace incident;
    private DataTrafficRegion congestion;
    private byte type;
    /**
     * Starts at 0, so the distance to an item equals its start-from-trip value until a position is
     * set.
     */
    private double currentPositionInTrip;
    private String road;
    private int congestionSeverity;

    /**
     * Constructor for DataTrafficRegion.
     * 
     * @param congestion
     *            the traffic info
     * @param congestionRoad
     *            the road
     */
    public TrafficAdaptor(DataTrafficRegion congestion, String congestionRoad) {
        if (congestion == null || congestionRoad == null) {
            throw new IllegalArgumentException(
                    "Traffic congestion/maneuver cannot be null");
        }
        this.congestion = congestion;
        road = congestionRoad;
        type = TYPE_CONGESTION;
        // Taken once at construction. After that only setCongestionSeverity changes it, and it is
        // ignored for incidents.
        congestionSeverity = congestion.getCongestionStatus();
    }

    /**
     * Constructor for TrafficIncidentPlace.
     * 
     * @param incident
     *            TrafficIncidentPlace
     */
    public TrafficAdaptor(TrafficIncidentPlace incident) {
        if (incident == null) {
            throw new IllegalArgumentException(
                    "Traffic incident cannot be null");
        }
        this.incident = incident;
        type = TYPE_INCIDENT;
    }

    private boolean isIncident() {
        return type == TYPE_INCIDENT;
    }

    /**
     * Get delay of the incident or congestion.
     * 
     * @return the delay
     */
    public double getDelay() {
        return delay;
    }

    /**
     * Returns the description of the traffic item.
     * 
     * @return description of item
     */
    public String getDescription() {
        // Congestion items have no description and return null.
        return isIncident() ? incident.getDescription() : null;
    }

    /**
     * Return the distance from the current route location to the traffic item.
     * 
     * @return distance to the traffic item.
     */
    public double getDistanceToTrafficItem() {
        // Clamped at zero, so an item already passed is never reported as behind. An item starting
        // at 1200 with position 500 gives 700; with position 1500 it gives 0.
        double ret = 0.0;
        if (!isIncident()) {
            ret = congestion.getStartFromTrip() - currentPositionInTrip;

            if (ret > 0.0) {
                return ret;
            }
        }
        else {
            ret = incident.getDistanceFromStartOfTrip()
                    - currentPositionInTrip;

            if (ret > 0.0) {
                return ret;
            }
        }
        return 0;
    }

    /**
     * Returns the end time of the traffic item.
     * 
     * @return end time.
     */
    public long getEndTime() {
        // Congestion items have no end time and return 0. getLength likewise returns 0 for
        // incidents.
        return isIncident() ? incident.getEndTime() : 0;
    }

    /**
     * Returns the length of the traffic item.
     * 
     * @return the length
     */
    public double getLength() {
        return !isIncident() ? congestion.getTotalCongestionLength() : 0;
    }

    /**
     * Return the maneuver associated with the traffic item.
     * 
     * @return traffic item's maneuver
     */
    public int getManeuverNumber() {
        return isIncident() ? incident.getManNumber() : congestion
                .getManeuverNumber();
    }

    /**
     * Returns the native traffic item.
     * 
     * @return native traffic item
     */
    public Object getNative() {
        return isIncident() ? incident : congestion;
    }

    /**
     * Returns the time when the traffic item was reported.
     * 
     * @return traffic item report time
     */
    public long getReportTime() {
        return isIncident() ? incident.getEntryTime() : congestion
                .getReportedTime();
    }

    /**
     * Returns the road name of the road.
     * 
     * @return road name
     */
    public String getRoad() {
        // For congestion this is the road name passed to the constructor, not a value read from
        // the region.
        return isIncident() ? incident.getRoad() : road;
    }

    /**
     * Return the severity of a traffic item.
     * 
     * @return incident severity
     */
    public int getSeverity() {
        return isIncident() ? incident.getSeverity() : congestionSeverity;
    }

    /**
     * Return distance from the start of the trip to the start of the item.
     * 
     * @return distance from the start of the trip
     */
    public double getStartFromTrip() {
        return isIncident() ? incident.getDistanceFromStartOfTrip()
                : congestion.getStartFromTrip();
    }

    /**
     * Returns the type of object wrapped by the traffic adaptor, must be either
     * TYPE_CONGESTION or TYPE_INCIDENT.
     * 
     * @return type of wrapped traffic item
     */
    public byte getType() {
        return type;
    }

    /**
     * @param severity
     *            the severity to set
     */
    public void setCongestionSeverity(int severity) {
        congestionSeverity = severity;
    }

    /**
     * Sets the current position in the trip.
     * 
     * @param position
     *            the position to set
     */
    public void setCurrentPositionInTrip(double position) {
        currentPositionInTrip = position;
    }

    /**
     * Set delay of the incident or congestion.
     * 
     * @param delay
     *            the delay
     */
    public void setDelay(double delay) {
        this.delay = delay;
    }

    /**
     * Prints traffic information.
     * 
     * @return string representation of traffic
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("TRAFFIC ADAPTOR: ");

        if (type == TYPE_INCIDENT) {
            buf.append(incident);
        }
        else {
            buf.append(congestion);
        }
        return buf.toString();
    }
}
