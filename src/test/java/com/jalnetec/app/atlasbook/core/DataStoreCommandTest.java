/*
 * Each test starts a StubNetwork with the data store handler registered and closes it afterwards.
 * Command 40006 answers asynchronously, so each run waits on a latch for up to ten seconds. Status
 * 6 brings the DataStoreInformation, status 1 marks completion, and status 3 marks failure with
 * its error code in result[0]. Store, retrieve and delete run in that order, each depending on the
 * ids left by the step before.
 */
package com.jalnetec.app.atlasbook.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalnetec.ab.StubNetwork;
import com.jalnetec.ab.datastore.DataStoreData;
import com.jalnetec.ab.datastore.DataStoreInformation;
import com.jalnetec.ab.datastore.DataStoreParameters;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.DataStoreStub;

/**
 * A speech session's data store command (40006): data stored on the stub server gets ids, comes
 * back by those ids, and is gone once deleted (a later retrieve fails with error 71).
 */
@RunWith(RobolectricTestRunner.class)
public class DataStoreCommandTest {

	private StubNetwork net;

	@Before
	public void setUp() throws Exception {
		// Builds the singleton with the application, so the later argument-free getInstance calls
		// return it.
		UiEngine.getInstance(RuntimeEnvironment.getApplication());
		net = new StubNetwork("5550005");
		DataStoreStub.register(net.server);
	}

	@After
	public void tearDown() throws Exception {
		net.close();
	}

	/** Waits for the end of a data store command. */
	private static class Callback implements UiEngine.UiCallBack {
		final CountDownLatch done = new CountDownLatch(1);
		DataStoreInformation info;
		boolean completed;
		int error;

		public void onStatusChanged(int cmd, int status, Object[] result) {
			if (status == 6) {
				info = (DataStoreInformation) result[0];
			} else if (status == 1 || status == 3) {
				completed = status == 1;
				// error stays 0 on completion. Status 6 alone does not release the latch, so info
				// is set before the final status arrives.
				error = status == 3 ? ((Integer) result[0]).intValue() : 0;
				done.countDown();
			}
		}
	}

	private Callback run(DataStoreParameters p) throws Exception {
		Callback cb = new Callback();
		UiEngine.getInstance().handleUiCmd(40006, new Object[] { p }, cb);
		assertTrue(cb.done.await(10, TimeUnit.SECONDS));
		return cb;
	}

	@Test
	public void storeRetrieveDelete() throws Exception {

		DataStoreData[] data = { new DataStoreData(new byte[] { 1, 2 }),
			new DataStoreData(new byte[] { 3 }) };
		assertTrue(run(new DataStoreParameters(data, 60)).completed);
		assertNotNull(data[0].getId());
		// The ids are written into the DataStoreData objects by the store. They are requested here
		// in reverse order, and retrieval returns the data in that requested order.
		String[] ids = { data[1].getId(), data[0].getId() };

		Callback got = run(new DataStoreParameters(ids, true));
		assertArrayEquals(new byte[] { 3 }, got.info.getDataSoreData()[0].getData());
		assertArrayEquals(new byte[] { 1, 2 }, got.info.getDataSoreData()[1].getData());

		// false deletes those ids; a retrieve with true afterwards fails with error 71.
		assertTrue(run(new DataStoreParameters(ids, false)).completed);
		assertEquals(71, run(new DataStoreParameters(ids, true)).error);
	}
}
