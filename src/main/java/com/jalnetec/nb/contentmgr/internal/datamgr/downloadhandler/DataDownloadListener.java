package com.jalnetec.nb.contentmgr.internal.datamgr.downloadhandler;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.internal.DataItemIdentifier;

import java.io.InputStream;

/**
 * Callbacks run on the download worker threads, and with more than one worker they can run at the
 * same time for different items. For each item onBuildDownloadItemUrl comes first. Then
 * onDownloadItemStreamAvailable or onDownloadItemError runs, or both if the first throws. Last,
 * onDownloadItemProcessed runs once the item has left the queue.
 */
public interface DataDownloadListener {
	/**
	 * 
	 * @param itemId the item to build the URL for
	 * @return the URL
	 */
	String onBuildDownloadItemUrl(DataItemIdentifier itemId);
	
	/**
	 * notify that the item has been processed by #onDownloadItemStreamAvailable -
	 * either successfully or not.
	 * 
	 * @param level - level of the download request
	 * @param itemId - item downloaded
	 * @param wasHandled - value returned by #onDownloadItemStreamAvailable
	 */
	void onDownloadItemProcessed(int level, DataItemIdentifier itemId, boolean wasHandled);
	
	/**
	 * notification that an error occurred during the processing of a download.
	 * 
	 * @param level - level of the download request
	 * @param itemId - item that was attempted to be downloaded
	 * @param e - exception that was thrown in while attempting to process the download
	 */
	void onDownloadItemError(int level, DataItemIdentifier itemId, NBException e);
	
	/**
	 * called when the stream of an item's data is available. The callee does not
	 * have to close the stream.
	 * 
	 * @param level level this process is being called at.
	 * @param itemId the item that was downloaded
	 * @param response stream representing the response
	 * @return <i>true</i> if the item was handled
	 */
	boolean onDownloadItemStreamAvailable(int level, DataItemIdentifier itemId, InputStream response);
}
