package com.jalnetec.nb.search.internal;

import com.jalnetec.nb.search.Cookie;
import com.jalnetec.nb.search.SearchInformation;
import com.jalnetec.nb.search.SpellingSuggestion;

/**
 * Paging state, spelling suggestion and search event cookie shared by every search result; the
 * paging state is what a next/previous query sends back to the server.
 */
public abstract class SearchResultBase implements SearchInformation {

	private byte[] iterationState;

	private boolean hasMore;

	private SpellingSuggestion suggestion;

	private Cookie searchEventCookie;

	public boolean hasMoreResults() {
		return hasMore;
	}

	void setHasMoreResults(boolean more) {
		this.hasMore = more;
	}

	public SpellingSuggestion getSpellingSuggesion() {
		return suggestion;
	}

	void setSpellingSuggestion(SpellingSuggestion s) {
		this.suggestion = s;
	}

	/** @return the server's state for this slice, sent back with next/previous queries */
	public byte[] getIterationState() {
		return iterationState;
	}

	void setIterationState(byte[] state) {
		this.iterationState = state;
	}

	public Cookie getSearchEventCookie() {
		return searchEventCookie;
	}

	public void setSearchEventCookie(Cookie cookie) {
		this.searchEventCookie = cookie;
	}
}
