package com.jalnetec.cache.internal;

import com.jalnetec.util.Comparator;
import com.jalnetec.util.HeapSort;

import java.util.Vector;

/**
 * This sorter will deliver a sorted list according to the least recently used principle.
 *
 */
public class LRUSorter implements Sorter, Comparator {

    public int compare(Object o1, Object o2) {
        CachedData data1 = (CachedData) o1;
        CachedData data2 = (CachedData) o2;
        // Older lastUsed sorts first, so shrink discards the least recently used entries. Equal
        // times return 1, never 0.
        return data1.lastUsed < data2.lastUsed ? -1 : 1;
    }

    /**
     * Return a sorted list according to least recently used principle.
     *
     * @param input
     *            Unsorted input vector
     */
    public void sort(Vector input) {
        HeapSort.sort(input, this);
    }

}
