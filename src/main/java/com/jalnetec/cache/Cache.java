package com.jalnetec.cache;

import com.jalnetec.cache.internal.CacheManager;

/**
 * Static facade over one CacheManager shared by the whole process; every call goes through its
 * locks.
 */
public final class Cache {

    private static final CacheManager cacheManager = new CacheManager();

    /**
     * Clear all cache include persistent records.
     *
     */
    public static final void clear() {
        clear(true); // clear persistent cache too
    }

    /**
     * Clear cache. If param clearPersistent is false, only clear internal cache.
     *
     * @param clearPersistent
     *            Clear persistent records?
     */
    public static final void clear(boolean clearPersistent) {
        cacheManager.clear(clearPersistent);
    }

    /**
     * Close cache engine by flushing it. This is a blocking call.
     *
     */
    public static void close() {
        // Only flushes: memory entries are kept and the store stays open, so the cache remains
        // usable after this call.
        cacheManager.flush();
    }

    /**
     * Get cached value for the specified key.
     *
     * @param key
     *            Key for the cached record
     * @return Cached object identified by the key
     */
    public static final Object get(String key) {
        return cacheManager.get(key);
    }

    /**
     * Only get cached value from memory.
     *
     * @param key
     *            Key for the cached value.
     * @return Cached object identified by the key
     */
    public static final Object getFastOnly(String key) {
        return cacheManager.getFastOnly(key);
    }

    /**
     * Cache the specified object.
     *
     * @param key
     *            Key for the cache record.
     * @param value
     *            Object to be cached.
     */
    public static final void put(String key, Object value) {
        cacheManager.put(key, value, 0, false);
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
     */
    public static final void put(String key, Object value, long timeToLive) {
        // A nonzero timeToLive keeps the value in memory only; CacheManager writes to the
        // persistent store only when timeToLive is 0.
        cacheManager.put(key, value, timeToLive, false);
    }

    /**
     * Cache the specified object associated with key. Specify whether put
     * value into memory cache or not.
     *
     * @param key
     *            Key for the cache record.
     * @param value
     *            Object to be cached.
     * @param isPersistentOnly
     *            Should NOT save to memory cache
     */
    public static final void put(String key, Object value,
            boolean isPersistentOnly) {
        // With isPersistentOnly true the value is not placed in the memory cache, so getFastOnly
        // will not find it there.
        cacheManager.put(key, value, 0, isPersistentOnly);
    }

    /**
     * Deletes all elements from the cache, persistent records included.
     *
     */
    public static final void resetDB() {
        // Same as clear(): memory and persistent records are both removed.
        clear();
    }
}
