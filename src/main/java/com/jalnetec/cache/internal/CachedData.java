package com.jalnetec.cache.internal;

/**
 * @hide
 * Class to wrap data that is cached
 */
public class CachedData {
    int recordId;
    String key;
    Object value;
    long lastUsed;
    int usageCount;
    long timeToLive;
    /**
     * timeToLive 0 means no expiry; a positive value counts milliseconds from lastUsed.
     */
    boolean persistentCacheOnly = false;
    boolean extraFlag;

    public CachedData(String key, Object value) {
        this.key = key;
        this.value = value;
        this.lastUsed = System.currentTimeMillis();
        this.usageCount = 1;
    }

    /**
     * Get the cached object.
     *
     * @return The cached object
     */
    public Object getValue() {
        return value;
    }

    /**
     * Set the valid time of this cached data.
     *
     * @param timeToLive
     *            The time to live in milliseconds.
     */
    public void setTimeToLive(long timeToLive) {
        this.timeToLive = timeToLive;
    }

    /**
     * Called on each memory hit, so a read also restarts the time-to-live window.
     */
    void updateTimeAndUsage() {
        this.lastUsed = System.currentTimeMillis();
        usageCount++;
    }
}
