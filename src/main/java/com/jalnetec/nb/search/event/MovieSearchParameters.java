package com.jalnetec.nb.search.event;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.pal.gps.Position;

/**
 * Parameters of a movie search, or with {@link #setSearchID(SearchFilter)} of a search for the
 * theaters that show one movie.
 */
public class MovieSearchParameters extends EventSearchParameters {

	public MovieSearchParameters(Position position) {
		super(position);
		getSearchFilter().addSearchPair(new Pair("search-type", "movie"));
	}

	/**
	 * Narrows the search to the movie whose filter (from its EventContent) is given.
	 */
	public void setSearchID(SearchFilter movieFilter) {
		addFilter(movieFilter);
	}
}
