/*
 * Holds one saved search as a plain bean with no logic. The two-argument constructor leaves id and
 * clientModTime at 0 until their setters are called.
 */
package com.jalnetec.app.atlasbook.core.persistence;

/**
 * One saved search of the MySearches table: search term, category code and last use time.
 */
public class MySearchItem {
	/**
	 * The id is an int here, while BaseDAO hands out row ids as long.
	 */
	private int id;
	private String searchTerm;
	private String categoryCode;
	private long clientModTime;

	public MySearchItem() {
	}

	public MySearchItem(String categoryCode, String searchTerm) {
		this.categoryCode = categoryCode;
		this.searchTerm = searchTerm;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSearchTerm() {
		return searchTerm;
	}

	public void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public long getClientModTime() {
		return clientModTime;
	}

	public void setClientModTime(long clientModTime) {
		this.clientModTime = clientModTime;
	}
}
