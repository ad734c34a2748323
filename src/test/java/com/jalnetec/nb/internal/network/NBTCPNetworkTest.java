/*
 * Each test builds a fresh stub network and registers named handlers on its server. A request
 * picks a handler by the type it returns, fills its query in loadTPSQuery, and records the outcome
 * in whichever of its three callbacks runs. The callbacks count down a one-count latch, and the
 * tests wait up to 10 s on it before reading the recorded fields. A global listener added in setUp
 * keeps the iden information the connection reports. tearDown closes the network after every test.
 */
package com.jalnetec.nb.internal.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalnetec.ab.StubNetwork;
import com.jalnetec.nb.IdenInformation;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBGlobalListener;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.RequestHandler;
import stubserver.ServerError;
import stubserver.Session;
import stubserver.StubServer;

/**
 * A request built by an NBRequest goes through NBTCPNetwork to the stub server over loopback,
 * and the reply element (or the server's error) comes back through the request's listener;
 * the connection reports the iden GUID to the global listeners.
 */
public class NBTCPNetworkTest {

	/**
	 * Built again for each test in setUp, so handlers and listeners never carry over between
	 * tests.
	 */
	private StubNetwork net;

	/**
	 * Written by the global listener's onIden and read only after idenSeen has been awaited.
	 */
	private IdenInformation iden;

	/**
	 * Has a count of one, so the first onIden releases the waiting test and later calls change
	 * nothing.
	 */
	private final CountDownLatch idenSeen = new CountDownLatch(1);

	/** Sends "echo" with a text and a number; records how it ended. */
	private static class EchoRequest extends NBRequest {
		/**
		 * Counted down by requestComplete, requestError or requestCancelled, so whichever outcome
		 * comes first ends the wait; the test reads reply, error or cancelled only after awaiting
		 * it.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		TPSElement reply;
		NBException error;
		boolean cancelled;
		/**
		 * The server target name: "echo" and "refused" match handlers registered in setUp, and any
		 * other name has none.
		 */
		private String type;

		EchoRequest(String type) {
			this.type = type;
		}

		protected String getType() {
			return type;
		}

		/**
		 * The echo handler answers n + 1, so 41 comes back as the 42 the first test expects.
		 */
		public void loadTPSQuery(MutableTPSElement root) {
			tpsstr.set(root, "text", "hello");
			tpsuint.set(root, "n", 41);
		}

		public void requestComplete(Request r, TPSElement e) {
			reply = e;
			done.countDown();
		}

		public void requestError(Request r, NBException e) {
			error = e;
			done.countDown();
		}

		public void requestCancelled(Request r) {
			cancelled = true;
			done.countDown();
		}
	}

	@Before
	public void setUp() throws Exception {
		net = new StubNetwork("5550001");
		// Builds a "reply" root with one "echo" child that copies the text and adds one to n; the
		// test reaches that child through tpschild.getone.
		net.server.register("echo", new RequestHandler() {
			public MutableTPSElement handle(TPSElement query, Session session) throws ServerError {
				MutableTPSElement reply = new MutableTPSElement("reply");
				MutableTPSElement echo = new MutableTPSElement("echo", reply);
				tpsstr.set(echo, "text", tpsstr.get(query, "text"));
				tpsuint.set(echo, "n", tpsuint.get(query, "n") + 1);
				return reply;
			}
		});
		// Throws a ServerError with code 70 and never answers; the request is expected to report
		// that same code through requestError.
		net.server.register("refused", new RequestHandler() {
			public MutableTPSElement handle(TPSElement query, Session session) throws ServerError {
				throw new ServerError(70, "refused");
			}
		});
		// Only onIden is used, to capture the iden information; the other callbacks do nothing.
		net.context.addNBGlobalListener(new NBGlobalListener() {
			public void onConnectionOpen() {
			}

			public void onConnectionClose() {
			}

			public void onError(Throwable t) {
			}

			public void onIden(IdenInformation info) {
				iden = info;
				idenSeen.countDown();
			}

			public void onRequestStart(String requestName) {
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		net.close();
	}

	@Test
	public void replyComesBackThroughTheListener() throws Exception {
		EchoRequest r = new EchoRequest("echo");
		// start returns before the outcome is known, so the test waits on the latch rather than
		// reading reply at once.
		r.start();
		assertTrue(r.done.await(10, TimeUnit.SECONDS));
		assertNotNull(r.reply);
		TPSElement echo = tpschild.getone(r.reply, "echo");
		assertEquals("hello", tpsstr.get(echo, "text"));
		assertEquals(42, tpsuint.get(echo, "n"));

		assertTrue(idenSeen.await(10, TimeUnit.SECONDS));
		// The GUID the connection reports is expected to be exactly 16 bytes.
		assertEquals(16, iden.getGuid().length);

		// a second request on the same connection gets its own reply
		EchoRequest r2 = new EchoRequest("echo");
		r2.start();
		assertTrue(r2.done.await(10, TimeUnit.SECONDS));
		assertNotNull(r2.reply);
	}

	@Test
	public void serverErrorComesBackAsRequestError() throws Exception {
		EchoRequest r = new EchoRequest("refused");
		r.start();
		assertTrue(r.done.await(10, TimeUnit.SECONDS));
		assertEquals(70, r.error.getErrorCode());

		EchoRequest unknown = new EchoRequest("no-such-target");
		unknown.start();
		assertTrue(unknown.done.await(10, TimeUnit.SECONDS));
		// A target with no registered handler comes back as StubServer.NO_HANDLER.
		assertEquals(StubServer.NO_HANDLER, unknown.error.getErrorCode());
	}

	@Test
	public void cancelEndsTheRequest() throws Exception {
		EchoRequest r = new EchoRequest("echo");
		r.start();
		// Cancelling straight after start races the reply, so either callback may be the one that
		// ends the request.
		r.cancel();
		assertTrue(r.done.await(10, TimeUnit.SECONDS));
		// either the cancel or the reply ended it, never both
		assertTrue(r.cancelled != (r.reply != null));
	}
}
