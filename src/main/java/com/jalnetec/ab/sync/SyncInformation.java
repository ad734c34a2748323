package com.jalnetec.ab.sync;

import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The server's answer for one synchronised list, read from a "sync-db" element of a sync reply:
 * the new generation and last item id, the items the client lacks, and how many items the server
 * holds for the list.
 */
public class SyncInformation {

	private long   generation;

	private long   id;

	private int    serverCount;

	private Vector items = new Vector();

	SyncInformation(TPSElement e) {
		generation = tpsuint.get(e, "generation");
		id = tpsuint.get(e, "id");
		serverCount = e.hasAttr("server-count") ? (int) tpsuint.get(e, "server-count") : 0;
		Enumeration en = e.enumChildren("item");
		while (en.hasMoreElements()) {
			items.addElement(new SyncItem((TPSElement) en.nextElement()));
		}
	}

	public long getGeneration() {
		return generation;
	}

	public long getId() {
		return id;
	}

	public int getSyncCount() {
		return items.size();
	}

	public SyncItem getSyncItem(int i) {
		return (SyncItem) items.elementAt(i);
	}

	public int getServerPlacesCount() {
		return serverCount;
	}
}
