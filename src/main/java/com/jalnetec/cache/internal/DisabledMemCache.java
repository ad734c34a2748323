/*
 * Cache that keeps nothing: put drops the entry and get always misses, so reads go on to the
 * persistent cache.
 */
package com.jalnetec.cache.internal;

/**
 * A memory cache that stores nothing.
 *
 */
public class DisabledMemCache implements Cache {

    public void clear() {
    }

    public void close() {
    }

    public void flush() {
    }

    public CachedData get(String key) {
        return null;
    }

    public void put(CachedData data) {
    }

}
