package com.jalnetec.nb.data;

/**
 * A section of a route to avoid, given by a start offset and a length on the route identified by
 * routeID.
 */
public class DetourAvoid {
    private String label;
    private double length;
    private double start;
    private byte[] routeID;
    private boolean wantHistoricalTraffic;
    private boolean wantRealTimeTraffic;


    public DetourAvoid(byte[] routeID){
        // Label stays null and start and length stay 0 until set. Both traffic flags default to
        // false.
        label = null;
        length = 0;
        start = 0;
        // The array reference is kept as given, so later changes by the caller show through
        // getRouteID.
        this.routeID = routeID;
    }

    /** Returns a string that describes what this avoid represents.
     * For example the string may read "Route 66".
     *
     * @return The string describing what this avoid represents.
     */
    public String getLabel() {
        return label;
    }

    /** Returns the length of the section to avoid.
     *
     * @return The length of the section to avoid.
     */
    public double getLength() {
        return length;
    }

    public byte[] getRouteID() {
        return routeID;
    }

    /** Returns the offset of the section to avoid.
     *
     * @return The offset of the section to avoid.
     */
    public double getStart() {
        return start;
    }

    /**
     * @return the wantHistoricalTraffic
     */
    public final boolean isWantHistoricalTraffic() {
        return wantHistoricalTraffic;
    }

    /**
     * @return the wantRealTimeTraffic
     */
    public final boolean isWantRealTimeTraffic() {
        return wantRealTimeTraffic;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public void setStart(double start) {
        this.start = start;
    }

    /**
     * @param wantHistoricalTraffic the wantHistoricalTraffic to set
     */
    public final void setWantHistoricalTraffic(boolean wantHistoricalTraffic) {
        this.wantHistoricalTraffic = wantHistoricalTraffic;
    }

    /**
     * @param wantRealTimeTraffic the wantRealTimeTraffic to set
     */
    public final void setWantRealTimeTraffic(boolean wantRealTimeTraffic) {
        this.wantRealTimeTraffic = wantRealTimeTraffic;
    }
}
