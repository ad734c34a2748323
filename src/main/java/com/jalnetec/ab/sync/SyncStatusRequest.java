/*
 * Sends a "sync-status" query with one "sync-db" child per list name, and passes the listener one
 * SyncStatusInformation per "sync-db" child of the reply, in reply order.
 */
package com.jalnetec.ab.sync;

import com.jalnetec.ab.ABRequest;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The "sync-status" request of a SyncStatusHandler: the names of the lists.
 */
class SyncStatusRequest extends ABRequest {

	private SyncStatusParameters parameters;

	SyncStatusRequest(SyncStatusParameters parameters, SyncStatusHandler handler) {
		super(handler);
		this.parameters = parameters;
	}

	protected String getType() {

		return "sync-status";
	}

	public void loadTPSQuery(MutableTPSElement query) {
		// The names must not be null; each name becomes its own child, so {"favorites","recents"}
		// gives two sync-db elements.
		for (int i = 0; i < parameters.names.length; i++) {
			tpsstr.set(new MutableTPSElement("sync-db", query), "name", parameters.names[i]);
		}
	}

	protected void deliver(TPSElement reply) {

		Vector lists = new Vector();
		Enumeration en = reply.enumChildren("sync-db");
		while (en.hasMoreElements()) {
			lists.addElement(new SyncStatusInformation((TPSElement) en.nextElement()));
		}
		// The vector is copied into a typed array because the listener takes
		// SyncStatusInformation[]; a reply without children gives an empty array, not null.
		SyncStatusInformation[] information = new SyncStatusInformation[lists.size()];
		lists.copyInto(information);
		((SyncListener) listener).onStatusUpdate(information, (SyncStatusHandler) handler);
	}
}
