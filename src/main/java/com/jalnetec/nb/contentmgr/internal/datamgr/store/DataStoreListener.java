/*
 * Callbacks a data store handler relies on: naming item files and validating identifiers, plus
 * receiving store progress and errors for each operation.
 */
package com.jalnetec.nb.contentmgr.internal.datamgr.store;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.internal.DataItemIdentifier;

public interface DataStoreListener {
    boolean isDataItemValid(DataItemIdentifier dataItemIdentifier);

    String onBuildItemFileName(DataItemIdentifier dataItemIdentifier);

    void onDataStoreError(int operation, DataItemIdentifier dataItemIdentifier, NBException exception);

    void onDataStoreProgress(int operation, DataItemIdentifier dataItemIdentifier, long bytesSoFar);
}
