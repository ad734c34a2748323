package com.jalnetec.ab.sync;

import com.jalnetec.ab.ABRequest;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The "sync" request of a SyncHandler: what the client holds of each list; the reply holds, per
 * list, the items the client lacks.
 */
class SyncRequest extends ABRequest {

	private SyncParameters parameters;

	SyncRequest(SyncParameters parameters, SyncHandler handler) {
		super(handler);
		this.parameters = parameters;
	}

	protected String getType() {

		return "sync";
	}

	public void loadTPSQuery(MutableTPSElement query) {
		for (int i = 0; i < parameters.data.length; i++) {
			parameters.data[i].toTPS(query);
		}
	}

	protected void deliver(TPSElement reply) {

		Vector lists = new Vector();
		Enumeration en = reply.enumChildren("sync-db");
		while (en.hasMoreElements()) {
			lists.addElement(new SyncInformation((TPSElement) en.nextElement()));
		}
		SyncInformation[] information = new SyncInformation[lists.size()];
		lists.copyInto(information);
		((SyncListener) listener).onSync(information, (SyncHandler) handler);
	}
}
