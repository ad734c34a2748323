package com.jalnetec.nb.contentmgr.internal.datamgr;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.internal.DataItemIdentifier;

/**
 * Interface that defines callbacks from the Data Manager component.
 */
public interface DataManagerListener {

	/**
	 * Signals to the listener the progress of storing a data item.
	 * 
	 * @param isPreload true if the item is a preload item, else it
	 *        is an on demand item 
	 * @param dataItemID reference to the item that is being stored
	 * @param currentDataSize size in bytes that have been written to the store so far
	 */
	public void onItemProgress(boolean isPreload, DataItemIdentifier dataItemID,
		long currentDataSize);

	/**
	 * Signals to the listener that a data item has been downloaded
	 * and stored.
	 * 
	 * @param isPreload true if the item is a preload item, else it
	 *        is an on demand item 
	 * @param dataItemID reference to the item that has been updated
	 *   in the content store
	 */
	public void onItemReady(boolean isPreload, DataItemIdentifier dataItemID);

	/**
	 * Signals to the listener that a data item failed to be downloaded
	 * or stored.
	 * 
	 * @param isPreload true if the item is a preload item, else it
	 *        is an on demand item
	 * @param dataItemID reference to the item that failed to be stored
	 * @param cause the cause of the failure
	 */
	public void onItemFailed(boolean isPreload, DataItemIdentifier dataItemID,
		NBException cause);

}
