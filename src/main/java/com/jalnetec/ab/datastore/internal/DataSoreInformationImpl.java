/*
 * Carries a datastore request's result to the listener; each constructor fills only one array, so
 * either the data or the ids stays null.
 */
package com.jalnetec.ab.datastore.internal;

import com.jalnetec.ab.datastore.DataStoreData;
import com.jalnetec.ab.datastore.DataStoreInformation;

class DataSoreInformationImpl implements DataStoreInformation {

	String[]        ids;
	DataStoreData[] data;

	DataSoreInformationImpl(DataStoreData[] data) {
		this.data = data;
	}

	DataSoreInformationImpl(String[] ids) {
		this.ids = ids;
	}

	public DataStoreData[] getDataSoreData() {

		return data;
	}

	/**
	 * Returns null when built from data.
	 */
	public String[] getStoreIds() {

		return ids;
	}

}
