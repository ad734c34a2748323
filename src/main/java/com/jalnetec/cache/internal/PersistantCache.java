/*
 * Persists CachedData in a record store and keeps a PersistentIndex that maps each key to its
 * store record ID. Construction scans the existing records to rebuild the index, deserializing
 * each one only to learn its key. A put overwrites the record of a known key, appends a new record
 * while the index has room, and once it is full reuses the record ID of the earliest indexed key,
 * giving first-in, first-out replacement. Store errors are logged and show up as a miss or a
 * skipped write.
 */
package com.jalnetec.cache.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.DebugState;
import com.jalnetec.debug.IDebug;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.internal.NimStore;
import com.jalnetec.pal.store.NimRecordEnumerator;
import com.jalnetec.pal.store.NimStoreException;

class PersistantCache implements Cache {
    private IDebug debug = Debug.getDebug(Debug.DEBUG_SOURCE_CACHE);

    private NimStore cacheStore;
    private PersistentIndex index;

    PersistantCache(Sorter sorter, int cacheMaxCount, NimStore store) {
        cacheStore = store;

        // The index capacity caps how many records this cache uses; a cacheMaxCount of 0 leaves
        // the index full from the start, so no put is stored.
        index = new PersistentIndex(cacheMaxCount);

        init();

        if (BuildConfig.DEBUG || BuildConfig.QA_LOGGING) {
            DebugState debugState = DebugState.getInstance();
            debugState.TILE_MAP_STORE_CACHE_TOTAL_SIZE = cacheMaxCount;
        }
    }

    /**
     * Initialize the cache by indexing the records already in the store.
     *
     */
    private void init() {
        try {
            NimRecordEnumerator nimRecordEnum;
            nimRecordEnum = cacheStore.enumerateRecords(null);
            if (nimRecordEnum != null) {
                while (nimRecordEnum.hasNextElement()) {
                    int recordID = nimRecordEnum.nextRecordId();
                    byte[] bytes = cacheStore.getRecord(recordID);

                    if (bytes != null && bytes.length > 0) {
                        CachedData data = Serializer.readObject(bytes);
                        // Once the index is full, add ignores further records, so stored records
                        // past its capacity are not found by get.
                        index.add(recordID, data.key);
                    }
                }
            } else {
                // NOTE: Without an enumerator, loop through the record ids 1..getNumRecords,
                // skipping empty records.
                final int size = cacheStore.getNumRecords();
                // The fallback walk uses ids 1..getNumRecords; the id indexed is the walked
                // record id.
                for (int recordID = 1; recordID <= size; recordID++) {

                    byte[] bytes = cacheStore.getRecord(recordID);

                    if (bytes != null && bytes.length > 0) {
                        CachedData data = Serializer.readObject(bytes);

                        index.add(recordID, data.key);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan; keys indexed before the failure stay in the index.
            debug.warn("DBCache cannot be initizled");
            debug.warn(e);
        }
    }

    public void clear() {
        cacheStore.clearNimStore();
        // The index must be emptied together with the store, since get and put trust the record
        // IDs it holds.
        index.clear();

        if (BuildConfig.DEBUG || BuildConfig.QA_LOGGING) {
            DebugState debugState = DebugState.getInstance();
            debugState.TILE_MAP_STORE_CACHE_SIZE = index.size();
            if (BuildConfig.DEBUG)
                Debug.updateDebugState();
        }
    }

    public void close() {
        cacheStore.save();
        cacheStore.closeNimStore();
    }

    public void flush() {
        // Only the store is saved; the index is not written out but rebuilt from the records on
        // the next construction.
        cacheStore.save();
    }

    public CachedData get(String key) {
        CachedData data = null;
        try {
            // Only indexed keys are read. The whole CachedData is deserialized, so its
            // persistentCacheOnly flag reaches CacheManager, which uses it to decide whether to
            // copy the entry into memory.
            PersistentIndex.Record indexRecord = index.getRecord(key);
            if (indexRecord != null) {

                byte[] bytes = cacheStore.getRecord(indexRecord.getRecordID());
                // A missing or empty record is treated as a miss.
                if (bytes != null && bytes.length > 0) {
                    if (BuildConfig.DEBUG_VERBOSE) {
                        debug.info("DBCache.get hit: " + key);
                    }

                    data = Serializer.readObject(bytes);
                }
            } else {
                if (BuildConfig.DEBUG_VERBOSE) {
                    debug.info("DBCache.get miss: " + key);
                }
            }
        } catch (NimStoreException e) {
            debug.warn(e);
        }
        return data;
    }

    public void put(CachedData cachedData) {
        try {
            if (BuildConfig.DEBUG_VERBOSE) {
                debug.info("DBCache.put: " + cachedData.key);
            }

            byte[] bytes = Serializer.writeObject(cachedData);
            // Nothing is written for a null value or when serialization yields no bytes.
            if (cachedData.value != null && bytes != null) {
                PersistentIndex.Record indexRecord = index.getRecord(cachedData.key);
                if (indexRecord == null) {
                    // add to end of index and store
                    if (index.isFull()) {
                        // Takes the record ID of the earliest indexed key and drops that key from
                        // the index, so the new entry's bytes overwrite that record.
                        int recordID = index.recycleRecordID();
                        // -1 only comes back when the index is empty, which while full happens
                        // only with a capacity of 0; the entry is then not stored.
                        if (recordID != -1) {

                            cacheStore.setRecord(recordID, bytes, 0, bytes.length, false);
                            index.add(recordID, cachedData.key);
                        }
                    } else {

                        if (bytes != null) {
                            // The store assigns the new record ID, which the index keeps for later
                            // lookups and recycling.
                            int recordID = cacheStore.addRecord(bytes, 0, bytes.length, false);
                            index.add(recordID, cachedData.key);
                        }
                    }
                } else {

                    // A known key keeps its record ID and its index position, so rewriting it does
                    // not move it later in the replacement order.
                    cacheStore.setRecord(indexRecord.getRecordID(), bytes, 0, bytes.length, false);
                }

                if (BuildConfig.DEBUG || BuildConfig.QA_LOGGING) {
                    DebugState debugState = DebugState.getInstance();
                    debugState.TILE_MAP_STORE_CACHE_SIZE = index.size();
                    if (BuildConfig.DEBUG)
                        Debug.updateDebugState();
                }
            }
        } catch (NimStoreException e) {
            debug.warn(e);
        }
    }

}
