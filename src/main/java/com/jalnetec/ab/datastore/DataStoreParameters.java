package com.jalnetec.ab.datastore;

/**
 * What a data store request does: 1 store the data for a time to live (minutes), 2 retrieve or
 * 3 delete the given ids.
 */
public class DataStoreParameters {

	private int             action;

	private DataStoreData[] data;

	private String[]        ids;

	private long            timeToLive;

	/**
	 * A store request.
	 */
	public DataStoreParameters(DataStoreData[] data, long timeToLive) {
		this.action = 1;
		this.data = data;
		this.timeToLive = timeToLive;
	}

	/**
	 * A retrieve (fetch true) or delete request.
	 */
	public DataStoreParameters(String[] ids, boolean fetch) {
		this.action = fetch ? 2 : 3;
		this.ids = ids;
	}

	public int getAction() {

		return action;
	}

	public DataStoreData[] getData() {

		return data;
	}

	public String[] getStoreIDs() {

		return ids;
	}

	public long getTimetoLive() {

		return timeToLive;
	}
}
