package com.jalnetec.pal.store;

/**
 * Orders records for IStore.enumerateRecords.
 */
public interface IStoreComparator {

	/**
	 * @return negative, 0 or positive as record1 sorts before, with or after record2
	 */
	public int compare(byte[] record1, byte[] record2);
}
