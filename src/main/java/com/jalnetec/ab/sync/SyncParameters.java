package com.jalnetec.ab.sync;

/**
 * A sync request: what the client holds of each list.
 */
public class SyncParameters {

	SyncData[] data;

	public SyncParameters(SyncData[] data) {
		this.data = data;
	}
}
