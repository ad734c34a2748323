package com.jalnetec.pal.store;

/**
 * A named store of byte records, each with an int id given when it is added.
 */
public interface IStore {

	/**
	 * @return the id of the new record
	 */
	public int addRecord(byte[] record, int offset, int size, boolean autoSave)
			throws NimStoreException;

	public void setRecord(int id, byte[] record, int offset, int size, boolean autoSave)
			throws NimStoreException;

	/**
	 * @throws NimStoreException when there is no record with this id
	 */
	public byte[] getRecord(int id) throws NimStoreException;

	public void deleteRecord(int id, boolean autoSave) throws NimStoreException;

	/**
	 * @param comparator the order, or null for the order of the ids
	 */
	public NimRecordEnumerator enumerateRecords(IStoreComparator comparator)
			throws NimStoreException;

	/**
	 * @return the id the next added record will get
	 */
	public int getNextRecordId() throws NimStoreException;

	public int getNumRecords();

	/**
	 * Deletes every record.
	 */
	public void clear() throws NimStoreException;

	public void close() throws NimStoreException;

	/**
	 * Writes out changes made without autoSave.
	 */
	public void save() throws NimStoreException;
}
