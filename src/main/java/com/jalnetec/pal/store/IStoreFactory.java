package com.jalnetec.pal.store;

/**
 * Opens and deletes named stores.
 */
public interface IStoreFactory {

	/**
	 * @param createNew true to create the store when it does not exist
	 */
	public IStore openStore(String storeName, boolean createNew) throws NimStoreException;

	public void deleteStore(String storeName) throws NimStoreException;
}
