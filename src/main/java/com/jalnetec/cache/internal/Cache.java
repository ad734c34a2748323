/*
 * Contract that both cache tiers implement, storing and fetching CachedData by key.
 */
package com.jalnetec.cache.internal;

/**
 * @hide
 */
public interface Cache {
    void clear();

    void close();

    void flush();

    CachedData get(String key);

    void put(CachedData item);
}
