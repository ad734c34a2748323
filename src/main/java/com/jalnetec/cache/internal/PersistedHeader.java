package com.jalnetec.cache.internal;

/**
 *  PersistedHeader is used to persist the key and record mapping
 *
 */
public class PersistedHeader {
    /**
     * Pairs a key with its store record id; m_idx holds the record id.
     */
    String m_key;
    int m_idx;


    public PersistedHeader(String key, int recordID) {
        m_key = key;
        m_idx = recordID;
    }

    public String getKey() {
        return m_key;
    }

    public int getRecordID() {
        return m_idx;
    }

    public void setRecordID(int recordID) {
        m_idx = recordID;
    }
}
