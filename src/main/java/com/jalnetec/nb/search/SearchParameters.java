package com.jalnetec.nb.search;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.internal.SearchResultBase;
import com.jalnetec.pal.gps.Position;

/**
 * What every search query carries: the search position, the result scheme, the filter, the
 * number of results wanted and the paging command. Subclasses add their own filter pairs.
 */
public abstract class SearchParameters {

	/** Paging command: a new search. */
	public static final byte ITERATION_START = 1;

	/** Paging command: the slice after the given result. */
	public static final byte ITERATION_NEXT = 2;

	/** Paging command: the slice before the given result. */
	public static final byte ITERATION_PREV = 3;

	private Position position;

	private String scheme;

	private SearchFilter filter = new SearchFilter();

	private Position boundaryTopLeft;

	private Position boundaryBottomRight;

	private int desiredResultCount = 10;

	private byte iterationCommand = ITERATION_START;

	private byte[] iterationState;

	private Cookie searchEventCookie;

	private String inputMethod = "";

	protected SearchParameters(Position position, String scheme) {
		this.position = position;
		this.scheme = scheme == null ? "" : scheme;
	}

	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	/** @return the result scheme, "" when the search has none */
	public String getScheme() {
		return scheme;
	}

	public SearchFilter getSearchFilter() {
		return filter;
	}

	public void setSearchName(String name) {
		filter.removeSearchPairs("name");
		if (name != null && name.length() > 0)
			filter.addSearchPair(new Pair("name", name));
	}

	public void addSearchCategory(String code) {
		if (code != null && code.length() > 0)
			filter.addSearchPair(new Pair("category", code));
	}

	public void setSearchSource(byte source) {
		filter.setSearchSource(source);
	}

	public void setDesiredResultCount(int count) {
		this.desiredResultCount = count;
	}

	public int getDesiredResultCount() {
		return desiredResultCount;
	}

	/**
	 * Limits the search to the box between the two corners.
	 */
	public void setBoundary(Position topLeft, Position bottomRight) {
		this.boundaryTopLeft = topLeft;
		this.boundaryBottomRight = bottomRight;
	}

	public Position getBoundaryTopLeft() {
		return boundaryTopLeft;
	}

	public Position getBoundaryBottomRight() {
		return boundaryBottomRight;
	}

	/**
	 * Sets the paging command for the next start of a handler: {@link #ITERATION_NEXT} or
	 * {@link #ITERATION_PREV} continue from the slice of the given result, anything else starts a
	 * new search.
	 */
	public void setIterationCommand(byte command, SearchInformation previous) {
		if ((command == ITERATION_NEXT || command == ITERATION_PREV)
				&& previous instanceof SearchResultBase) {
			this.iterationCommand = command;
			this.iterationState = ((SearchResultBase) previous).getIterationState();
		} else {
			this.iterationCommand = ITERATION_START;
			this.iterationState = null;
		}
	}

	public byte getIterationCommand() {
		return iterationCommand;
	}

	/** @return the server's paging state of the result this query continues from, or null */
	public byte[] getIterationState() {
		return iterationState;
	}

	/** @return the search event cookie of the latest reply to these parameters, or null */
	public Cookie getSearchEventCookie() {
		return searchEventCookie;
	}

	public void setSearchEventCookie(Cookie cookie) {
		this.searchEventCookie = cookie;
	}

	/** @return how the search text was entered, "" when not known */
	public String getInputMethod() {
		return inputMethod;
	}
}
