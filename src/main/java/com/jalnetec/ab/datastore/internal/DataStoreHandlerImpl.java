package com.jalnetec.ab.datastore.internal;

import com.jalnetec.ab.datastore.DataStoreData;
import com.jalnetec.ab.datastore.DataStoreHandler;
import com.jalnetec.ab.datastore.DataStoreListener;
import com.jalnetec.ab.datastore.DataStoreParameters;
import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;

/**
 * This class is the concrete implementation for DataStoreHandler that takes
 * care of routing request properly to the internal implementation.
 * 
 */

public class DataStoreHandlerImpl
	extends DataStoreHandler {

	private DataStoreListener listener;

	private DataStoreRequest  dataStoreRequest;

	private boolean           inProgress = false;

	/**
	 * Static and reassigned by every constructor. DataStoreRequest logs through it from its error
	 * path.
	 */
	static IDebug             debug;

	/**
	 * The DataStoreHandlerImpl constructor has listener argument that registers
	 * the callback for the request and also aids in creating debug object
	 * instance.
	 * 
	 * @param listener
	 */
	public DataStoreHandlerImpl(DataStoreListener listener) {
		this.listener = listener;
		debug = Debug.getDebug(Debug.DEBUG_SOURCE_DS);
	}

	/**
	 * This method 'delete' a previously saved data element as described by a
	 * StoreId. If the delete is in process i.e. an earlier request has not
	 * completed or the cancel has not been issued then the datastore will
	 * throw an IllegalStateException.
	 * 
	 * @param keys
	 */
	private void delete(String[] keys) {

		// Only one request per handler at a time. The flag is cleared by clear(), cancelRequest()
		// or discard().
		if (inProgress) {

			throw new IllegalStateException("Another request is in progress");
		}

		// The flag is set before onRequestStart and start(), so a second startRequest made from
		// inside onRequestStart is rejected.
		inProgress = true;

		// create new request to delete the data store
		dataStoreRequest = new DataStoreRequest(keys, this, listener, false);

		// invokes listener onRequestStart
		listener.onRequestStart(this);

		// start request
		dataStoreRequest.start();

		// add info to debug
		debug.info("Deleting DataStore");

	}

	/**
	 * This method retrieve a previously saved data elements as described by
	 * a StoreId. If the retrieve is in process i.e. an earlier request has not
	 * completed or the cancel has not been issued then the datastore will
	 * throw an IllegalStateException.
	 * 
	 * @param keys
	 */
	private void retrieve(String[] keys) {

		if (inProgress) {

			throw new IllegalStateException("Another request is in progress");
		}

		debug.info("Retrieving DataStore");

		inProgress = true;

		// create a new instance of data store request
		dataStoreRequest = new DataStoreRequest(keys, this, listener, true);

		// invoke listener onRequestStart
		listener.onRequestStart(this);

		// start data store request
		dataStoreRequest.start();
	}

	/**
	 * This method stores Data as a collection of DataStoreData. The expiry
	 * time is sent along with the request for all the data elements. If the
	 * store is in process i.e. an earlier request has not completed or the
	 * cancel has not been issued then the datastore will throw an
	 * IllegalStateException.
	 * 
	 * @param data
	 * @param expiryTime
	 */
	private void store(DataStoreData[] data, long expiryTime) {

		if (inProgress) {

			throw new IllegalStateException("Another request is in progress");
		}

		debug.info("Storing DataStore");

		// set the store in progress
		inProgress = true;

		// create a new instance of data store request
		dataStoreRequest = new DataStoreRequest(data, expiryTime, this,
			listener);

		// invoke listener onRequestStart
		listener.onRequestStart(this);

		// start data store requst
		dataStoreRequest.start();

	}

	/**
	 * This method is responsible to sending the current request, if any
	 * for cancellation to the underlying request object.
	 */
	public void cancelRequest() {

		// Does nothing when idle. Clearing the flag here lets a new request start right away,
		// without waiting for the network layer's cancel callback.
		if (inProgress && dataStoreRequest != null) {

			// cancel the request
			dataStoreRequest.cancel();

			// make it null so that cancel can not operate again on it
			dataStoreRequest = null;

			inProgress = false;
		}

	}

	/**
	 * This method clears the object once the request is complete.
	 */
	void clear() {

		// nullify the object so that its safe to operate on the reference 
		// any further if needed and also make it quick for the GC to pickup
		// this resource
		inProgress = false;
		// This is called by DataStoreRequest on every final outcome: complete, error, cancel and
		// time-out.
		dataStoreRequest = null;

	}

	/**
	 * This method also clears the object, but in addition should also make
	 * its listener obj null so that it makes it quicker for GC to pickup
	 * this resource once discard is called on the reference.
	 */
	public void discard() {

		inProgress = false;
		dataStoreRequest = null;
		// After discard, requests built earlier still hold their own listener reference. This
		// handler no longer has one.
		listener = null;
	}

	/**
	 * This method is used to determine the status of the current request. If
	 * no request is in progress then its value is false otherwise its true.
	 */
	public boolean isRequestInProgress() {

		return inProgress;
	}

	/**
	 * This method starts a store, retrieve or delete request depending on
	 * the action of the given parameters.
	 * 
	 * @param parameters - perform a request based on ther action set
	 *                     into it by the application.
	 */
	public void startRequest(DataStoreParameters parameters) {

		if (parameters == null) {

			throw new IllegalArgumentException(
				"Input Prameter cannot be null");
		}

		// Codes 1, 2 and 3 match DataStoreRequest's ACTION_STORE, ACTION_RETRIEVE and
		// ACTION_DELETE. Any other value starts nothing and throws nothing.
		switch (parameters.getAction()) {

			case 2:
				retrieve(parameters.getStoreIDs());
				break;

			case 3:
				delete(parameters.getStoreIDs());
				break;

			case 1:
				store(parameters.getData(), parameters.getTimetoLive());
				break;
		}
	}
}
