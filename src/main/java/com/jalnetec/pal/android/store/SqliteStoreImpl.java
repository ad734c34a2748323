/*
 * Keeps each named store as a row in nim_stores plus its records in nim_records, so several stores
 * share one database and every query filters by the store name. The constructor makes sure both
 * tables exist and, when asked, adds the store row. addRecord takes the id from that row and then
 * advances it, while deleteRecord and clear leave it alone. enumerateRecords reads a store's ids
 * into memory once. On a store whose row is missing, getNextRecordId (and so addRecord) throws,
 * while the read queries return empty or zero results.
 */
package com.jalnetec.pal.android.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnetec.pal.store.IStore;
import com.jalnetec.pal.store.IStoreComparator;
import com.jalnetec.pal.store.NimRecordEnumerator;
import com.jalnetec.pal.store.NimStoreException;

import java.util.Vector;

/**
 * A record store kept in the SQLite database of DbAccess. All stores share two tables:
 * nim_stores (store name, next record id) and nim_records (store name, record id, data).
 * Record ids start at 1. Every write goes to the database at once.
 */
public class SqliteStoreImpl implements IStore {

	private DbAccess dbAccess;

	private SQLiteDatabase db;

	private String name;

	/**
	 * Opens the store, creating it when createNew is true and it does not exist; check
	 * storeExists() afterwards.
	 */
	public SqliteStoreImpl(Context context, String storeName, boolean createNew)
			throws NimStoreException {
		this.name = storeName;
		dbAccess = new DbAccess(context);
		db = dbAccess.getDatabase();
		// Both tables are created on every open, so the first store opened on a fresh database
		// sets them up.
		db.execSQL("CREATE TABLE IF NOT EXISTS nim_stores (name TEXT PRIMARY KEY, next_id INTEGER NOT NULL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS nim_records (store TEXT NOT NULL, id INTEGER NOT NULL, data BLOB, PRIMARY KEY (store, id))");
		if (createNew && !storeExists()) {
			db.execSQL("INSERT INTO nim_stores (name, next_id) VALUES (?, 1)", new Object[] { name });
		}
	}

	public boolean storeExists() {
		Cursor c = db.rawQuery("SELECT 1 FROM nim_stores WHERE name = ?", new String[] { name });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/**
	 * Removes the store and all its records.
	 */
	public void deleteStore() {
		db.execSQL("DELETE FROM nim_records WHERE store = ?", new Object[] { name });
		db.execSQL("DELETE FROM nim_stores WHERE name = ?", new Object[] { name });
	}

	public int addRecord(byte[] record, int offset, int size, boolean autoSave)
			throws NimStoreException {
		// The id comes from the stored counter, not from the highest record id, so ids of deleted
		// records are not handed out again while the store row lives: add three records (ids 1, 2,
		// 3, next_id 4), delete 3, and the next add gets 4. autoSave is ignored because each
		// statement is written at once.
		int id = getNextRecordId();
		db.execSQL("INSERT INTO nim_records (store, id, data) VALUES (?, ?, ?)",
				new Object[] { name, Integer.valueOf(id), copy(record, offset, size) });
		db.execSQL("UPDATE nim_stores SET next_id = ? WHERE name = ?",
				new Object[] { Integer.valueOf(id + 1), name });
		return id;
	}

	public void setRecord(int id, byte[] record, int offset, int size, boolean autoSave)
			throws NimStoreException {
		// The existence check is needed because an UPDATE that matches no row would succeed
		// silently.
		if (!hasRecord(id)) {
			throw new NimStoreException(name + ": no record " + id);
		}
		db.execSQL("UPDATE nim_records SET data = ? WHERE store = ? AND id = ?",
				new Object[] { copy(record, offset, size), name, Integer.valueOf(id) });
	}

	public byte[] getRecord(int id) throws NimStoreException {
		Cursor c = db.rawQuery("SELECT data FROM nim_records WHERE store = ? AND id = ?",
				new String[] { name, String.valueOf(id) });
		try {
			if (!c.moveToFirst()) {
				throw new NimStoreException(name + ": no record " + id);
			}
			return c.getBlob(0);
		} finally {
			c.close();
		}
	}

	public void deleteRecord(int id, boolean autoSave) throws NimStoreException {
		if (!hasRecord(id)) {
			throw new NimStoreException(name + ": no record " + id);
		}
		db.execSQL("DELETE FROM nim_records WHERE store = ? AND id = ?",
				new Object[] { name, Integer.valueOf(id) });
	}

	public NimRecordEnumerator enumerateRecords(IStoreComparator comparator)
			throws NimStoreException {
		final Vector ids = new Vector();
		Vector records = new Vector();
		Cursor c = db.rawQuery("SELECT id, data FROM nim_records WHERE store = ? ORDER BY id",
				new String[] { name });
		try {
			while (c.moveToNext()) {
				Integer id = Integer.valueOf(c.getInt(0));
				byte[] data = c.getBlob(1);
				int pos = ids.size();
				// With ids 1, 2, 3 holding B, A, B: 1 goes to position 0; A moves before B, giving
				// 2, 1; the second B stops at the equal B, giving 2, 1, 3.
				if (comparator != null) {
					// insertion sort by the comparator, stable for equal records
					while (pos > 0 && comparator.compare((byte[]) records.elementAt(pos - 1), data) > 0) {
						pos--;
					}
				}
				ids.insertElementAt(id, pos);
				records.insertElementAt(data, pos);
			}
		} finally {
			c.close();
		}
		// The enumerator walks the ids read above, so records added or deleted afterwards are not
		// seen and an id it yields may already be gone.
		return new NimRecordEnumerator() {
			private int next = 0;

			public boolean hasNextElement() {
				return next < ids.size();
			}

			public int nextRecordId() {
				return ((Integer) ids.elementAt(next++)).intValue();
			}
		};
	}

	public int getNextRecordId() throws NimStoreException {
		Cursor c = db.rawQuery("SELECT next_id FROM nim_stores WHERE name = ?", new String[] { name });
		try {
			if (!c.moveToFirst()) {
				throw new NimStoreException(name + " Not found");
			}
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	public int getNumRecords() {
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM nim_records WHERE store = ?", new String[] { name });
		try {
			// COUNT(*) always yields one row, so there is no check; a missing store counts 0.
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	/**
	 * Deletes every record; ids go on from where they were.
	 */
	public void clear() throws NimStoreException {
		// The nim_stores row stays, so storeExists remains true and addRecord keeps working.
		db.execSQL("DELETE FROM nim_records WHERE store = ?", new Object[] { name });
	}

	public void close() throws NimStoreException {
		dbAccess.close();
	}

	/**
	 * Nothing is held back: every write has already gone to the database.
	 */
	public void save() throws NimStoreException {
	}

	private boolean hasRecord(int id) {
		Cursor c = db.rawQuery("SELECT 1 FROM nim_records WHERE store = ? AND id = ?",
				new String[] { name, String.valueOf(id) });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/**
	 * Stores exactly size bytes starting at offset; an offset or size outside the array makes the
	 * copy throw before any statement runs.
	 */
	private static byte[] copy(byte[] record, int offset, int size) {
		byte[] data = new byte[size];
		System.arraycopy(record, offset, data, 0, size);
		return data;
	}
}
