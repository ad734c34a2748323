/*
 * Wraps another IStore and forwards each call unchanged, holding this wrapper's monitor for the
 * length of that one call, so threads sharing the wrapper never run two store calls through it at
 * once.
 */
package com.jalnetec.pal.android.store;

import android.content.Context;

import com.jalnetec.pal.store.IStore;
import com.jalnetec.pal.store.IStoreComparator;
import com.jalnetec.pal.store.NimRecordEnumerator;
import com.jalnetec.pal.store.NimStoreException;

/**
 * Lets several threads use one store: every call runs under this object's lock.
 */
public class SynchronizedStore implements IStore {

	private IStore store;

	/**
	 * @param context not needed by the wrapper
	 * @param store the store to guard
	 */
	public SynchronizedStore(Context context, IStore store) {
		this.store = store;
	}

	/**
	 * The lock covers one call only: a caller that reads getNextRecordId and then adds may see
	 * another thread's record take that id in between.
	 */
	public synchronized int addRecord(byte[] record, int offset, int size, boolean autoSave)
			throws NimStoreException {
		return store.addRecord(record, offset, size, autoSave);
	}

	public synchronized void setRecord(int id, byte[] record, int offset, int size,
			boolean autoSave) throws NimStoreException {
		store.setRecord(id, record, offset, size, autoSave);
	}

	public synchronized byte[] getRecord(int id) throws NimStoreException {
		return store.getRecord(id);
	}

	public synchronized void deleteRecord(int id, boolean autoSave) throws NimStoreException {
		store.deleteRecord(id, autoSave);
	}

	/**
	 * The lock is released once the enumerator is returned, so walking it and fetching each record
	 * can interleave with other threads' changes.
	 */
	public synchronized NimRecordEnumerator enumerateRecords(IStoreComparator comparator)
			throws NimStoreException {
		return store.enumerateRecords(comparator);
	}

	public synchronized int getNextRecordId() throws NimStoreException {
		return store.getNextRecordId();
	}

	public synchronized int getNumRecords() {
		return store.getNumRecords();
	}

	public synchronized void clear() throws NimStoreException {
		store.clear();
	}

	public synchronized void close() throws NimStoreException {
		store.close();
	}

	public synchronized void save() throws NimStoreException {
		store.save();
	}
}
