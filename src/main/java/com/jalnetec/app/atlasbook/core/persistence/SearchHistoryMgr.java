package com.jalnetec.app.atlasbook.core.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalnetec.app.util.NimAppException;

import java.util.ArrayList;

/**
 * Data access for the search_history table: the texts typed into each search field, newest
 * first, at most MAX_SAVE_ROWS per category. Typing a text again moves it to the front.
 */
public class SearchHistoryMgr extends BaseDAO<SearchHistoryQueryModel> {

	private static final String KEY = "id";
	private static final String TABLE_NAME = "search_history";
	private static final String[] TABLE_COLUMNS = new String[] { "id", "category", "content" };
	static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS search_history ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, category INTEGER, content VARCHAR);";

	public final static int MAX_SAVE_ROWS = 20;

	public SearchHistoryMgr(Context context) {
		super(context, KEY);
		db.execSQL(CREATE_SQL);
	}

	/**
	 * @return the id of the row now holding the text, or -1 for a blank text
	 */
	@Override
	public long insert(SearchHistoryQueryModel bean) throws NimAppException {
		String content = bean.getContent();
		if (content == null || content.trim().length() == 0) {
			return -1;
		}
		String[] args = new String[] { String.valueOf(bean.getCategory()), content };
		db.delete(TABLE_NAME, "category = ? and content = ?", args);
		long id = super.insert(bean);
		ArrayList<SearchHistoryQueryModel> rows = fetchAllWithCriteria("category = ?",
				new String[] { String.valueOf(bean.getCategory()) }, null, null, "id DESC");
		for (int i = MAX_SAVE_ROWS; i < rows.size(); i++) {
			delete(rows.get(i).getId());
		}
		return id;
	}

	/**
	 * @return the texts of a category, newest first
	 */
	public String[] fetchByCategory(int category) {
		ArrayList<SearchHistoryQueryModel> rows = fetchAllWithCriteria("category = ?",
				new String[] { String.valueOf(category) }, null, null, "id DESC");
		String[] texts = new String[rows.size()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = rows.get(i).getContent();
		}
		return texts;
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String[] getColumnNames() {
		return TABLE_COLUMNS;
	}

	@Override
	protected SearchHistoryQueryModel mapResultsToBean(Cursor cursor) throws NimAppException {
		return new SearchHistoryQueryModel(cursor.getInt(0), cursor.getInt(1), cursor.getString(2));
	}

	@Override
	protected ContentValues populateValues(SearchHistoryQueryModel bean) throws NimAppException {
		ContentValues v = new ContentValues();
		v.put(TABLE_COLUMNS[1], Integer.valueOf(bean.getCategory()));
		v.put(TABLE_COLUMNS[2], bean.getContent());
		return v;
	}
}
