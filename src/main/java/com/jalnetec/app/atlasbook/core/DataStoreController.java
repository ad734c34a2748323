/*
 * Relays one data store request at a time between a screen and the data store handler. The handler
 * is created on the first request and kept, and each request replaces the command and callback
 * that every later handler event is reported with. Each of the handler's events maps to one
 * status, so a store, retrieve or delete result all arrive the same way.
 */
package com.jalnetec.app.atlasbook.core;

import com.jalnetec.ab.datastore.DataStoreHandler;
import com.jalnetec.ab.datastore.DataStoreInformation;
import com.jalnetec.ab.datastore.DataStoreListener;
import com.jalnetec.ab.datastore.DataStoreParameters;
import com.jalnetec.ab.datastore.internal.DataStoreHandlerImpl;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;

/**
 * Owner of the server data store requests (asked by a speech session, 40006): stores, retrieves
 * or deletes data blobs, one request at a time, and tells the caller with the usual statuses; the
 * result (6) holds the DataStoreInformation in result[0].
 */
public class DataStoreController implements DataStoreListener {

	private UiEngine engine;

	/**
	 * Created lazily with this controller as its listener, so handler events can only arrive after
	 * startRequest has set cmd and callback.
	 */
	private DataStoreHandler handler;

	/**
	 * Command of the latest request; every status is reported under it.
	 */
	private int cmd;

	private UiEngine.UiCallBack callback;

	DataStoreController(UiEngine engine) {
		this.engine = engine;
	}

	/**
	 * data[0] is the DataStoreParameters.
	 */
	void startRequest(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		if (handler == null) {
			handler = new DataStoreHandlerImpl(this);
		}
		// Both are set before the request starts so every status it raises goes to this caller
		// under this command.
		this.cmd = cmd;
		this.callback = callback;
		// data must hold a DataStoreParameters at index 0, or this throws.
		handler.startRequest((DataStoreParameters) data[0]);
	}

	public void onStore(DataStoreInformation information, DataStoreHandler handler) {
		callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_GET_RESULT, new Object[] { information });
	}

	public void onRetrieve(DataStoreInformation information, DataStoreHandler handler) {
		callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_GET_RESULT, new Object[] { information });
	}

	public void onDelete(DataStoreInformation information, DataStoreHandler handler) {
		callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_GET_RESULT, new Object[] { information });
	}

	public void onRequestStart(NBHandler handler) {
		callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_START, null);
	}

	public void onRequestProgress(int percentage, NBHandler handler) {
		// Progress is passed boxed as result[0].
		callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_IN_PROGRESS, new Object[] { Integer.valueOf(percentage) });
	}

	public void onRequestComplete(NBHandler handler) {
		callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_COMPLETE, null);
	}

	public void onRequestError(NBException exception, NBHandler handler) {
		// The error code is passed as result[0], not the exception.
		callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_ERROR, new Object[] { Integer.valueOf(exception.getErrorCode()) });
	}

	public void onRequestTimedOut(NBHandler handler) {
		callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_TIME_OUT, null);
	}

	public void onRequestCancelled(NBHandler handler) {
		callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_CANCELED, null);
	}
}
