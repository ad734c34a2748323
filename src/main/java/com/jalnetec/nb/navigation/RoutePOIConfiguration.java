package com.jalnetec.nb.navigation;

import java.util.Vector;

/**
 * Point of Interest configuration. This class lets the client configure the
 * POI search scheme.
 */
public class RoutePOIConfiguration {

    /**
     * Stays null until the first add, and clearSearchCategories sets it back to null rather than
     * emptying it.
     */
    private Vector searchCagetories;
    /**
     * These defaults apply until a setter is called. The setters accept any int without checks.
     */
    private int searchDistance = 8046;
    private int searchWidth = 500;
    private int resultCount = 125;

    private String searchScheme;

    /**
     * Constructs a poi configuration.
     * 
     * @param searchScheme
     *            search scheme of this poi configuration.
     */
    public RoutePOIConfiguration(String searchScheme) {
        this.searchScheme = searchScheme;
    }

    /**
     * Adds the search categories to the categories of this poi configuration.
     * 
     * @param searchCagetories
     *            search cagetories.
     */
    public void addSearchCagetories(String[] searchCagetories) {
        // The vector is created before the array is read. A null array therefore throws only after
        // the empty vector is in place.
        if (this.searchCagetories == null) {
            this.searchCagetories = new Vector(5);
        }
        for (int i = 0; i < searchCagetories.length; i++) {
            this.searchCagetories.addElement(searchCagetories[i]);
        }
    }

    /**
     * Adds a search category to the categories of this poi configuration.
     * 
     * @param category
     *            search category.
     */
    public void addSearchCagetory(String category) {
        if (this.searchCagetories == null) {
            this.searchCagetories = new Vector(5);
        }
        this.searchCagetories.addElement(category);
    }

    /**
     * Clears search categories.
     */
    public void clearSearchCategories() {
        // After this call getSearchCagetories returns null, not an empty vector.
        this.searchCagetories = null;
    }

    /**
     * Returns the result count.
     * 
     * @return result count.
     */
    public int getResultCount() {
        return this.resultCount;
    }

    /**
     * Returns search cagetories of this object.
     * 
     * @return search cagetories, or null if none were added.
     */
    public Vector getSearchCagetories() {
        // Returns the live vector, so changes the caller makes to it change this configuration.
        return this.searchCagetories;
    }

    /**
     * Gets the search distance.
     * 
     * @return search distance.
     */
    public int getSearchDistance() {
        return this.searchDistance;
    }

    /**
     * Returns the search scheme of this object.
     * 
     * @return search scheme.
     */
    public String getSearchScheme() {
        return this.searchScheme;
    }

    /**
     * Gets the search width.
     * 
     * @return search width.
     */
    public int getSearchWidth() {
        return this.searchWidth;
    }

    /**
     * Sets the result count for this object.
     * 
     * @param resultCount
     *            result count.
     */
    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    /**
     * Sets the search distance.
     * 
     * @param searchDistance
     *            search distance.
     */
    public void setSearchDistance(int searchDistance) {
        this.searchDistance = searchDistance;
    }

    /**
     * Sets the search width.
     * 
     * @param searchWidth
     *            search width.
     */
    public void setSearchWidth(int searchWidth) {
        this.searchWidth = searchWidth;
    }
}
