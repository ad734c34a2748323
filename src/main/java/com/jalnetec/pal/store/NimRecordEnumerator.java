package com.jalnetec.pal.store;

/**
 * Walks the record ids of a store.
 */
public interface NimRecordEnumerator {

	public boolean hasNextElement();

	public int nextRecordId();
}
