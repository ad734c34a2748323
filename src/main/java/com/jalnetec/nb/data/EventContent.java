package com.jalnetec.nb.data;

import com.jalnetec.nb.search.SearchFilter;

/** EventContent object contains the content aspect of an event place: Name, Url, and
 * Rating attributres, as well as additional descriptive attributes contained
 * in search filters and formatted text blocks.
 * 
 */
public class EventContent {
    /*=======================================================================
     * VARIABLES 
     *=======================================================================*/

    private String name;
    private String url;
    private Rating rating;
    private FormattedTextBlock formattedTextBlock;
    private SearchFilter searchFilter;
    

    /*=======================================================================
     * METHODS
     *=======================================================================*/

    public void addSearchFilter(SearchFilter sf) {
        // The first filter added is kept as the object itself. Later ones are merged into it with
        // addAll, so that first filter object is changed.
        if (this.searchFilter == null) {
            this.searchFilter = sf;
        } else {
            this.searchFilter.addAll(sf);
        }
    }

    public Pair getFilter(int i) throws IndexOutOfBoundsException {
        // Unlike the key lookup and the count below, this needs a filter to be set.
        return this.searchFilter.getSearchPair(i);
    }

    public String getFilter(String key) {
        // Returns null when no filter has been added.
        return (this.searchFilter == null) ? null : (this.searchFilter.getValue(key));
    }

    public int getFilterCount() {
        return (this.searchFilter == null) ? 0 : this.searchFilter.getFilterCount();
    }

    public FormattedTextBlock getFormattedTextBlock() {
        return this.formattedTextBlock;
    }

    /** MPAA rating for a movie.
     * 
     * @return MPAA rating for a movie.
     */
    public String getMPAARating() {
        // Needs a rating to be set; check hasRating() first.
        return this.rating.getMpaaRating();
    }

    /** The event name, such as the name of a movie, play, concert, etc.
     * 
     * @return The name of the event.
     */
    public String getName() {
        return this.name;
    }

    /** Provides a 5-star rating of the event place.
     * 
     * @return 5-star rating of the event place.
     */
    public int getRatingStar() {
        // Same precondition as getMPAARating.
        return this.rating.getStar();
    }

    /** Container for search filter objects
     * @return Search Filter object instance
     */
    public SearchFilter getSearchFilter() {
        return this.searchFilter;
    }

    /** Url for more information about the content of the place.
     * 
     * @return Url for more information about the content of the place.
     */
    public String getUrl() {
        return this.url;
    }

    /** Whether the event content has rating (MPAA or 5-star) attribute
     * value(s).
     * 
     * @return true if has rating attribute(s), false otherwise
     */
    public boolean hasRating() {
        return (this.rating != null);
    }

    public void setFormattedTextBlock(FormattedTextBlock ftb) {
        this.formattedTextBlock = ftb;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRating(Rating r) {
        this.rating = r;
    }

    public void setSearchFilter(SearchFilter sf) {
        // Replaces the filter outright, dropping anything merged in by addSearchFilter.
        this.searchFilter = sf;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
