package com.jalnetec.nb.contentmgr;

/**
 * Storage figures of enhanced content: how much is on the device and how much there is in all.
 */
public interface EnhancedDataStorageStats {
}
