package com.jalnetec.pal.android.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.jalnetec.pal.store.NimStoreException;

public class DbAccess {

	private static final String DATABASE_NAME = "NIMSTORE.db";

	public static final int DATABASE_VERSION = 1;

	/**
	 * Database object.
	 */
	private SQLiteDatabase db;

	/**
	 * Context object to which the SQLite database belongs to.
	 */
	private Context context;
	private static final Object LOCK = new Object();
	/**
	 * Constructor.
	 * 
	 * @param c
	 *            Context object to which the SQLite database belongs to.
	 * @throws NimStoreException
	 *             when fail to open the database
	 */
	public DbAccess(Context c)
			throws NimStoreException {
		this.context = c;
		Log.v("DbAccess", "create new DbAccess = " + this.toString());
		openDatabase();
	}

	/**
	 * Get a reference to the database object.
	 * 
	 * @return The database object.
	 */
	public SQLiteDatabase getDatabase() {
		return db;
	}

	/**
	 * Close the holding database.
	 */
	public void close() {
		if (db != null) {
			Log.v("DbAccess", "close databases = " + this.toString());
			db.close();
		}
	}

	/**
	 * Open the database.
	 * @throws NimStoreException 
	 */
	private void openDatabase() throws NimStoreException {
		if(db == null)
		{
			synchronized(LOCK)
			{
				if(db == null)
				{
					try {
						db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
						Log.v("DbAccess", "openOrCreateDatabase db = " + db.toString());
					} catch (SQLiteException cpe) {
						recreateDatabase();
					} catch (IllegalStateException ise) {
						throw new NimStoreException(ise);
					}
				}
			}
		}
		
	}

	/**
	 * Recreate the database.
	 * @throws NimStoreException 
	 */
	private void recreateDatabase() throws NimStoreException {

		try {
			db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);		
		} catch (SQLiteException cpe) {
			throw new NimStoreException(cpe);
		}

	}

	/**
	 * Begins a transaction for a batch of read or write operations.
	 */
	public void startBatchTransactions() {
		db.beginTransaction();
	}

	/**
	 * Marks the current transaction as successful and ends it.
	 */
	public void endBatchTransactions() {
		try {
			db.setTransactionSuccessful();
		}catch(Exception e) {
			e.printStackTrace();
		}
		db.endTransaction();
	}
}
