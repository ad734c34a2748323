/*
 * Keeps CachedData in a Hashtable keyed by the entry key, bounded by a maximum count. When a put
 * finds the table full, shrink sorts every entry with the injected Sorter and drops the expired
 * ones plus the leading fifth. get removes an entry whose time to live has lapsed and otherwise
 * refreshes its last use and usage count. It does no locking itself; CacheManager holds the lock
 * on this instance around each call.
 */
package com.jalnetec.cache.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.DebugState;
import com.jalnetec.debug.IDebug;
import com.jalnetec.nb.build.BuildConfig;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A memory only cache implementation.
 *
 */
public class MemCache implements Cache {

    private IDebug debug = Debug.getDebug(Debug.DEBUG_SOURCE_CACHE);

    private Sorter sorter;
    private int cacheMaxCount;
    private Hashtable cache;

    public MemCache(Sorter sorter, int cacheMaxCount) {
        this.sorter = sorter;
        this.cacheMaxCount = cacheMaxCount;
        cache = new Hashtable();

        if (BuildConfig.DEBUG || BuildConfig.QA_LOGGING) {
            DebugState debugState = DebugState.getInstance();
            debugState.TILE_MAP_MEM_CACHE_TOTAL_SIZE = cacheMaxCount;
        }
    }

    /*
     * Removes the expired entries and the first fifth of the entries in sorter order.
     */
    private void shrink() {
        Vector sortedEntries = new Vector(cacheMaxCount);

        Enumeration enumerator = cache.elements();
        while (enumerator.hasMoreElements()) {
            sortedEntries.addElement(enumerator.nextElement());
        }
        sorter.sort(sortedEntries);

        int count = 0;
        // Example: 121 entries give discardSize 24. Below 5 entries it is raised to 1, so at least
        // one entry is removed.
        int discardSize = Math.max(1, cacheMaxCount / 5);
        long currentTime = System.currentTimeMillis();
        // shrink is only called when the table holds exactly cacheMaxCount entries, so this loop
        // reads every sorted entry by position.
        for (int i = 0; i < cacheMaxCount; i++) {
            CachedData data = (CachedData)sortedEntries.elementAt(i);
            // Expired entries are removed at any position; the other removals are the first
            // discardSize positions in sorter order, whether or not those were already expired.
            if (data.timeToLive > 0 && data.lastUsed + data.timeToLive < currentTime) {
                cache.remove(data.key);
                count++;
            } else if (i < discardSize) {
                cache.remove(data.key);
                count++;
            }
        }
        if (BuildConfig.DEBUG || BuildConfig.QA_LOGGING) {
            DebugState debugState = DebugState.getInstance();
            debugState.TILE_MAP_MEM_CACHE_DISCARD_COUNT += count;
            debugState.TILE_MAP_MEM_CACHE_SIZE = cache.size();
            if (BuildConfig.DEBUG)
                Debug.updateDebugState();
        }
    }

    public void clear() {
        cache.clear();

        if (BuildConfig.DEBUG || BuildConfig.QA_LOGGING) {
            DebugState debugState = DebugState.getInstance();
            debugState.TILE_MAP_MEM_CACHE_SIZE = cache.size();
            if (BuildConfig.DEBUG)
                Debug.updateDebugState();
        }
    }

    public void close() {
        clear();
    }

    /**
     * Nothing is buffered in memory beyond the table, so there is nothing to write out.
     */
    public void flush() {
    }

    public CachedData get(String key) {
        CachedData cachedData = (CachedData) cache.get(key);
        // If there is no cached value, return null
        if (cachedData == null) {
            return null;
        }

        // Check and remove timeToLive (TTL)
        if (cachedData != null && cachedData.timeToLive > 0 && cachedData.lastUsed
                                      + cachedData.timeToLive < System.currentTimeMillis()) {
            // An entry expires once lastUsed plus a positive timeToLive is in the past; a
            // timeToLive of 0 never expires here. The lapsed entry is dropped and reported as a
            // miss.
            cache.remove(key);
            cachedData = null;
        }

        if (cachedData != null) {
            // For logging purposes
            if (BuildConfig.DEBUG_VERBOSE) {
                debug.info("MemCache.get hit: " + key);
            }
            // A hit moves lastUsed forward, and expiry is measured from lastUsed, so a hit also
            // extends the entry's life: with timeToLive 5000 and last use at t, a hit at t+3000
            // moves expiry from t+5000 to t+8000.
            cachedData.updateTimeAndUsage();
        } else {
            if (BuildConfig.DEBUG_VERBOSE) {
                debug.info("MemCache.get miss: " + key);
            }
        }
        return cachedData;
    }

    public void put(CachedData cachedData) {
        if (BuildConfig.DEBUG_VERBOSE) {
            debug.info("MemCache.put:" + cachedData.key);
        }

        // If cache size reaches the max, discard entries
        if (cache.size() == cacheMaxCount) {
            if (BuildConfig.DEBUG_VERBOSE) {
                debug.info("MemCache.put shrink");
            }
            // Shrinking before the insert keeps the table from growing past cacheMaxCount; it also
            // runs when the key is already present, even though replacing it would not grow the
            // table.
            shrink();
        }
        // Replaces any earlier entry with the same key; Hashtable throws NullPointerException for
        // a null key.
        cache.put(cachedData.key, cachedData);

        // For logging purposes
        if (BuildConfig.DEBUG || BuildConfig.QA_LOGGING) {
            DebugState debugState = DebugState.getInstance();
            debugState.TILE_MAP_MEM_CACHE_SIZE = cache.size();
            if (BuildConfig.DEBUG)
                Debug.updateDebugState();
        }
    }
}
