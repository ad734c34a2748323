package com.jalnetec.app.atlasbook.core.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.log.Nimlog;

import java.util.ArrayList;

/**
 * Base of the table managers of the application database "ABV4": insert, update, delete and
 * fetch of one bean type T in one table whose integer key column is keyColumn.
 */
public abstract class BaseDAO<T> {

	/** The application database, shared by every table manager. */
	static final String DATABASE_NAME = "ABV4";

	private static SQLiteDatabase sharedDb;

	protected SQLiteDatabase db;

	private String keyColumn;

	public BaseDAO(Context context, String keyColumn) {
		this.keyColumn = keyColumn;
		db = openDatabase(context);
	}

	private static synchronized SQLiteDatabase openDatabase(Context context) {
		String path = context.getDatabasePath(DATABASE_NAME).getPath();
		if (sharedDb == null || !sharedDb.isOpen() || !path.equals(sharedDb.getPath())) {
			sharedDb = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		}
		return sharedDb;
	}

	/**
	 * @return the id of the new row
	 */
	public long insert(T bean) throws NimAppException {
		long id;
		try {
			id = db.insertOrThrow(getTableName(), null, populateValues(bean));
		} catch (SQLException e) {
			throw new NimAppException(2, this, e);
		}
		return id;
	}

	public void update(T bean, long id) throws NimAppException {
		try {
			db.update(getTableName(), populateValues(bean), keyColumn + " = ?",
					new String[] { String.valueOf(id) });
		} catch (SQLException e) {
			throw new NimAppException(3, this, e);
		}
	}

	public void delete(long id) {
		db.delete(getTableName(), keyColumn + " = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Deletes every row.
	 */
	public void delete() {
		db.delete(getTableName(), null, null);
	}

	/**
	 * @return the row with the id, or null
	 */
	public T fetch(long id) {
		ArrayList<T> list = fetchAllWithCriteria(keyColumn + " = ?",
				new String[] { String.valueOf(id) }, null, null, null);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * The rows matching a selection whose values are given as parameters; a row that cannot be
	 * read is logged and left out.
	 */
	public ArrayList<T> fetchAllWithCriteria(String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = db.query(getTableName(), getColumnNames(), selection, selectionArgs, groupBy,
					having, orderBy);
			while (cursor.moveToNext()) {
				try {
					list.add(mapResultsToBean(cursor));
				} catch (NimAppException e) {
					Nimlog.e(this, e.toString());
				}
			}
		} catch (SQLException e) {
			Nimlog.e(this, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	protected abstract String getTableName();

	protected abstract String[] getColumnNames();

	protected abstract T mapResultsToBean(Cursor cursor) throws NimAppException;

	protected abstract ContentValues populateValues(T bean) throws NimAppException;
}
