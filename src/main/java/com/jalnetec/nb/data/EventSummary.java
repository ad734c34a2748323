package com.jalnetec.nb.data;

import com.jalnetec.nb.search.SearchFilter;

import java.util.Vector;

/** Event summary object represents an aggregated count of events of a category,
 * the time and logical time offset of the search,
 * and the search filter object that was used by the search.
 * 
 */
public class EventSummary {
    /*=======================================================================
     * VARIABLES 
     *=======================================================================*/
    private SearchFilter searchFilter;

    private int count;

    private long time;

    /**
     * Category and search filter stay null until set.
     */
    private Category category;

    private Vector eventContents;

    private long utcOffset;

    /**
     * count is the aggregated number passed in and is kept apart from the contents list, so it can
     * differ from getEventContentsCount().
     */
    public EventSummary(int count, long time, long utcOffset) {
        this.eventContents = new Vector(1);
        this.count = count;
        this.time = time;
        this.utcOffset = utcOffset;
    }

    public void addEventContent(EventContent ec) {
        this.eventContents.addElement(ec);
    }

    public Category getCategory() {
        return this.category;
    }

    public int getCount() {
        return count;
    }

    public EventContent getEventContent(int i) throws IndexOutOfBoundsException {
        return (EventContent) this.eventContents.elementAt(i);
    }

    public int getEventContentsCount() {
        return this.eventContents.size();
    }

    public Pair getFilter(int i) throws IndexOutOfBoundsException {
        // This method and getFilterCount need a search filter to be set. Only the key lookup
        // handles a missing one, by returning null.
        return this.searchFilter.getSearchPair(i);
    }

    public String getFilter(String key) {
        return (this.searchFilter == null) ? null : (this.searchFilter.getValue(key));
    }

    public int getFilterCount() {
        return this.searchFilter.getFilterCount();
    }

    /** Container for search filter objects.
     * @return Search filter object associated with the search request.
     */
    public SearchFilter getSearchFilter() {
        return this.searchFilter;
    }

    /** The time at which this result was created
     * @return local number of millis since midnight, Jan. 1st, 1970
     */
    public long getTime() {
        return this.time;
    }

    /** The logical time zone offset in minutes from the UTC time zone.
     * @return logical time zone offset
     */
    public long getUtcOffset() {
        return this.utcOffset;
    }
    
    public void setCategory(Category category) {
        this.category = category;
    }

    public void setSearchFilter(SearchFilter sf) {
        this.searchFilter = sf;
    }

}
