package com.jalnetec.cache.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.DebugState;
import com.jalnetec.debug.IDebug;
import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.internal.NimStore;
import com.jalnetec.pal.store.IHashStore;

/**
 * A cache engine made of a memory cache and a persistent cache.
 *
 */
public class CacheManager {

    private static final int MEM_CACHE_MAX_COUNT = 121;

    private IDebug debug = Debug.getDebug(Debug.DEBUG_SOURCE_CACHE);

    private final Cache memCache;
    private final Cache persistantCache;

    public CacheManager() {
        int memCacheMaxCount = NBInternal.getNBInternal().getIntProperty(17);
        if (memCacheMaxCount == -1) {
            memCacheMaxCount = MEM_CACHE_MAX_COUNT;
        }
        int persistentCacheMaxCount = NBInternal.getNBInternal().getIntProperty(24);
        if (persistentCacheMaxCount == -1) {
            // An unset persistent limit defaults to twice the memory limit, e.g. 121 gives 242; a
            // memory limit of 0 gives 0.
            persistentCacheMaxCount = memCacheMaxCount * 2;
        }

        // A limit of 0 disables memory caching, and every get then falls through to the persistent
        // cache.
        if (memCacheMaxCount == 0) {
            memCache = new DisabledMemCache();
        } else {
            memCache = new MemCache(new LRUSorter(), memCacheMaxCount);
        }

        NimStore nimCacheStore = NimStore.openNimStore("comnimtm", true);

        // A store exposing IHashStore does its own key lookup and size limit; other stores need
        // the record index of PersistantCache.
        if (nimCacheStore.getStore() instanceof IHashStore)
            persistantCache = new PersistantHashCache(persistentCacheMaxCount, nimCacheStore);
        else
            persistantCache = new PersistantCache(new LruAndLouSorter(), persistentCacheMaxCount, nimCacheStore);
    }

    public void clear(boolean flushPersistentCache) {
        // Every method here takes persistantCache first, then memCache; keep that order, or two
        // threads can deadlock.
        synchronized (persistantCache) {
            synchronized (memCache) {
                memCache.clear();
            }

            if (flushPersistentCache) {
                persistantCache.clear();
            } else {
                // Keeping persistent records still saves pending writes to storage.
                persistantCache.flush();
            }
        }
        // For logging purposes
        if (BuildConfig.QA_LOGGING) {
            DebugState debugState = DebugState.getInstance();
            int totalCachesize = debugState.TILE_MAP_MEM_CACHE_SIZE + debugState.TILE_MAP_STORE_CACHE_SIZE;

            QALogger.logRasterCacheState(totalCachesize, debugState.TILE_MAP_MEM_CACHE_SIZE, debugState.TILE_MAP_STORE_CACHE_SIZE, debugState.TILE_MAP_PENDING_TILES,
                    debugState.TILE_MAP_MEM_CACHE_DISCARD_COUNT + debugState.TILE_MAP_STORE_CACHE_DISCARD_COUNT);
        }
    }

    /**
     * Force persistant cache to persist the cache to storage.
     *
     */
    public void flush() {
        synchronized (persistantCache) {
            synchronized (memCache) {
                memCache.flush();
            }
            persistantCache.flush();
        }
    }

    /**
     * Check the cached record which has not expired and return the cached object if found.
     *
     * @param key
     *            Key for the cached record
     * @return Cached object identified by the key
     */
    public Object get(String key) {
        // The first lookup runs without the persistent lock, so memory hits don't wait on storage
        // access.
        Object result = getFastOnly(key);

        if (result == null) {
            synchronized (persistantCache) {
                // Checked again under the lock because another thread may have loaded the key from
                // storage meanwhile.
                result = getFastOnly(key);
                if (result == null) {
                    if (BuildConfig.DEBUG_VERBOSE) {
                        debug.info("Cache get trying db");
                    }
                    CachedData cachedData = persistantCache.get(key);

                    if (BuildConfig.DEBUG_VERBOSE && cachedData != null) {
                        debug.info("From PersistentCache: " + key);
                    }

                    // Records flagged persistent-only are returned but not copied into memory.
                    if (cachedData != null && !cachedData.persistentCacheOnly) {
                        synchronized (memCache) {
                            memCache.put(cachedData);
                        }
                    }
                    result = (cachedData != null ? cachedData.value: null);
                }
            }
        }

        return result;
    }

    /**
	 * Search only the memory cache for the value.  Will not query the Persistent cache.
	 */
    public Object getFastOnly(String key) {
        synchronized (memCache) {
            CachedData cachedData = memCache.get(key);

            if (cachedData != null) {
                if (BuildConfig.DEBUG_VERBOSE) {
                    debug.info("From MemCache: " + key);
                }
                return cachedData.value;
            } else {
                return null;
            }
        }
    }

    /**
     * Cache the specified object associated with key till time expired.
     *
     * @param key
     *            Key for the cache record.
     * @param value
     *            Object to be cached.
     * @param timeToLive
     *            The time to live in milliseconds.
     * @param isPersistentOnly
     *            Should NOT save to memory cache
     */
    public void put(String key, Object value, long timeToLive, boolean isPersistentOnly) {
        CachedData cachedData = new CachedData(key, value);
        cachedData.timeToLive = timeToLive;
        cachedData.persistentCacheOnly = isPersistentOnly;

        synchronized (persistantCache) {
            if (!isPersistentOnly) {
                synchronized (memCache) {
                    memCache.put(cachedData);
                }
            }
            // Only entries without a time to live are persisted, so expiring entries live in
            // memory alone. A value that both expires and is persistent-only is stored nowhere.
            if (timeToLive == 0) {
                persistantCache.put(cachedData);
            }
        }

        // For logging purposes
        if (BuildConfig.QA_LOGGING) {
            DebugState debugState = DebugState.getInstance();
            int totalCachesize = debugState.TILE_MAP_MEM_CACHE_SIZE + debugState.TILE_MAP_STORE_CACHE_SIZE;

            QALogger.logRasterCacheState(totalCachesize, debugState.TILE_MAP_MEM_CACHE_SIZE, debugState.TILE_MAP_STORE_CACHE_SIZE, debugState.TILE_MAP_PENDING_TILES,
                    debugState.TILE_MAP_MEM_CACHE_DISCARD_COUNT + debugState.TILE_MAP_STORE_CACHE_DISCARD_COUNT);
        }
    }
}
