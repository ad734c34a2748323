/*
 * Persistent cache that hands keys and byte arrays straight to the store's hash store, capped at
 * the given record count. Values go in as raw bytes, so entry metadata such as time to live and
 * persistentCacheOnly is not kept, and get wraps any found bytes in a fresh CachedData.
 */
package com.jalnetec.cache.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.internal.NimStore;
import com.jalnetec.pal.store.IHashStore;
import com.jalnetec.pal.store.NimStoreException;

/**
 *
 * Persistent cache backed by the hash store of a nimstore.
 *
 */

class PersistantHashCache implements Cache {
    private IDebug debug = Debug.getDebug(Debug.DEBUG_SOURCE_CACHE);

    private NimStore cacheStore;
    private IHashStore hashStore;

    private int mMaxCacheSize = 0;
    private static final int maxMemCacheTiles = 64;

    PersistantHashCache(int cacheMaxCount, NimStore store) {
        cacheStore = store;
        hashStore = (IHashStore) cacheStore.getStore();
        hashStore.setMaxRecords(cacheMaxCount);
        mMaxCacheSize = cacheMaxCount;

        if (BuildConfig.DEBUG) {
            debug.info("Using Persistent HashCache");
        }
    }

    public void clear() {
        // Closes the store and then deletes it by name, so clearing removes the whole store rather
        // than its records.
        close();
        NimStore.deleteNimStore("comnimtm");
    }

    public void close() {
        flush();
        cacheStore.closeNimStore();
    }

    public void flush() {
    }

    public CachedData get(String key) {
        CachedData ret = null;
        try {
            byte[] cachedData = hashStore.get(key);

            if (cachedData != null) {
                debug.info("DBCache.get hit");

                // The rebuilt entry has persistentCacheOnly false, so CacheManager.get copies it
                // into the memory cache.
                ret = new CachedData(key, cachedData);
            }

        } catch (NimStoreException e) {
            debug.warn(e);
        }

        return ret;
    }

    public void put(CachedData cachedData) {
        try {
            debug.info("DBCache.put ");

            // Only byte-array values fit; any other type throws ClassCastException, which the
            // catch below does not handle.
            hashStore.put(cachedData.key, (byte[])cachedData.value);

        } catch (NimStoreException e) {
            debug.warn(e);
        }
    }

}
