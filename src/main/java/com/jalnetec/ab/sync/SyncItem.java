package com.jalnetec.ab.sync;

import com.jalnetec.ab.share.PlaceMessage;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;

/**
 * One item of a synchronised list, by its server id. Sent alone it asks the server to delete the
 * item; received, it carries the place message it stands for (null for a deletion).
 */
public class SyncItem {

	private String       id;

	private PlaceMessage placeMessage;

	public SyncItem(String id) {
		this.id = id;
	}

	/**
	 * Reads an "item" element of a sync reply.
	 */
	SyncItem(TPSElement e) {
		id = tpsstr.get(e, "id");
		TPSElement m = tpschild.getone(e, "place-message");
		if (m != null) {
			placeMessage = new PlaceMessage(m);
		}
	}

	public String getId() {
		return id;
	}

	public PlaceMessage getPlaceMessageInfo() {
		return placeMessage;
	}
}
