/*
 * Exercises a PersistentIndex of capacity 2. Records map names to record IDs, and recycleRecordID
 * hands back the oldest ID, dropping its record, or -1 once nothing is left.
 */
package com.jalnetec.cache.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The persistent cache's index: bounded, first in first out, slots reused after a recycle.
 */
public class PersistentIndexTest {

	@Test
	public void fullIndexRecyclesOldestRecordAndReusesItsSlot() {
		PersistentIndex index = new PersistentIndex(2);
		index.add(10, "a");
		index.add(11, "b");
		assertTrue(index.isFull());

		index.add(12, "c");
		// Adding to a full index is ignored, so "c" gets no record.
		assertNull(index.getRecord("c"));

		assertEquals(10, index.recycleRecordID());
		assertNull(index.getRecord("a"));
		// ID 10 is reused for "c", which now queues behind "b", so the next recycles return 11 and
		// then 10.
		index.add(10, "c");
		assertEquals(10, index.getRecord("c").getRecordID());
		assertEquals(11, index.getRecord("b").getRecordID());
		assertEquals(11, index.recycleRecordID());
		assertEquals(10, index.recycleRecordID());
		assertEquals(-1, index.recycleRecordID());
	}
}
