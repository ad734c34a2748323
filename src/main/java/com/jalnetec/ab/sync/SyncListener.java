package com.jalnetec.ab.sync;

import com.jalnetec.nb.NBHandlerListener;

/**
 * Receives the replies of SyncHandler (the lists' changes) and SyncStatusHandler (the lists'
 * generations), besides the request events.
 */
public interface SyncListener extends NBHandlerListener {

	public void onSync(SyncInformation[] information, SyncHandler handler);

	public void onStatusUpdate(SyncStatusInformation[] information, SyncStatusHandler handler);
}
