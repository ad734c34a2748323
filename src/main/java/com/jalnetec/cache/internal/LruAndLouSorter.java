/*
 * Ranks entries by how long ago they were used, in buckets of 10 minutes, then by usage count
 * within a bucket, and finally by last use.
 */
package com.jalnetec.cache.internal;

import com.jalnetec.util.Comparator;
import com.jalnetec.util.HeapSort;

import java.util.Vector;

class LruAndLouSorter implements Sorter, Comparator {

    //timeTolerance is 10 min.
    private final long timeTolerance = 10*60*1000;
    private long currentTime;

    LruAndLouSorter() {
    }

    public int compare(Object o1, Object o2) {
        CachedData data1 = (CachedData) o1;
        CachedData data2 = (CachedData) o2;

        // Example: with currentTime 1,500,000, an entry last used at 1,200,000 is in slot 0 and
        // one used at 700,000 is in slot 1, so the older one ranks first whatever its usage count.
        long slot1 = (currentTime - data1.lastUsed) / timeTolerance;
        long slot2 = (currentTime - data2.lastUsed) / timeTolerance;

        if (slot1 != slot2)
            return data1.lastUsed < data2.lastUsed ? -1 : 1;
        else {
            if (data1.usageCount < data2.usageCount)
                return -1;
            else if (data1.usageCount > data2.usageCount)
                return 1;
            else
                return data1.lastUsed < data2.lastUsed ? -1 : 1;
        }
    }

    public void sort(Vector input) {
        // Set once per sort so every comparison in one pass measures age from the same moment;
        // compare relies on sort having set it.
        currentTime = System.currentTimeMillis();
        HeapSort.sort(input, this);
    }

}
