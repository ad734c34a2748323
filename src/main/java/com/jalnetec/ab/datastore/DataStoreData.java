package com.jalnetec.ab.datastore;

/**
 * One data blob of the server data store, with the id the server gave it when it was stored.
 */
public class DataStoreData {

	private byte[] data;

	private String id;

	public DataStoreData(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {

		return data;
	}

	public String getId() {

		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
