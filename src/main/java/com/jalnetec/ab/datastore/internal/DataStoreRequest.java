package com.jalnetec.ab.datastore.internal;

import com.jalnetec.ab.datastore.DataStoreData;
import com.jalnetec.ab.datastore.DataStoreListener;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsint;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;

/**
 * This class interacts with the NBRequest to execute the datastore based on 
 * action asked as part of the request. It supports store, retreive and
 * delete data based on keys.
 * 
 */

public class DataStoreRequest
	extends NBRequest {

	/**
	 * The mode decides which array is read. Store uses storeData, and retrieve or delete use
	 * storeId. The unused array stays null.
	 */
	private static final byte      ACTION_STORE    = 1;

	private static final byte      ACTION_RETRIEVE = 2;

	private static final byte      ACTION_DELETE   = 3;

	private DataStoreListener      listener;

	DataStoreData[]                storeData;

	String[]                       storeId;

	private DataStoreHandlerImpl   handler;

	private byte                   mode            = 0;

	/**
	 * This is sent as "expire-time-min" for store requests only. Retrieve and delete send 0.
	 */
	long                           expireTime;

	/**
	 * This is the DataStoreRequest constructor, which takes the array of
	 * DataStoreData and indication of the time required for which they should
	 * save into it the server. The expiration applies to all the data
	 * elements of the request.
	 * 
	 * @param dstore
	 * @param timeOfLive
	 * @param handler
	 * @param listener
	 */
	DataStoreRequest(DataStoreData[] dstore, long timeOfLive,
		DataStoreHandlerImpl handler, DataStoreListener listener) {

		this.storeData = dstore;

		this.expireTime = timeOfLive;

		this.mode = ACTION_STORE;

		this.handler = handler;

		this.listener = listener;
	}

	/**
	 * This is the DatStoreRequest which takes an array of Id and associated
	 * action to be performed on those keys in a single request.
	 * 
	 * @param Id - a Non-empty array of Id's
	 * @param dsh - a reference to the handler that received the request
	 * @param dcl - a reference to the callback needs to be executed upon
	 *              completion of request
	 * @param fetch - a boolean flag to indicate the mode of request
	 */
	DataStoreRequest(String[] Id, DataStoreHandlerImpl dsh,
		DataStoreListener dcl, boolean fetch) {

		this.storeId = Id;

		this.mode = fetch ? ACTION_RETRIEVE : ACTION_DELETE;

		this.handler = dsh;

		this.listener = dcl;
	}

	/**
	 * This methods load the data elements for the specific request
	 * 
	 * a. If its a store request then it iterates through the store array
	 * and prepare each of the element one by one before actually keystring
	 * into the requestTPS object.
	 * 
	 * b. If its a fetch or delete request then it accumates all the Ids one
	 * by one before actually constructing the data-elements for the 
	 * connection.
	 * 
	 * @param req
	 */
	private void loadDataElements(MutableTPSElement req) {

		// One "data-elem" child is added per entry, in array order. requestComplete matches reply
		// elements back to entries by that same position.
		int sz = mode == ACTION_STORE ? storeData.length : storeId.length;

		MutableTPSElement tde;

		for (int i = 0; i < sz; i++) {
			tde = new MutableTPSElement("data-elem", req);

			// data-element attributes would be different based on store, if
			// the request is for fetch or delete of already stored objects
			// then the request would require only the Id
			if (mode == ACTION_STORE) {

				tde.setAttr("data", storeData[i].getData());

				// set the size of data element being supplied
				tpsint.set(tde, "size", storeData[i].getData().length);

			}
			else {

				tpsstr.set(tde, "id", storeId[i]);

			}
		}

	}

	/* (non-Javadoc)
	 * @see com.jalnetec.nb.internal.network.NBRequest#getType()
	 */
	protected String getType() {

		return "datastore";
	}

	/**
	 * This methods construct the request packet based on the operation the
	 * request employs.
	 */
	public void loadTPSQuery(MutableTPSElement req) {

		// set all the attributes of data-element attribute
		loadDataElements(req);

		// add the req tpt object's saved-data-tag with type of operation
		// needs to be performed
		switch (mode) {

			case ACTION_DELETE:
				tpsstr.set(req, "saved-data-action", "delete");
				tpsuint.set(req, "expire-time-min", 0L);
				break;
			case ACTION_STORE:

				tpsstr.set(req, "saved-data-action", "store");

				tpsuint.set(req, "expire-time-min", expireTime);

				break;
			case ACTION_RETRIEVE:

				tpsstr.set(req, "saved-data-action", "retrieve");

				tpsuint.set(req, "expire-time-min", 0L);

				break;
		}

	}

	/**
	 * Helper method that is invoked from the network layer to help in 
	 * cleaning the resource upon cancel of its task of handling the request.
	 */
	public void requestCancelled(Request req) {

		// The listener is told first, then the handler is freed for a new request.
		listener.onRequestCancelled(handler);

		handler.clear();

		super.requestCancelled(req);
	}

	/**
	 * This method parses the response packet and creates a 'bouquet' of data
	 * store request that needs to be passed up to the application via listener.
	 */
	public void requestComplete(Request req, TPSElement res) {

		try {

			int result = (int) tpsuint.get(res, "completion-code");

			// Completion code 1 is the only value treated as failure. Every other code is parsed
			// as a success reply.
			if (result == 1) {

				// Error code 70 is used for store failures and 71 for retrieve or delete.
				listener.onRequestError(new NBException(mode == ACTION_STORE
					? 70
					: 71), handler);

				handler.clear();

			}
			else {

				TPSElement e;

				Enumeration enm = res.enumChildren("data-elem");

				int cnt = 0;

				if (mode == ACTION_RETRIEVE) {

					// The result array has one slot per requested id. Reply elements fill the
					// slots by position.
					storeData = new DataStoreData[storeId.length];

				}

				while (enm.hasMoreElements()) {

					e = (TPSElement) enm.nextElement();

					if (mode == ACTION_STORE) {

						// The ids returned by the server are written back into the caller's
						// DataStoreData objects, in the order they were sent.
						storeData[cnt].setId(tpsstr.get(e, "id"));

					}
					else
						if (mode == ACTION_RETRIEVE) {

							storeData[cnt] = new DataStoreData(
								e.getAttr("data"));

						}
					// Delete replies are only counted. The listener gets back the ids that were
					// requested.
					cnt++;
				}

				if (mode == ACTION_STORE) {

					listener.onStore(new DataSoreInformationImpl(storeData),
						handler);
				}
				else
					if (mode == ACTION_RETRIEVE) {

						listener.onRetrieve(new DataSoreInformationImpl(
							storeData), handler);
					}
					else
						listener.onDelete(new DataSoreInformationImpl(storeId),
							handler);

				// The handler is cleared before onRequestComplete, so the listener may start a new
				// request from that callback. During onStore, onRetrieve and onDelete the handler
				// still reports a request in progress.
				handler.clear();

				listener.onRequestComplete(handler);

			}

		}
		catch (Exception e) {

			// This also catches exceptions thrown by the listener's own callbacks above. Those are
			// reported as InternalError.
			DataStoreHandlerImpl.debug.error(
				"Exception while processing datastore reply "
					+ e.getMessage());

			listener.onRequestError(NBException.InternalError, handler);

			handler.clear();

		}

	}

	/**
	 * This method would be executed when an internal error occurs within
	 * the network request layer
	 */
	public void requestError(Request req, NBException ex) {

		listener.onRequestError(ex, handler);

		handler.clear();

		super.requestError(req, ex);

	}

	/**
	 * This method tracks the incoming/outgoing data packet and report it to
	 * the listener.
	 */
	public void requestProgress(Request req, int val) {

		listener.onRequestProgress(val, handler);

		super.requestProgress(req, val);
	}

	/**
	 * This method gets invoked by the network layer when the read operation of
	 * specific request timeout.
	 */
	public void requestTimedOut(Request req) {

		listener.onRequestTimedOut(handler);

		handler.clear();

		super.requestTimedOut(req);
	}

}
