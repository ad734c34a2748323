package com.jalnetec.nb.navigation.internal;

/**
 * Receives the navigation status broadcast by NavStatus and the completion of route queries.
 */
public interface StatusListener {

	/**
	 * @param state the new navigation status
	 */
	public void onStateChanged(int state);

	/**
	 * @param queryType 1 when a partial route arrived, 2 when a complete one did
	 */
	public void onQueryCompleted(int queryType);
}
