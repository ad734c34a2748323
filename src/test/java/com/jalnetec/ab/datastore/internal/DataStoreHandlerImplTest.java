package com.jalnetec.ab.datastore.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalnetec.ab.StubNetwork;
import com.jalnetec.ab.datastore.DataStoreData;
import com.jalnetec.ab.datastore.DataStoreHandler;
import com.jalnetec.ab.datastore.DataStoreInformation;
import com.jalnetec.ab.datastore.DataStoreListener;
import com.jalnetec.ab.datastore.DataStoreParameters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.DataStoreStub;

/**
 * Data stored on the stub server gets ids, comes back by those ids, and is gone once deleted
 * (a later retrieve fails with error 71).
 */
public class DataStoreHandlerImplTest {

	private StubNetwork net;

	@Before
	public void setUp() throws Exception {
		net = new StubNetwork("5550005");
		DataStoreStub.register(net.server);
	}

	@After
	public void tearDown() throws Exception {
		net.close();
	}

	private Listener run(DataStoreParameters p) throws Exception {
		Listener l = new Listener();
		new DataStoreHandlerImpl(l).startRequest(p);
		l.await();
		return l;
	}

	@Test
	public void storeRetrieveDelete() throws Exception {

		DataStoreData[] data = { new DataStoreData(new byte[] { 1, 2 }),
			new DataStoreData(new byte[] { 3 }) };
		assertTrue(run(new DataStoreParameters(data, 60)).completed);
		assertNotNull(data[0].getId());
		String[] ids = { data[1].getId(), data[0].getId() };

		Listener got = run(new DataStoreParameters(ids, true));
		assertArrayEquals(new byte[] { 3 }, got.info.getDataSoreData()[0].getData());
		assertArrayEquals(new byte[] { 1, 2 }, got.info.getDataSoreData()[1].getData());

		assertTrue(run(new DataStoreParameters(ids, false)).completed);
		assertEquals(71, run(new DataStoreParameters(ids, true)).error.getErrorCode());
	}

	private static class Listener extends StubNetwork.Outcome implements DataStoreListener {

		DataStoreInformation info;

		public void onStore(DataStoreInformation information, DataStoreHandler handler) {
			info = information;
		}

		public void onRetrieve(DataStoreInformation information, DataStoreHandler handler) {
			info = information;
		}

		public void onDelete(DataStoreInformation information, DataStoreHandler handler) {
			info = information;
		}
	}
}
