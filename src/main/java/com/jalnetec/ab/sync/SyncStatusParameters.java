package com.jalnetec.ab.sync;

/**
 * A sync-status request: the names of the lists whose generation is asked for.
 */
public class SyncStatusParameters {

	String[] names;

	public SyncStatusParameters(String[] names) {
		this.names = names;
	}
}
