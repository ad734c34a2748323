/*
 * Opens named stores through the process-wide SqliteStoreFactory on the Robolectric application
 * context and checks record ids, record bytes and the store lifecycle. resetInstance after each
 * test drops the singleton, so the next test starts with a fresh factory.
 */
package com.jalnetec.pal.android.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.jalnetec.pal.store.IStore;
import com.jalnetec.pal.store.NimRecordEnumerator;
import com.jalnetec.pal.store.NimStoreException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The record stores behave as the SDK's NimStore users expect: ids start at 1 and are never
 * reused, a missing record throws, and a deleted store cannot be opened without create.
 */
@RunWith(RobolectricTestRunner.class)
public class SqliteStoreTest {

	private SqliteStoreFactory factory() {
		return SqliteStoreFactory.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		SqliteStoreFactory.resetInstance();
	}

	@Test
	public void recordsKeepTheirIds() {
		IStore store = factory().openStore("nb_test", true);
		// Only the slice is stored: offset 1, length 2 of {9, 1, 2, 9} is {1, 2}, which
		// getRecord(1) returns.
		assertEquals(1, store.addRecord(new byte[] { 9, 1, 2, 9 }, 1, 2, true));
		assertEquals(2, store.addRecord(new byte[] { 3 }, 0, 1, true));
		assertArrayEquals(new byte[] { 1, 2 }, store.getRecord(1));
		store.setRecord(1, new byte[] { 7 }, 0, 1, true);
		assertArrayEquals(new byte[] { 7 }, store.getRecord(1));
		store.deleteRecord(1, true);
		assertEquals(1, store.getNumRecords());
		// After record 1 is deleted the next id is 3, not 1, and enumeration yields the remaining
		// ids 2 and 3 in ascending order.
		assertEquals(3, store.addRecord(new byte[0], 0, 0, true));
		NimRecordEnumerator e = store.enumerateRecords(null);
		assertEquals(2, e.nextRecordId());
		assertEquals(3, e.nextRecordId());
		assertFalse(e.hasNextElement());
		try {
			store.getRecord(1);
			fail();
		} catch (NimStoreException expected) {
		}
		store.close();
	}

	@Test
	public void storesAreSeparateAndDeletable() {
		IStore a = factory().openStore("nb_a", true);
		IStore b = factory().openStore("nb_b", true);
		a.addRecord(new byte[] { 1 }, 0, 1, true);
		assertEquals(0, b.getNumRecords());
		a.close();
		b.close();
		// Both stores are closed before the delete; afterwards opening without create throws, and
		// opening with create gives an empty store.
		factory().deleteStore("nb_a");
		try {
			factory().openStore("nb_a", false);
			fail();
		} catch (NimStoreException expected) {
		}
		assertEquals(0, factory().openStore("nb_a", true).getNumRecords());
	}
}
