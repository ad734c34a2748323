/*
 * Declares the operations of a local store for data items, keyed by identifier or dataset id.
 * Callers can read, locate, measure, check and store items. They can also remove one dataset,
 * several datasets, all stored data, or stored entries that fail a consistency check.
 */
package com.jalnetec.nb.contentmgr.internal.datamgr.store;

import com.jalnetec.nb.data.internal.DataItemIdentifier;

import java.io.InputStream;

public abstract class DataStoreHandler {
    public abstract void deleteAllStoredData();

    public abstract void deleteInconsistentStoredData();

    public abstract byte[] getDataItem(DataItemIdentifier dataItemIdentifier);

    public abstract String getDataItemPath(DataItemIdentifier dataItemIdentifier);

    public abstract long getDataItemStorage(DataItemIdentifier dataItemIdentifier);

    public abstract long getDatasetStorage(String datasetId);

    public abstract boolean isDataItemAvailable(DataItemIdentifier dataItemIdentifier);

    public abstract void removeDataset(String datasetId);

    public abstract void removeDatasets(String[] datasetIds);

    public abstract boolean storeDataItem(int operation, DataItemIdentifier dataItemIdentifier, InputStream inputStream);
}
