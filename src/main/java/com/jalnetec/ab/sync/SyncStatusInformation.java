package com.jalnetec.ab.sync;

import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

/**
 * The current generation of one synchronised list on the server, read from a "sync-db" element
 * of a sync-status reply.
 */
public class SyncStatusInformation {

	private String name;

	private long   generation;

	SyncStatusInformation(TPSElement e) {
		name = tpsstr.get(e, "name");
		generation = tpsuint.get(e, "generation");
	}

	public String getSyncName() {
		return name;
	}

	public long getSyncGeneration() {
		return generation;
	}
}
