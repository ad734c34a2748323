/*
 * Fetches server messages from the stub with ServerMessageHandler and checks their counts, types,
 * timestamp and confirmation. A status helper asks ServerMessageStatusHandler whether anything is
 * pending for a timestamp and a list of message ids. Each helper subclasses Listener anonymously,
 * overrides one callback to copy the result into a one-element array, waits on the Outcome latch
 * and then returns that copy. The MessageStub registered in setUp also records confirmations by
 * phone number and message id, which the confirm test reads back.
 */
package com.jalnetec.ab.servermessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnetec.ab.StubNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.MessageStub;

/**
 * Server messages come back from the stub server as ServerMessage objects; confirming one sends
 * the user's answer to the server and waits for it to be taken.
 */
public class ServerMessageTest {

	private StubNetwork net;

	private MessageStub stub;

	@Before
	public void setUp() throws Exception {
		net = new StubNetwork("5550001");
		// register returns the stub instance, so the test can later ask it what answer was
		// recorded.
		stub = MessageStub.register(net.server);
	}

	@After
	public void tearDown() throws Exception {
		net.close();
	}

	/**
	 * Returns only messages newer than ts: fetch(0) returns two messages, and fetch(1000) returns
	 * just the type-6 one.
	 */
	private ServerMessageInformation fetch(long ts) throws Exception {

		final ServerMessageInformation[] got = new ServerMessageInformation[1];
		StubNetwork.Outcome outcome = new Listener() {
			public void onMessage(ServerMessageInformation information, ServerMessageHandler h) {
				got[0] = information;
			}
		};
		// The Outcome reference is cast back to ServerMessageListener to pass it as the handler's
		// listener.
		ServerMessageHandler.getHandler((ServerMessageListener) outcome, net.context).startRequest(
			new ServerMessageParameters(ts, "en-US"));
		assertTrue(outcome.await());
		return got[0];
	}

	@Test
	public void messagesNewerThanTheTimestampArrive() throws Exception {

		ServerMessageInformation all = fetch(0);
		assertEquals(2, all.size());
		assertTrue(all.hasMessageOfType(1));
		assertEquals(1, all.filter(6).size());
		// The reply timestamp is 1001, one above the 1000 used below, so the type-6 message still
		// counts as newer there.
		assertEquals(1001, all.getTimestamp());
		ServerMessage eula = all.filter(1).getMessage(0);
		assertTrue(eula.isConfirmationRequired());
		assertTrue(eula.getFormattedTextBlock().getFormattedText(0).getText().length() > 0);

		// only the probes message is newer than 1000
		ServerMessageInformation newer = fetch(1000);
		assertEquals(1, newer.size());
		assertEquals(6, newer.getMessage(0).getType());
	}

	@Test
	public void confirmSendsTheAnswerToTheServer() throws Exception {

		ServerMessage eula = fetch(0).filter(1).getMessage(0);
		// The stub records "accept" against this client's phone number and the message id.
		assertTrue(eula.confirm("accept"));
		assertEquals("accept", stub.getConfirmation("5550001", eula.getID()));

		// an answer the server does not know is refused
		assertFalse(eula.confirm("maybe"));
		assertEquals("accept", stub.getConfirmation("5550001", eula.getID()));
	}

	@Test
	public void statusIsPendingOnlyForMessagesNotHeld() throws Exception {

		// Pending at timestamp 0 with no ids held; not pending when both listed ids are held; not
		// pending at 1001, the timestamp the fetch reply carries.
		assertTrue(status(0, null));
		assertFalse(status(0, new String[] { "eula-1", "probes-1" }));
		assertFalse(status(1001, null));
	}

	private boolean status(long ts, String[] ids) throws Exception {

		final boolean[] pending = new boolean[1];
		StubNetwork.Outcome outcome = new Listener() {
			public void onStatusUpdate(ServerMessageStatusInformation information,
				ServerMessageStatusHandler h) {
				pending[0] = information.isMessageIsPending();
			}
		};
		ServerMessageStatusHandler.getHandler((ServerMessageListener) outcome, net.context)
			.startRequest(new ServerMessageStatusParameters(ts, "en-US", ids));
		assertTrue(outcome.await());
		return pending[0];
	}

	/**
	 * Empty callbacks that each helper's anonymous subclass overrides as needed.
	 */
	private static class Listener extends StubNetwork.Outcome implements ServerMessageListener {

		public void onMessage(ServerMessageInformation information, ServerMessageHandler h) {
		}

		public void onStatusUpdate(ServerMessageStatusInformation information,
			ServerMessageStatusHandler h) {
		}
	}
}
