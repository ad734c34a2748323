package com.jalnetec.nb.contentmgr.internal.datamgr;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.contentmgr.EnhancedDataStorageStats;
import com.jalnetec.nb.contentmgr.internal.EnhancedDataStorageStatsImpl;
import com.jalnetec.nb.contentmgr.internal.datamgr.downloadhandler.DataDownloadHandler;
import com.jalnetec.nb.contentmgr.internal.datamgr.downloadhandler.DataDownloadListener;
import com.jalnetec.nb.contentmgr.internal.datamgr.store.DataStoreHandler;
import com.jalnetec.nb.contentmgr.internal.datamgr.store.DataStoreHandlerImpl;
import com.jalnetec.nb.contentmgr.internal.datamgr.store.DataStoreListener;
import com.jalnetec.nb.contentmgr.internal.datastruct.MetadataManifest;
import com.jalnetec.nb.data.internal.DataItemIdentifier;
import com.jalnetec.nb.debug.NBQALogger;
import com.jalnetec.util.internal.Logger;

import java.io.InputStream;

/**
 * The implementation of the Data Manager component. It provides an interface
 * to data downloads.
 * <p>
 * The interface is responsible for the lifetime management of the underlying
 * resources (eg. worker threads).
 * <p>
 * The component's listener is called from different threads, so it
 * must be a thread safe implementation.
 */
public class DataManagerImpl extends DataManager {

	/** Prints "[DM] " prefix on all debug message - easy to grep on the console. */
	private static final String debugTag = "[DM] ";
 
	/** Download level for preload requests. */
	private static final int	DOWNLOAD_LEVEL_PRELOAD 	= 1;
	
	/** Download level for on demand requests. */
	private static final int  	DOWNLOAD_LEVEL_ONDEMAND = 0;
 
	/** Data item stores, one object per data type. */
	private final DataStoreHandler[] dataTypeStores;
	
	/** Data transfer handler, coordinates data download. */
	private final DataDownloadHandler dataDownloadHandler;

	/** Holds the metadata manifest information and provides convenience methods for using it. */
	private final MetadataManifest metadataManifest;
	
	/** Current on demand request filter mode. */
	private boolean ignoreCityRequests = false;
		
	/** DataManagerListener provided with the constructor parameters. */
	private final DataManagerListener dataManagerListener;

	/**
	 * Reference to the running storage check, or null when none is running. It is read and written
	 * only in synchronized methods, so at most one check runs at a time.
	 */
	private StorageCheckThread storageCheckThread;

	/**
	 * Creates a new DataManagerImpl object.
	 * 
	 * @param parms
	 *            parameters needed to initialize this data manager
	 */	
	public DataManagerImpl(DataManagerParameters parms) {
		metadataManifest = parms.metadataManifest;
		dataManagerListener = parms.dataManagerListener;
		InternalDataStoreListener dsListener = new InternalDataStoreListener();
		// The array index must equal the data type byte, because every lookup indexes with
		// getDataType(). Types 0 to 4 are valid; any other type throws
		// ArrayIndexOutOfBoundsException.
		dataTypeStores = new DataStoreHandler[5];
		// Only stores 4 and 1 receive a usage limit and a true flag. Stores 0, 2 and 3 get 0 and
		// false.
		dataTypeStores[4] =
			new DataStoreHandlerImpl((byte) 4, parms.realisticSignRootPath,
				dsListener, parms.realisticSignMaximumStoreUsage, true);
		dataTypeStores[1] = 
			new DataStoreHandlerImpl((byte) 1, parms.junctionRootPath,
				dsListener, parms.junctionMaximumStoreUsage, true);
		dataTypeStores[0] = 
			new DataStoreHandlerImpl((byte) 0, parms.cityModelRootPath,
				dsListener, 0, false);
		// Stores 2 and 3 share textureRootPath. This is why isDataItemValid accepts a texture
		// under either texture type.
		dataTypeStores[2] = 
			new DataStoreHandlerImpl((byte) 2, parms.textureRootPath,
				dsListener, 0, false);
		dataTypeStores[3] = 
			new DataStoreHandlerImpl((byte) 3, parms.textureRootPath,
				dsListener, 0, false);		
		dataDownloadHandler = 
			new DataDownloadHandler(parms.downloadConnection, new InternalDataDownloadListener(),
				parms.maximumDownloadLevels);
	}

	/**
	 * This only interrupts the thread. The reference is cleared by the thread itself in
	 * finishBackgroundStorageCheck, so a new check cannot start until the running one has
	 * returned.
	 */
	private synchronized void cancelBackgroundStorageCheck() {
		if (storageCheckThread != null) {
			storageCheckThread.interrupt();
		}
	}

	/**
	 * Called at the end of StorageCheckThread.run so that a later doStorageConsistencyCheck can
	 * start a fresh thread.
	 */
	private synchronized void finishBackgroundStorageCheck() {
		storageCheckThread = null;
	}

	/**
	 * Converts to QA defined download type value.
	 * 
	 * @param currentDownloadLevel
	 *          download type, from download handler perspective
	 * @return corresponding QA defined download type value
	 */	
	private static byte getQADownloadType(int currentDownloadLevel) {
		// On demand (0) maps to 2, preload (1) maps to 1, and any other level maps to 0.
		int qaDownloadLevel;
		switch (currentDownloadLevel) {
		case DOWNLOAD_LEVEL_ONDEMAND:
			qaDownloadLevel = NBQALogger.DOWNLOAD_TYPE_ONDEMAND;
			break;
		case DOWNLOAD_LEVEL_PRELOAD:
			qaDownloadLevel = NBQALogger.DOWNLOAD_TYPE_PRELOAD;
			break;
		default:
			qaDownloadLevel = NBQALogger.DOWNLOAD_TYPE_UNDEFINED;
			break;
		}
		return (byte)qaDownloadLevel;
	}

	/**
	 * This method takes care of the data item request. Can be used for all
	 * data types, including junction data. The following steps are performed:
	 * <p>
	 * - check if the needed data item is available.
	 * - if so, do nothing.
	 * - if not, queue a download request.
	 * 
	 * @param downloadLevel download level of the request (on demand or preload)
	 * @param dataItemID identifier of the data item, must not be null
	 */
	private void handleDataItemRequest(int downloadLevel,
 			DataItemIdentifier dataItemID) {
		// The manifest is checked first. For city model items (type 0), a disk size that differs
		// from the manifest size queues a new download. For example, 1200 bytes on disk against
		// 1500 in the manifest triggers a download. Junctions and realistic signs (1, 4) are
		// checked against their store. Texture types (2, 3) rely on the manifest alone.
		if (metadataManifest.isDataItemAvailableForUse(dataItemID)) {
			// needed item appears to be already downloaded
			if (dataItemID.getDataType() == 0) {
				// for city model, check if the file size on disk matches the size in the MM
				long diskSize = dataTypeStores[dataItemID.getDataType()].getDataItemStorage(dataItemID);
				long mmSize = metadataManifest.getDataItemSize(dataItemID);
				if (diskSize == mmSize) {
					Logger.edmInfo(debugTag + "requestData(" + dataItemID.toString() + "): AVAILABLE");
				} else {
					Logger.edmWarning(debugTag + "requestData(" + dataItemID.toString() + "): DOWNLOAD level " +
						downloadLevel + ", size mismatch: disk " + diskSize + ", mm " + mmSize);
					queueDataItemForDownload(downloadLevel, dataItemID);
				}
			} else if ((dataItemID.getDataType() == 1) ||
					(dataItemID.getDataType() == 4)) {
				// for junctions and realistic signs, check the store to see if the files are really available
				if (dataTypeStores[dataItemID.getDataType()].isDataItemAvailable(dataItemID)) {
					Logger.edmInfo(debugTag + "requestData(" + dataItemID.toString() + "): AVAILABLE");
				} else {
					Logger.edmInfo(debugTag + "requestData(" + dataItemID.toString() + "): DOWNLOAD level " +
						downloadLevel);
					queueDataItemForDownload(downloadLevel, dataItemID);
				}
			} else {
				// other data types are not checked against the store
				Logger.edmInfo(debugTag + "requestData(" + dataItemID.toString() + "): AVAILABLE");
			}
		} else {
			// needed item is not available, queue download request
			Logger.edmInfo(debugTag + "requestData(" + dataItemID.toString() + "): DOWNLOAD level " + 
				downloadLevel);
			queueDataItemForDownload(downloadLevel, dataItemID);
		}
	}

	/**
	 * Calls the method that handles data item requests for all data item IDs
	 * for a given data type that belong to a dataset.
	 * 
	 * @param downloadLevel download level of the request (on demand or preload)
	 * @param datasetID the data item ID that identifies the target dataset
	 * 
	 * @see #handleDataItemRequest(int, DataItemIdentifier)
	 */
	private void handleDatasetRequest(int downloadLevel, DataItemIdentifier datasetID) {
 		byte dataType = datasetID.getDataType();
		String datasetName = datasetID.getDatasetId();
		// A dataset request expands into one request per item of the same data type. Each item is
		// then checked on its own, so items already present are not downloaded again.
		DataItemIdentifier[] dataItemIDs = metadataManifest.getDataItemIDs(dataType, datasetName);
		for (int i = 0; i < dataItemIDs.length; ++i) {
			handleDataItemRequest(downloadLevel, dataItemIDs[i]);
 		}
	}
	
	/**
	 * Logs an enhance data download request.
	 * @param downloadLevel      on demand, or preload
	 * @param dataItemID             identifies what to download
	 */
	private void logECDownload(int downloadLevel, DataItemIdentifier dataItemID) {
		// On demand downloads are logged whenever QA logging is on. Preload downloads are logged
		// only in verbose mode.
		if (BuildConfig.QA_LOGGING) {
			if ((downloadLevel != DOWNLOAD_LEVEL_PRELOAD) || 
					BuildConfig.QA_LOGGING_VERBOSE == true) {
				NBQALogger.logEnhancedContentDownload(
						dataItemID.isDataset() ? dataItemID.getDatasetId() : dataItemID.getDataItemId(),
				    NBQALogger.getContentType(dataItemID),
				    getQADownloadType(downloadLevel),
				    metadataManifest.getMetadataVersion(dataItemID),
				    metadataManifest.getDataItemSize(dataItemID),
				    metadataManifest.buildItemUrl(dataItemID));
			}
		}	
	}

	/**
	 * Logs the result of processing an enhance data download request.
	 * @param downloadLevel      on demand, or preload
	 * @param dataItemID             identifies what was downloaded
	 * @param result                 result of the processing
	 */
	private void logECDownloadResult(int downloadLevel, DataItemIdentifier dataItemID, byte result) {
		if (BuildConfig.QA_LOGGING) {
			if ((downloadLevel != DOWNLOAD_LEVEL_PRELOAD) ||
					BuildConfig.QA_LOGGING_VERBOSE == true) {
				NBQALogger.logEnhancedContentDownloadResult(
						dataItemID.isDataset() ? dataItemID.getDatasetId() : dataItemID.getDataItemId(),
			      NBQALogger.getContentType(dataItemID),
			      getQADownloadType(downloadLevel),
			      metadataManifest.getMetadataVersion(dataItemID),
			      metadataManifest.getDataItemSize(dataItemID),
			      result);
			}
		}
	}

	/**
	 * Start a download for the given data item. 
	 * 
	 * @param downloadLevel download level of the request (on demand or preload)
	 * @param dataItemID identifier of a data item to be downloaded
	 */
	private void queueDataItemForDownload(int downloadLevel, DataItemIdentifier dataItemID) {
		dataDownloadHandler.startRequest(downloadLevel, dataItemID);
	}
	
	/**
	 * Handles a set of data item or dataset requests. On demand requests
	 * are filtered by the current city request mode and by dataset selection.
	 * Items that are not available are queued for download.
	 * 
	 * @param downloadLevel download level of the request (on demand or preload)
	 * @param dataItemIDs identifiers of the requested data items or datasets
	 */
	private void requestData(int downloadLevel, DataItemIdentifier[] dataItemIDs) {
		// A null array is logged and ignored. A null element inside the array would throw.
		if (dataItemIDs == null) {
			Logger.edmSevere(debugTag + "DataManager.requestData called with null");
			return;
		}
		
		for (int i = 0; i < dataItemIDs.length; ++i) {
			// Only on demand requests are filtered. Preload requests skip both the city filter and
			// the dataset selection check.
			if (downloadLevel == DOWNLOAD_LEVEL_ONDEMAND) {
				if (ignoreCityRequests == true) {
					// filter out city model requests
					byte dataType = dataItemIDs[i].getDataType();
					// City mode drops types 0 and 3. Type 2 textures still pass.
					if ((dataType == 0) ||
							(dataType == 3)) {
						continue; // next data item ID
					}
				}
				// skip requests for datasets that are not selected
				if (metadataManifest.isDatasetSelected(dataItemIDs[i]) == false) {
					continue; // next data item ID
				}
			}
			if (dataItemIDs[i].isDataset()) {
				handleDatasetRequest(downloadLevel, dataItemIDs[i]);
			} else {
				handleDataItemRequest(downloadLevel, dataItemIDs[i]);
			}
		}
	}

	/**
	 * If a check is already running, this does nothing. Repeated calls never start a second
	 * thread.
	 */
	private synchronized void startBackgroundStorageCheck() {
		if (storageCheckThread == null) {
			storageCheckThread = new StorageCheckThread();
			storageCheckThread.start();
		}
	}

	/**
	 * @see DataManager#areOnDemandRequestsPending()
	 */
	@Override
	public boolean areOnDemandRequestsPending() {
		return !dataDownloadHandler.isQueueEmpty(DOWNLOAD_LEVEL_ONDEMAND);
	}
	
	/**
	 * @see DataManager#arePreloadRequestsPaused()
	 */
	@Override
	public boolean arePreloadRequestsPaused() {
		// A maximum level of 0 admits only on demand (level 0), which is what pausing preload
		// means here.
		return (dataDownloadHandler.getMaximumDownloadLevel() == 0);
	}

	/**
	 * @see DataManager#arePreloadRequestsPending()
	 */
	@Override
	public boolean arePreloadRequestsPending() {
		return (!dataDownloadHandler.isQueueEmpty(DOWNLOAD_LEVEL_PRELOAD));
	}
	
	/**
	 * @see DataManager#cancelAllRequests()
	 */
	@Override
	public void cancelAllRequests() {
		Logger.edmInfo(debugTag + "cancelAllRequests()");
		dataDownloadHandler.cancelRequests();
	}

	/**
 	 * @see DataManager#cancelOnDemandRequests()
	 */
	@Override
	public void cancelOnDemandRequests() {
		Logger.edmInfo(debugTag + "cancelOnDemandRequests()");
		dataDownloadHandler.cancelRequests(DOWNLOAD_LEVEL_ONDEMAND);
	}
	
	/**
 	 * @see DataManager#cancelOnDemandTileRequests()
	 */
	@Override
	public void cancelOnDemandTileRequests() {
 		Logger.edmInfo(debugTag + "cancelOnDemandTileRequests()");
		dataDownloadHandler.cancelRequests(DOWNLOAD_LEVEL_ONDEMAND,
			(byte) 0);
	}
	
	/**
 	 * @see DataManager#cancelPreloadRequests()
	 */
	@Override
	public void cancelPreloadRequests() {
 		Logger.edmInfo(debugTag + "cancelPreloadRequests()");
		dataDownloadHandler.cancelRequests(DOWNLOAD_LEVEL_PRELOAD);
	}
	
	/**
	 * Cancels all requests, destroys the worker thread(s) and stops any
	 * running background storage check.
	 * 
	 * Stored data is not touched.
	 */
	@Override
	public void destroy() {
 		Logger.edmInfo(debugTag + "destroy(): cancel all requests and destroy worker thread(s)");
		// Requests are cancelled before the handler is destroyed. The storage check is only
		// interrupted, not waited for.
		dataDownloadHandler.cancelRequests();
		dataDownloadHandler.destroy();
		cancelBackgroundStorageCheck();
	}
	
	/**
 	 * @see DataManager#doStorageConsistencyCheck()
	 */
	@Override
	public void doStorageConsistencyCheck() {
		startBackgroundStorageCheck();
	}
	
	/**
	 * @see DataManager#getDataItem(DataItemIdentifier)
	 */
	@Override
	public byte[] getDataItem(DataItemIdentifier dataItemID) {
		return dataTypeStores[dataItemID.getDataType()].getDataItem(dataItemID);
	}
	
	/**
	 * @see DataManager#getDataItemPath(DataItemIdentifier)
	 */
	@Override
	public String getDataItemPath(DataItemIdentifier dataItemID) {
		return dataTypeStores[dataItemID.getDataType()].getDataItemPath(dataItemID);
	}
	
	/**
	 * @see DataManager#getDatasetStorage(String)
	 */
	@Override
	public EnhancedDataStorageStats getDatasetStorage(String datasetName) {
		long sizeOnDisk = 0;
		// Sums disk usage over all five stores. The downloaded and to-download figures are always
		// reported as 0.
		for (byte dataType = 0; dataType < 5; ++dataType) {
			sizeOnDisk += dataTypeStores[dataType].getDatasetStorage(datasetName);
		}
		long sizeDownloaded = 0;
		long sizeToDownload = 0;
		return new EnhancedDataStorageStatsImpl(sizeOnDisk, metadataManifest.getContentSize(datasetName), 
			sizeDownloaded, sizeToDownload);
	}
	
	/**
	 * @see DataManager#isDataItemAvailable(DataItemIdentifier)
	 */
	@Override
	public boolean isDataItemAvailable(DataItemIdentifier dataItemID) {
		// An item that is in the store but has a download in progress is reported as unavailable.
		// This keeps callers from using it until the download has finished.
		if (dataTypeStores[dataItemID.getDataType()].isDataItemAvailable(dataItemID) == true) {
			if (dataDownloadHandler.isItemDownloadInProgress(dataItemID)) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * @see DataManager#masterClear()
	 */
	@Override
	public void masterClear() {
		Logger.edmInfo(debugTag + "masterClear(): cancel requests and delete all stored data");
		dataDownloadHandler.cancelRequests();
		for (byte dataType = 0; dataType < 5; ++dataType) {
			dataTypeStores[dataType].deleteAllStoredData();
		}
	}
	
	/**
 	 * @see DataManager#pauseDownload()
	 */
	@Override
	public void pauseDownload() {
 		Logger.edmInfo(debugTag + "pauseDownload()");
		dataDownloadHandler.pauseDownload();
	}
	
	/**
	 * @see DataManager#processAllRequests()
	 */
	@Override
	public void processAllRequests() {
 		Logger.edmInfo(debugTag + "processAllRequests()");
		// Modes: all requests sets level 1 with no filter. On demand only sets level 0 with no
		// filter. Non-city on demand sets level 0 and drops city requests.
		ignoreCityRequests = false;
		dataDownloadHandler.setMaximumDownloadLevel(1);
	}
	
	/**
	 * @see DataManager#processOnDemandNonCityRequestsOnly()
	 */
	@Override
	public void processOnDemandNonCityRequestsOnly() {
 		Logger.edmInfo(debugTag + "processOnDemandNonCityRequestsOnly()");
		ignoreCityRequests = true;
		dataDownloadHandler.setMaximumDownloadLevel(0);
	}

	/**
	 * @see DataManager#processOnDemandRequestsOnly()
	 */
	@Override
	public void processOnDemandRequestsOnly() {
 		Logger.edmInfo(debugTag + "processOnDemandRequestsOnly()");
		ignoreCityRequests = false;
		dataDownloadHandler.setMaximumDownloadLevel(0);
	}

	/**
	 * @see DataManager#removeDatasets(String[])
	 */
	@Override
	public void removeDatasets(String[] datasetNames) {
	 	// preload requests for the datasets are cancelled as well
		for (byte dataType = 0; dataType < 5; ++dataType) {
			// Only preload requests are cancelled. On demand requests for these datasets stay
			// queued.
			dataDownloadHandler.cancelRequests(DOWNLOAD_LEVEL_PRELOAD,
				datasetNames);
			dataTypeStores[dataType].removeDatasets(datasetNames);
		}
	}
	
	/**
	 * @see DataManager#removeItems(DataItemIdentifier[])
	 */
	@Override
	public void removeItems(DataItemIdentifier[] dataItemIDs) {
		// removes an item by removing its dataset
		String[] oneDataset = new String[1];
		// Removing an item removes its whole dataset, but only from the store of that item's data
		// type. Requests are cancelled for both levels and for every data type in the dataset. The
		// one-element array is reused on each pass, and a null argument throws.
		for (int i = 0; i < dataItemIDs.length; ++i) {
			oneDataset[0] = dataItemIDs[i].getDatasetId();
			dataDownloadHandler.cancelRequests(DOWNLOAD_LEVEL_PRELOAD,
				oneDataset);
			// cancel any requests for any data type in the dataset, not just in the data type
			dataDownloadHandler.cancelRequests(DOWNLOAD_LEVEL_ONDEMAND,
				oneDataset);
			dataTypeStores[dataItemIDs[i].getDataType()].removeDatasets(oneDataset);
		}		
	}
  
	/**
	 * @see DataManager#requestOnDemandData(DataItemIdentifier[])
	 */
	@Override
	public void requestOnDemandData(DataItemIdentifier[] dataItemIDs) {
 		Logger.edmInfo(debugTag + "requestOnDemandData()");
		requestData(DOWNLOAD_LEVEL_ONDEMAND, dataItemIDs);
	}
	
	/**
	 * @see DataManager#requestPreloadData(DataItemIdentifier[])
	 */
	@Override
	public void requestPreloadData(DataItemIdentifier[] dataItemIDs) {
 		Logger.edmInfo(debugTag + "requestPreloadData()");
		requestData(DOWNLOAD_LEVEL_PRELOAD, dataItemIDs);
	}
	
	/**
	 * @see DataManager#resumeDownload()
	 */
	@Override
	public void resumeDownload() {
 		Logger.edmInfo(debugTag + "resumeDownload()");
		dataDownloadHandler.resumeDownload();
	}
	
	/**
	 * Callback implementation for all data download requests.
	 */
	private class InternalDataDownloadListener implements DataDownloadListener {
		
		/**
		 * @see com.jalnetec.nb.contentmgr.internal.datamgr.downloadhandler.DataDownloadListener#onBuildDownloadItemUrl(com.jalnetec.nb.data.internal.DataItemIdentifier)
		 */
		@Override
		public String onBuildDownloadItemUrl(DataItemIdentifier dataItemID) {
			return metadataManifest.buildItemUrl(dataItemID);
		}

		@Override
		public void onDownloadItemError(int downloadLevel, DataItemIdentifier dataItemID, NBException error) {
			// Both download and store errors report failure to the QA log with 2, and success is
			// logged with 1.
			dataManagerListener.onItemFailed(downloadLevel == DOWNLOAD_LEVEL_PRELOAD, dataItemID, error);
			logECDownloadResult(downloadLevel, dataItemID, NBQALogger.DOWNLOAD_RESULT_FAIL);
		}
		
		/**
		 * @see com.jalnetec.nb.contentmgr.internal.datamgr.downloadhandler.DataDownloadListener#onDownloadItemProcessed(int, com.jalnetec.nb.data.internal.DataItemIdentifier, boolean)
		 */
		@Override
		public void onDownloadItemProcessed(int downloadLevel, DataItemIdentifier dataItemID, boolean success) {
			// An unsuccessful result produces no callback here. Failures reach the listener
			// through the error callbacks instead.
			if (success) {
				dataManagerListener.onItemReady(downloadLevel == DOWNLOAD_LEVEL_PRELOAD, dataItemID);
				logECDownloadResult(downloadLevel, dataItemID, NBQALogger.DOWNLOAD_RESULT_SUCCESS);
			}
		}
		
		@Override
		public boolean onDownloadItemStreamAvailable(int downloadLevel, DataItemIdentifier dataItemID, InputStream inputStream) {
			// The QA download entry is written when the stream arrives, not when the request is
			// queued. The store result is returned to the download handler.
			logECDownload(downloadLevel, dataItemID);
			return dataTypeStores[dataItemID.getDataType()].storeDataItem(downloadLevel, dataItemID, inputStream);
		}
		
	}

	/**
	 * Callback implementation for all data store requests.
	 */
	private class InternalDataStoreListener implements DataStoreListener {

		/** System time in msec when last progress event was delivered. */
		private long lastProgressUpdateMsec = 0;

		/**
		 * @see com.jalnetec.nb.contentmgr.internal.datamgr.store.DataStoreListener#isDataItemValid(com.jalnetec.nb.data.internal.DataItemIdentifier)
 		 */
		@Override
		public boolean isDataItemValid(DataItemIdentifier dataItemID) {
			// Example: an item checked as type 3 that is not consistent is retried as type 2, with
			// the same dataset and item ids.
			if (metadataManifest.isDataItemConsistent(dataItemID)) {
				return true;
			} else if (dataItemID.isTexture()) {
				// if a texture, also accept the item when it is consistent under
				// the other texture data type
				byte otherDataType = (dataItemID.getDataType() == 2) ?
					(byte) 3 : (byte) 2;
				DataItemIdentifier otherID =
						DataItemIdentifier.create(otherDataType, dataItemID.getDatasetId(), dataItemID.getDataItemId());
				return(metadataManifest.isDataItemConsistent(otherID));
			} else {
				return false;
			}
		}

		/**
		 * @see com.jalnetec.nb.contentmgr.internal.datamgr.store.DataStoreListener#onBuildItemFileName(com.jalnetec.nb.data.internal.DataItemIdentifier)
		 */
		@Override
		public String onBuildItemFileName(DataItemIdentifier dataItemID) {
			return metadataManifest.buildFileName(dataItemID);
		}
		
		/**
		 * @see com.jalnetec.nb.contentmgr.internal.datamgr.store.DataStoreListener#onDataStoreError(int, com.jalnetec.nb.data.internal.DataItemIdentifier, com.jalnetec.nb.NBException)
		 */
		@Override
		public void onDataStoreError(int downloadLevel, DataItemIdentifier dataItemID, NBException error) {
			dataManagerListener.onItemFailed(downloadLevel == DOWNLOAD_LEVEL_PRELOAD, dataItemID, error);
			logECDownloadResult(downloadLevel, dataItemID, NBQALogger.DOWNLOAD_RESULT_FAIL);
		}
		
		/**
		 * @see com.jalnetec.nb.contentmgr.internal.datamgr.store.DataStoreListener#onDataStoreProgress(int, com.jalnetec.nb.data.internal.DataItemIdentifier, long)
		 */
		@Override
		public void onDataStoreProgress(int downloadLevel, DataItemIdentifier dataItemID, long dataSizeDownloaded) {
			// deliver at most one progress update per 500 msec
			long currentTimeMsec = System.currentTimeMillis();
			// One instance is shared by all five stores, so this timestamp throttles progress
			// across every item together. The comparison is strict: with events at t, t+300 and
			// t+600, the first and last are delivered. An event exactly 500 msec later is dropped.
			if (currentTimeMsec-lastProgressUpdateMsec > 500) {
				lastProgressUpdateMsec = currentTimeMsec;
				dataManagerListener.onItemProgress(downloadLevel == DOWNLOAD_LEVEL_PRELOAD, dataItemID,
					dataSizeDownloaded);
			}
		}

	} // end of InternalDataStoreListener
		
	private class StorageCheckThread extends Thread {

		public StorageCheckThread() {
			super("Storage Check Thread");
		}

		@Override
		public void run() {
			Logger.edmInfo(debugTag + "Storage Check Thread: entering");
			try {
				// Only the city model and type 3 stores are checked. The exception is caught so
				// that finishBackgroundStorageCheck still runs and a later check can start.
				dataTypeStores[0].deleteInconsistentStoredData();
				dataTypeStores[3].deleteInconsistentStoredData();
				Logger.edmInfo(debugTag + "Storage Check Thread: exiting ");
			} catch (Exception e) {
				Logger.edmWarning(e);
			}
			finishBackgroundStorageCheck();

		}
			
	} // end of StorageCheckThread

}
