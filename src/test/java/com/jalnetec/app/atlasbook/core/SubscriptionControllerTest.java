/*
 * Drives the UI engine's licence commands against the auth stub and checks the statuses they
 * report. Each test first builds the engine on the Robolectric application and starts a fresh
 * StubNetwork with the auth stub on its server. It then sends one command with a new Callback and
 * blocks on the callback's latch before asserting on what was recorded. The network is closed
 * after every test.
 */
package com.jalnetec.app.atlasbook.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnetec.ab.StubNetwork;
import com.jalnetec.ab.auth.AuthInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AuthStub;

/**
 * Licence commands go to the server's auth service and hand its verdict to the caller; a licence
 * key the server does not know is reported invalid (status code 1), never valid.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionControllerTest {

	/**
	 * A new stub network per test, closed in tearDown.
	 */
	private StubNetwork net;

	/** Collects the statuses until the request ends. */
	static class Callback implements UiEngine.UiCallBack {
		/**
		 * Statuses in the order the engine reported them, ending statuses included.
		 */
		final List<Integer> statuses = new ArrayList<Integer>();
		/**
		 * Released once, by the first ending status; any later countDown on a zero count does
		 * nothing.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Left null unless a status 6 arrived, so an assert on it fails with a
		 * NullPointerException when that status never came.
		 */
		AuthInformation information;

		/**
		 * Synchronized so the list and the field are not updated by two reports at once.
		 */
		public synchronized void onStatusChanged(int command, int status, Object[] result) {
			statuses.add(Integer.valueOf(status));
			if (status == 6) {
				// The second element of the result array carries the AuthInformation for this
				// status.
				information = (AuthInformation) result[1];
			}
			// Any one of these four statuses ends the wait; others, such as 4 and 6, are only
			// recorded.
			if (status == 0 || status == 1 || status == 3 || status == 5) {
				done.countDown();
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		// Creates or fetches the engine with the application context, before the tests call the
		// no-argument getInstance.
		UiEngine.getInstance(RuntimeEnvironment.getApplication());
		net = new StubNetwork("5550011");
		AuthStub.register(net.server);
	}

	@After
	public void tearDown() throws Exception {
		net.close();
	}

	@Test
	public void unknownLicenceKeyIsRefused() throws Exception {
		Callback cb = new Callback();
		UiEngine.getInstance().handleUiCmd(60001, new Object[] { "ABNV5-0000" }, cb);
		// await gives false after ten seconds with no ending status, failing the test instead of
		// hanging it.
		assertTrue(cb.done.await(10, TimeUnit.SECONDS));
		assertTrue(cb.statuses.contains(Integer.valueOf(4)));
		assertTrue(cb.statuses.contains(Integer.valueOf(6)));
		// The last status recorded must be 1, so of the four ending statuses it was 1 that
		// released the latch.
		assertEquals(Integer.valueOf(1), cb.statuses.get(cb.statuses.size() - 1));
		assertEquals(1, cb.information.getStatusCode());
	}

	@Test
	public void storedEmptyKeyIsRefusedToo() throws Exception {
		Callback cb = new Callback();
		// No arguments at all are passed with this command, unlike the key passed to 60001.
		UiEngine.getInstance().handleUiCmd(60002, new Object[] {}, cb);
		assertTrue(cb.done.await(10, TimeUnit.SECONDS));
		assertEquals(1, cb.information.getStatusCode());
	}
}
