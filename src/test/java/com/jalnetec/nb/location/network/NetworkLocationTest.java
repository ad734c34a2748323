package com.jalnetec.nb.location.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnetec.ab.StubNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.LocationStub;

/**
 * A cell and Wi-Fi list goes to the stub server as a "location" query and comes back as a
 * position, or as a failure code when the server knows none of the networks.
 */
public class NetworkLocationTest {

	private StubNetwork net;

	@Before
	public void setUp() throws Exception {
		net = new StubNetwork("5550005");
		LocationStub.register(net.server);
	}

	@After
	public void tearDown() throws Exception {
		net.close();
	}

	private static class Listener extends StubNetwork.Outcome implements NetworkLocationListener {
		NetworkLocationInformation info;

		int failure = -1;

		final java.util.concurrent.CountDownLatch got = new java.util.concurrent.CountDownLatch(1);

		public void onLocation(NetworkLocationInformation information, NetworkLocationHandler h) {
			info = information;
			got.countDown();
		}

		public void onFailure(int errorCode, NetworkLocationHandler h) {
			failure = errorCode;
			got.countDown();
		}
	}

	@Test
	public void knownCellsAndAccessPointsGiveAFix() throws Exception {
		Listener l = new Listener();
		NetworkLocationParameters p = new NetworkLocationParameters(new GSMNetwork(310, 260, 100, 1001, -20));
		p.addNetworkType(new WIFINetwork("00:11:22:33:44:55", -20));
		NetworkLocationHandler h = NetworkLocationHandler.getHandler(l, net.context);
		h.startRequest(p);
		assertTrue(l.got.await(10, java.util.concurrent.TimeUnit.SECONDS));
		// equal weights: the mean of the cell and the access point
		assertEquals((33.6010 + 33.6032) / 2, l.info.getLocation().getLatitude(), 1e-6);
		assertEquals(50, l.info.getAccuracy());
		assertEquals("wifi", l.info.getSourceType());
	}

	@Test
	public void unknownNetworksFail() throws Exception {
		Listener l = new Listener();
		NetworkLocationHandler.getHandler(l, net.context).startRequest(
				new NetworkLocationParameters(new CDMANetwork(9, 9, 9, -50)));
		assertTrue(l.got.await(10, java.util.concurrent.TimeUnit.SECONDS));
		assertEquals(1, l.failure);
	}
}
