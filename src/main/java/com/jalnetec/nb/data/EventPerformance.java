package com.jalnetec.nb.data;

import java.util.Vector;

/** Event Performance represents performance details of an event at a place at a
 * moment in time. A performance of an event can be for example, a movie
 * instance at an EventPlace, representation of a company of actors performing
 * the same play on a given day, or a recurring schedule of support groups
 * instances contained in an Event object.
 *
 */
public class EventPerformance {


/*=======================================================================
* VARIABLES 
*=======================================================================*/

    private boolean bragainPerformance;

    private boolean indeterminateTime;

    /**
     * Offset in minutes relative to UTC, for example -300 for five hours behind. Stays 0 until
     * set.
     */
    private int utcOffset;

    private boolean allDay;

    /**
     * The setters store values as given. Nothing here zeroes times for all-day performances or
     * checks that start comes before end.
     */
    private long startTime;

    private long endTime;

    /**
     * Extra details as key/value Pairs in insertion order.
     */
    private Vector performanceDetails;


/*=======================================================================
* METHODS
*=======================================================================*/

    public EventPerformance() {
        // Starts empty, with room for one detail.
        this.performanceDetails = new Vector(1);
    }

    public void addPerformanceDetail(Pair pd) {
        this.performanceDetails.addElement(pd);
    }


    /** End time of the performance, expressed as local number of millis
     * since midnight, Jan. 1st, 1970. If allDay flag is set to true, the time
     * will be set to 0.
     *
     * @return End time of the perfomance.
     *
     * @see #isAllDay()
     */
    public long getEndTime() {
        return this.endTime;
    }

    public Pair getPerformanceDetail(int i) throws IndexOutOfBoundsException {
        // An index outside 0..count-1 throws.
        return (Pair)this.performanceDetails.elementAt(i);
    }

    public int getPerformanceDetailsCount() {
        return this.performanceDetails.size();
    }

    /** Start time of the event, expressed as local number of millis since
     * midnight, Jan. 1st, 1970. If allDay flag is set to true, the time will
     * be set to 0.
     *
     * @return Start time of the event.
     *
     * @see #isAllDay()
     */
    public long getStartTime() {
        return this.startTime;
    }

    /** Logical time zone offset in minutes for all of the dates and times in the
     * response.
     *
     * @return time zone offset in minutes.
     */
    public int getUtcOffset() {
        return this.utcOffset;
    }

    /** Indicates whether the performance is an all day performance. If so, only
     * the date portion of the performance start and end dates are used, and
     * time portions of the attributes are ignored (zeroed out).
     *
     * @return true is the performance is an all day.
     */
    public boolean isAllDay() {
        return this.allDay;
    }
    /** Indicates whether this performance instance is a Bargain Matinee.
     *
     * @return boolean true if the performance instance is a Bargain Matinee
     */
    public boolean isBragainPerformance() {
        return this.bragainPerformance;
    }

    /** Indicates whether the time of this performance instance is indeterminate.
     * If the indeterminateTime flag is set, the time portion of the startTime
     * and endTime attributes are ignored.
     *
     * @return boolean true if the time of this performance instance is indeterminate
     *
     * @see #getStartTime()
     * @see #getEndTime()
     */
    public boolean isIndeterminateTime() {
        return this.indeterminateTime;
    }
    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }
    public void setBragainPerformance(boolean bp) {
        this.bragainPerformance = bp;
    }
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * @param indeterminateTime the indeterminateTime to set
     */
    public void setIndeterminateTime(boolean indeterminateTime) {
        this.indeterminateTime = indeterminateTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * @param utcOffset the utcOffset to set
     */
    public void setUtcOffset(int utcOffset) {
        this.utcOffset = utcOffset;
    }

}
