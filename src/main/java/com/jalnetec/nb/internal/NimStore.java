/*
 * Wraps platform IStore objects and keeps a static table of the open stores, keyed by name plus
 * the module prefix, so that clear and close can act on all of them. initStore must run first; it
 * is called from NBInternal's init. It replaces the table and sets initialized only when the
 * factory is non-null. Instance methods pass straight through to the wrapped store, and the
 * overloads without autoSave pass true.
 */
package com.jalnetec.nb.internal;

import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.pal.store.IStore;
import com.jalnetec.pal.store.IStoreComparator;
import com.jalnetec.pal.store.IStoreFactory;
import com.jalnetec.pal.store.NimRecordEnumerator;
import com.jalnetec.pal.store.NimStoreException;

import java.util.Enumeration;
import java.util.Hashtable;

public class NimStore {

	public static boolean initialized = false;

	private static IStoreFactory storeFactory = null;
	private static Hashtable stores;

	private IStore impl;

	private NimStore(IStore impl) {
		this.impl = impl;
	}

	/**
	 * Empties each open store and the table but leaves the table in place, so new stores can still
	 * be opened afterwards.
	 */
	public static void clear() {
		if ((stores != null) && (stores.size() > 0)) {
			Enumeration keys = stores.elements();
			while (keys.hasMoreElements()) {
				((IStore) keys.nextElement()).clear();
			}
			stores.clear();
		}
	}

	/**
	 * Close all stores.
	 */
	public static void close() {
		if ((stores != null) && (stores.size() > 0)) {
			Enumeration keys = stores.elements();
			while (keys.hasMoreElements()) {
				((IStore) keys.nextElement()).close();
			}
			stores.clear();
			// After close the table is null, so openNimStore and deleteNimStore need initStore to
			// run again.
			stores = null;
		}
	}

	/**
	 * For example, "recents" becomes APP_MODULE_NAME followed by "recents". The same prefix is
	 * used for the table key and for the factory, so both stay in step.
	 */
	private final static String convertName(String name) {
		return BuildConfig.APP_MODULE_NAME + name;
	}

	public static void deleteNimStore(String name) throws NimStoreException {
		String convertedName = convertName(name);
		IStore store = (IStore) stores.get(convertedName);
		if (store != null) {
			// The store is only dropped from the table, not closed, before the factory deletes it;
			// the factory is called even when the name was never opened.
			stores.remove(convertedName);
		}
		storeFactory.deleteStore(convertedName);
	}

	public final static Hashtable getStores() {
		return stores;
	}

	static void initStore(IStoreFactory storeFactory) {
		stores = new Hashtable();
		NimStore.storeFactory = storeFactory;
		initialized = NimStore.storeFactory != null;
	}

	public static NimStore openNimStore(String name, boolean create)
		throws NimStoreException {
		String convertedName = convertName(name);
		IStore newStore = storeFactory.openStore(convertedName, create);
		// Opening the same name again replaces the table entry, so the earlier handle is no longer
		// tracked. Each call returns a new wrapper.
		stores.put(convertedName, newStore);
		return new NimStore(newStore);
	}

	public int addRecord(byte[] record, int offset, int size)
		throws NimStoreException {
		return impl.addRecord(record, offset, size, true);
	}

	public int addRecord(byte[] record, int offset, int size, boolean autoSave)
		throws NimStoreException {
		return impl.addRecord(record, offset, size, autoSave);
	}

	public void clearNimStore() throws NimStoreException {
		impl.clear();
	}

	public void closeNimStore() throws NimStoreException {
		impl.close();
	}

	public void deleteRecord(int id) throws NimStoreException {
		impl.deleteRecord(id, true);
	}

	public void deleteRecord(int id, boolean autoSave) throws NimStoreException {
		impl.deleteRecord(id, autoSave);
	}

	public NimRecordEnumerator enumerateRecords(IStoreComparator sortBy)
		throws NimStoreException {
		return impl.enumerateRecords(sortBy);
	}

	public int getNextRecordId() throws NimStoreException {
		return impl.getNextRecordId();
	}

	public int getNumRecords() {
		return impl.getNumRecords();
	}

	public byte[] getRecord(int id) throws NimStoreException {
		return impl.getRecord(id);
	}

	public IStore getStore() {
		return impl;
	}

	public void save() throws NimStoreException {
		impl.save();
	}

	public void setRecord(int id, byte[] record, int offset, int size)
		throws NimStoreException {
		impl.setRecord(id, record, offset, size, true);
	}

	public void setRecord(int id, byte[] record, int offset, int size,
								boolean autoSave) throws NimStoreException {
		impl.setRecord(id, record, offset, size, autoSave);
	}

}
