package com.jalnetec.pal.store;

/**
 * A store that looks records up by a string key itself and keeps at most a set number of them.
 */
public interface IHashStore extends IStore {

	public void setMaxRecords(int maxRecords);

	/**
	 * @return the record stored under key, or null
	 */
	public byte[] get(String key) throws NimStoreException;

	public void put(String key, byte[] data) throws NimStoreException;
}
