package com.jalnetec.ab.datastore;

import com.jalnetec.nb.NBHandlerListener;

/**
 * Receives the replies of a DataStoreHandler: one callback per action, besides the request events.
 */
public interface DataStoreListener extends NBHandlerListener {

	/**
	 * The data was stored; each DataStoreData now carries the id given by the server.
	 */
	public void onStore(DataStoreInformation information, DataStoreHandler handler);

	/**
	 * The data of the requested ids, in the order of the ids.
	 */
	public void onRetrieve(DataStoreInformation information, DataStoreHandler handler);

	/**
	 * The requested ids were deleted.
	 */
	public void onDelete(DataStoreInformation information, DataStoreHandler handler);
}
