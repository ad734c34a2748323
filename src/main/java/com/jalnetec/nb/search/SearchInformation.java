package com.jalnetec.nb.search;

/**
 * The result of any search: paging state and the spelling suggestion, if the server sent one.
 */
public interface SearchInformation {

	/** @return true when the server holds further results after this slice */
	public boolean hasMoreResults();

	/** @return the suggestion sent with the reply, or null */
	public SpellingSuggestion getSpellingSuggesion();
}
