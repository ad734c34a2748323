package com.jalnetec.ab.datastore;

/**
 * The reply of a data store request: the data (store, retrieve) or the ids (delete).
 */
public interface DataStoreInformation {

	public DataStoreData[] getDataSoreData();

	public String[] getStoreIds();
}
