/*
 * Ranks entries by usage count, the less-used one before the other; equal counts return 1, so
 * compare never reports two entries as equal.
 */
package com.jalnetec.cache.internal;

import com.jalnetec.util.Comparator;
import com.jalnetec.util.HeapSort;

import java.util.Vector;

class LOUSorter implements Sorter, Comparator {

    public int compare(Object o1, Object o2) {
        CachedData data1 = (CachedData) o1;
        CachedData data2 = (CachedData) o2;
        return data1.usageCount < data2.usageCount ? -1 : 1;
    }

    public void sort(Vector input) {
        HeapSort.sort(input, this);
    }

}
