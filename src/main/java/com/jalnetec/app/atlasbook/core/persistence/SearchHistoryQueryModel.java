package com.jalnetec.app.atlasbook.core.persistence;

/**
 * One text typed into a search field, kept per search category (0 business, 1 event, 2 movie,
 * 3 address) for auto completion.
 */
public class SearchHistoryQueryModel {
	private int id;
	private int category;
	private String content;

	public SearchHistoryQueryModel(int id, int category, String content) {
		this.id = id;
		this.category = category;
		this.content = content;
	}

	public int getId() {
		return id;
	}

	public int getCategory() {
		return category;
	}

	public String getContent() {
		return content;
	}
}
