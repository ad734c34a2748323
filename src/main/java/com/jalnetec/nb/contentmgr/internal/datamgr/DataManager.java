package com.jalnetec.nb.contentmgr.internal.datamgr;

import com.jalnetec.nb.contentmgr.EnhancedDataStorageStats;
import com.jalnetec.nb.data.internal.DataItemIdentifier;

/**
 * Downloads and stores enhanced content items: on-demand and preload queues that can be paused,
 * limited or cancelled, and the stored items with their paths and storage figures.
 */
public abstract class DataManager {

	public abstract boolean areOnDemandRequestsPending();

	public abstract boolean arePreloadRequestsPaused();

	public abstract boolean arePreloadRequestsPending();

	public abstract void cancelAllRequests();

	public abstract void cancelOnDemandRequests();

	public abstract void cancelOnDemandTileRequests();

	public abstract void cancelPreloadRequests();

	public abstract void destroy();

	public abstract void doStorageConsistencyCheck();

	/** @return the stored item's bytes, or null */
	public abstract byte[] getDataItem(DataItemIdentifier dataItemID);

	/** @return the stored item's file path, or null */
	public abstract String getDataItemPath(DataItemIdentifier dataItemID);

	public abstract EnhancedDataStorageStats getDatasetStorage(String datasetName);

	public abstract boolean isDataItemAvailable(DataItemIdentifier dataItemID);

	public abstract void masterClear();

	public abstract void pauseDownload();

	public abstract void processAllRequests();

	public abstract void processOnDemandNonCityRequestsOnly();

	public abstract void processOnDemandRequestsOnly();

	public abstract void removeDatasets(String[] datasetNames);

	public abstract void removeItems(DataItemIdentifier[] dataItemIDs);

	public abstract void requestOnDemandData(DataItemIdentifier[] dataItemIDs);

	public abstract void requestPreloadData(DataItemIdentifier[] dataItemIDs);

	public abstract void resumeDownload();
}
