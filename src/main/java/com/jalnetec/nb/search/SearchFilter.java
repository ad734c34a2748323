package com.jalnetec.nb.search;

import com.jalnetec.nb.data.Pair;

import java.util.Vector;

/**
 * Key/value pairs that narrow a search, with an optional result style and search source. It is
 * sent as the "search-filter" element of a search query and comes back with results (event
 * summaries, movies) so that a later search can repeat it.
 */
public class SearchFilter {

	private Vector pairs = new Vector();

	private String resultStyle;

	private byte searchSource = -1;

	public void addSearchPair(Pair pair) {
		pairs.addElement(pair);
	}

	/**
	 * Appends every pair of the other filter; its style and source are taken only where this
	 * filter has none.
	 */
	public void addAll(SearchFilter other) {
		if (other == null)
			return;
		for (int i = 0; i < other.getFilterCount(); i++) {
			pairs.addElement(other.getSearchPair(i));
		}
		if (resultStyle == null)
			resultStyle = other.resultStyle;
		if (searchSource == -1)
			searchSource = other.searchSource;
	}

	public int getFilterCount() {
		return pairs.size();
	}

	public Pair getSearchPair(int i) throws IndexOutOfBoundsException {
		return (Pair) pairs.elementAt(i);
	}

	/**
	 * @return the value of the first pair with this key, or null
	 */
	public String getValue(String key) {
		for (int i = 0; i < pairs.size(); i++) {
			Pair p = (Pair) pairs.elementAt(i);
			if (key.equals(p.getKey()))
				return p.getValue();
		}
		return null;
	}

	/** Removes every pair with this key. */
	public void removeSearchPairs(String key) {
		for (int i = pairs.size() - 1; i >= 0; i--) {
			if (key.equals(((Pair) pairs.elementAt(i)).getKey()))
				pairs.removeElementAt(i);
		}
	}

	public String getResultStyle() {
		return resultStyle;
	}

	public void setResultStyle(String style) {
		this.resultStyle = style;
	}

	/** @return the search source, -1 when not set */
	public byte getSearchSource() {
		return searchSource;
	}

	public void setSearchSource(byte source) {
		this.searchSource = source;
	}
}
