package com.jalnetec.ab.sync;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The "sync-status" request of a SyncStatusHandler: the names of the lists.
 */
class SyncStatusRequest extends NBRequest {

	private SyncStatusParameters parameters;

	private SyncStatusHandler handler;

	private SyncListener listener;

	SyncStatusRequest(SyncStatusParameters parameters, SyncStatusHandler handler, SyncListener listener) {
		this.parameters = parameters;
		this.handler = handler;
		this.listener = listener;
	}

	protected String getType() {

		return "sync-status";
	}

	public void loadTPSQuery(MutableTPSElement query) {
		for (int i = 0; i < parameters.names.length; i++) {
			tpsstr.set(new MutableTPSElement("sync-db", query), "name", parameters.names[i]);
		}
	}

	/**
	 * The reply is read first; the handler is free again before onRequestComplete, so the
	 * listener may start its next request from there. A reply that cannot be read is reported as
	 * an internal error.
	 */
	public void requestComplete(Request req, TPSElement reply) {

		try {
			Vector lists = new Vector();
			Enumeration en = reply.enumChildren("sync-db");
			while (en.hasMoreElements()) {
				lists.addElement(new SyncStatusInformation((TPSElement) en.nextElement()));
			}
			SyncStatusInformation[] information = new SyncStatusInformation[lists.size()];
			lists.copyInto(information);
			listener.onStatusUpdate(information, handler);
			handler.clear(this);
			listener.onRequestComplete(handler);
		}
		catch (RuntimeException e) {
			handler.clear(this);
			listener.onRequestError(NBException.InternalError, handler);
		}
	}

	public void requestCancelled(Request req) {

		handler.clear(this);
		listener.onRequestCancelled(handler);
		super.requestCancelled(req);
	}

	public void requestError(Request req, NBException ex) {

		handler.clear(this);
		listener.onRequestError(ex, handler);
		super.requestError(req, ex);
	}

	public void requestProgress(Request req, int val) {

		listener.onRequestProgress(val, handler);
		super.requestProgress(req, val);
	}

	public void requestTimedOut(Request req) {

		handler.clear(this);
		listener.onRequestTimedOut(handler);
		super.requestTimedOut(req);
	}
}
