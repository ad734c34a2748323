package com.jalnetec.nb.search;

/**
 * A "did you mean" suggestion returned with a search; the suggested text is the "name" pair of
 * its filter.
 */
public class SpellingSuggestion {

	private SearchFilter filter;

	public SpellingSuggestion(SearchFilter filter) {
		this.filter = filter;
	}

	/** @return the suggested search text, "" when the filter has none */
	public String getSuggestionName() {
		String name = (filter == null) ? null : filter.getValue("name");
		return name == null ? "" : name;
	}
}
