package com.jalnetec.pal.android.store;

import android.content.Context;

import com.jalnetec.pal.store.IStore;
import com.jalnetec.pal.store.IStoreFactory;
import com.jalnetec.pal.store.NimStoreException;

/**
 * Factory class to open and delete SQLite-backed stores.
 */
public class SqliteStoreFactory implements IStoreFactory {

	private static SqliteStoreFactory instance;

	/**
	 * Context the stores belong to.
	 */
	private Context context;

	/**
	 * Factory method to delete a store.
	 * 
	 * @param storeName
	 *            Name of the store to be deleted.
	 * @throws NimStoreException
	 *             if the delete is not sucessful.
	 */
	public void deleteStore(String storeName) throws NimStoreException {
		synchronized (this.context) {
			SqliteStoreImpl store = null;
			try {
				store = new SqliteStoreImpl(context, storeName, false);
				if (store.storeExists()) {
					store.deleteStore();
				}
				store.close();
			} catch (Exception e) {
				closeQuietly(store);
				throw new NimStoreException(e.getMessage());
			}
		}
	}

	/**
	 * Factory method to open a store instance.
	 * 
	 * @param storeName
	 *            Name of the store to open.
	 * @param createNew
	 *            True to create the store if it does not exist.
	 * @return The opened <code>IStore</code> object.
	 * @throws NimStoreException
	 *             if the store is not found or fails to open.
	 */
	public IStore openStore(String storeName, boolean createNew) throws NimStoreException {
		synchronized (this.context) {
			SqliteStoreImpl store = null;
			try {
				store = new SqliteStoreImpl(context, storeName, createNew);
				if (store.storeExists()) {
					return new SynchronizedStore(context, store);
				}
				store.close();
				store = null;
				throw new NimStoreException(storeName + " Not found");
			} catch (Exception e) {
				closeQuietly(store);
				throw new NimStoreException(e.getMessage());
			}
		}
	}

	/**
	 * Constructor for SqliteStoreFactory.
	 * 
	 * @param context
	 *            Context the stores belong to.
	 */
	private SqliteStoreFactory(Context context) {
		this.context = context;
	}

	private static void closeQuietly(SqliteStoreImpl store) {
		if (store != null) {
			try {
				store.close();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Get an instance of the <code>SqliteStoreFactory</code> object.
	 * 
	 * @param context
	 *            Context variable from the Activity.
	 * @return <code>SqliteStoreFactory</code> object.
	 */
	public static final synchronized SqliteStoreFactory getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteStoreFactory(context.getApplicationContext());
		}

		return instance;
	}

	public static void resetInstance() {
		instance = null;
	}
}
