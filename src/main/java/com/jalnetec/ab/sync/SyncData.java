package com.jalnetec.ab.sync;

import com.jalnetec.nb.internal.data.DataPlace;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Vector;

/**
 * What the client holds of one synchronised list ("placeinbox", "favorites", "recents"): the
 * generation and last item id it has seen, the items it deleted since and the items it added.
 */
public class SyncData {

	private String name;

	private long   generation;

	private long   lastId;

	private Vector items = new Vector();

	public SyncData(String name, long generation, long lastId) {
		this.name = name;
		this.generation = generation;
		this.lastId = lastId;
	}

	public void addSyncItem(SyncItem item) {
		items.addElement(item);
	}

	/**
	 * Writes this list as a "sync-db" child of the query.
	 */
	void toTPS(MutableTPSElement query) {

		MutableTPSElement e = new MutableTPSElement("sync-db", query);
		tpsstr.set(e, "name", name);
		tpsuint.set(e, "generation", generation);
		tpsuint.set(e, "id", lastId);
		for (int i = 0; i < items.size(); i++) {
			SyncItem item = (SyncItem) items.elementAt(i);
			MutableTPSElement t = new MutableTPSElement("item", e);
			if (item.getPlace() == null) {
				tpsstr.set(t, "id", item.getId());
			}
			else {
				// an added item: its client id and its place, as a place message
				tpsstr.set(t, "client-id", item.getClientId());
				MutableTPSElement m = new MutableTPSElement("place-message", t);
				tpsstr.set(m, "text", "");
				m.attach(DataPlace.toPlaceElement(item.getPlace()));
			}
		}
	}
}
