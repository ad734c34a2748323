package com.jalnetec.ab.datastore;

import com.jalnetec.nb.NBHandler;

/**
 * Stores, retrieves and deletes data blobs kept on the server. The work is done by
 * DataStoreHandlerImpl, which sends one "datastore" request at a time.
 */
public abstract class DataStoreHandler implements NBHandler {

	/**
	 * Starts a store, retrieve or delete request, depending on the action of the parameters.
	 */
	public abstract void startRequest(DataStoreParameters parameters);
}
