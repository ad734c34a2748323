/*
 * Pairs one EventContent with a growing list of performances. Every getter except the performance
 * ones forwards to the content, so a null content makes those getters throw NullPointerException.
 */
package com.jalnetec.nb.data;

import java.util.Vector;

/** An Event combines the content of an event with the list of its
 * performances.
 *
 */
public class Event {

    /*=======================================================================
     * VARIABLES 
     *=======================================================================*/

    private EventContent eventContent;
    private Vector eventPerformances;

    /*=======================================================================
     * METHODS
     *=======================================================================*/

    public Event(EventContent ec) {
        // Capacity 1 is only a starting size; the vector grows as performances are added.
        this.eventPerformances = new Vector(1);
        this.eventContent = ec;
    }

    public void addEventPerformance(EventPerformance ep) {
        this.eventPerformances.addElement(ep);
    }

    /**
     * The content indexes its search filter without a null check, so keep i below
     * getEventFilterCount(), which is 0 when no filter was set.
     */
    public Pair getEventFilter(int i) throws IndexOutOfBoundsException {
        return this.eventContent.getFilter(i);
    }

    public int getEventFilterCount() {
        return this.eventContent.getFilterCount();
    }

    /**
     * The index runs from 0 to getEventPerformancesCount()-1, in the order the performances were
     * added.
     */
    public EventPerformance getEventPerformance(int i) throws IndexOutOfBoundsException {
        return (EventPerformance)this.eventPerformances.elementAt(i);
    }

    public int getEventPerformancesCount() {
        return this.eventPerformances.size();
    }

    public String getFilter(String key) {
        return this.eventContent.getFilter(key);
    }

    public FormattedTextBlock getFormattedTextBlock() {
        return this.eventContent.getFormattedTextBlock();
    }

    /**
     * The content reads its rating without a null check, so call hasRating() first; the same holds
     * for getRatingStar().
     */
    public String getMPAARating() {
        return this.eventContent.getMPAARating();
    }

    public String getName() {
        return this.eventContent.getName();
    }

    public int getRatingStar() {
        return this.eventContent.getRatingStar();
    }

    public String getUrl() {
        return this.eventContent.getUrl();
    }

    public boolean hasRating() {
        return this.eventContent.hasRating();
    }

}
