/*
 * Sends a place message through ShareHandler to two recipients: the client's own number and an
 * invalid one. It then reads the "placeinbox" sync through SyncStatusHandler and SyncHandler
 * against the stub. Results leave the callbacks through arrays captured by anonymous ShareOutcome
 * or SyncOutcome subclasses, each waiting on its own Outcome latch. The sync helper takes a
 * generation and last id from an earlier reply, plus an optional item id to delete, so the test
 * walks the inbox from empty to one message and back to empty while the generation rises.
 */
package com.jalnetec.ab.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnetec.ab.StubNetwork;
import com.jalnetec.ab.sync.SyncData;
import com.jalnetec.ab.sync.SyncHandler;
import com.jalnetec.ab.sync.SyncInformation;
import com.jalnetec.ab.sync.SyncItem;
import com.jalnetec.ab.sync.SyncListener;
import com.jalnetec.ab.sync.SyncParameters;
import com.jalnetec.ab.sync.SyncStatusHandler;
import com.jalnetec.ab.sync.SyncStatusInformation;
import com.jalnetec.ab.sync.SyncStatusParameters;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.ShareStub;

/**
 * A place message shared through the stub server lands in the recipient's inbox, which the
 * recipient reads with a sync; an invalid recipient is reported per recipient.
 */
public class ShareHandlerTest {

	/** The client's own number: the test sends to itself, so it can read the inbox. */
	private static final String MDN = "5550003";

	/**
	 * A new network and stub server for every test.
	 */
	private StubNetwork net;

	@Before
	public void setUp() throws Exception {
		net = new StubNetwork(MDN);
		ShareStub.register(net.server);
	}

	@After
	public void tearDown() throws Exception {
		net.close();
	}

	@Test
	public void sharedPlaceMessageIsDeliveredToTheInbox() throws Exception {

		Location loc = new Location();
		loc.setLatitude(42.36);
		loc.setLongitude(-71.06);
		loc.setCity("Boston");
		PlaceMessage message = new PlaceMessage("Meet here");
		// The text, sender, place name and city are all checked again after the round trip through
		// the inbox.
		message.setPlace(new Place("Cafe", loc));

		// The outer slot holds the per-recipient result array handed to onMessageSend.
		final ShareInformation[][] sent = new ShareInformation[1][];
		StubNetwork.Outcome outcome = new ShareOutcome() {
			public void onMessageSend(ShareInformation[] information, ShareHandler handler) {
				sent[0] = information;
			}
		};
		// Recipients go in the order own number, then "not-a-number", and the per-recipient
		// results come back in that same order.
		ShareHandler.getHandler((ShareListener) outcome, net.context).startRequest(
			new ShareParameters(new ShareMessageSender("5559999", "Pat"),
				new ShareMessageRecipient[] { new ShareMessageRecipient(MDN),
					new ShareMessageRecipient("not-a-number") }, message));
		assertTrue(outcome.await());
		assertEquals(2, sent[0].length);
		assertTrue(sent[0][0].isSuccessfull());
		assertEquals(MDN, sent[0][0].getRecipient().getRecipient());
		assertFalse(sent[0][1].isSuccessfull());
		// The invalid recipient fails with error code "I", yet the request as a whole still
		// completes.
		assertEquals("I", sent[0][1].getErrorCode());

		// the inbox moved on by one generation
		assertEquals(1, status());

		// Generation 0 and last id 0 read the inbox from the start and get the one delivered
		// message.
		SyncInformation inbox = sync(0, 0, null);
		assertEquals(1, inbox.getSyncCount());
		assertEquals(1, inbox.getServerPlacesCount());
		SyncItem item = inbox.getSyncItem(0);
		PlaceMessage received = item.getPlaceMessageInfo();
		assertEquals("Meet here", received.getText());
		assertEquals("5559999", received.getSender().getPhoneNumber());
		assertEquals("Cafe", received.getPlace().getName());
		assertEquals("Boston", received.getPlace().getLocation().getCity());

		// nothing new after the last id; a deletion empties the inbox
		assertEquals(0, sync(inbox.getGeneration(), inbox.getId(), null).getSyncCount());
		// Sending the item's id as a deletion empties the server's inbox and moves the generation
		// past the one read before.
		SyncInformation after = sync(inbox.getGeneration(), inbox.getId(), item.getId());
		assertEquals(0, after.getServerPlacesCount());
		assertTrue(after.getGeneration() > inbox.getGeneration());
		// A SyncItem built from an id alone carries no place message.
		assertNull(new SyncItem(item.getId()).getPlaceMessageInfo());
	}

	/**
	 * Returns the generation that the status reply reports for "placeinbox"; the callback also
	 * checks the reply's sync name.
	 */
	private long status() throws Exception {

		final long[] generation = new long[1];
		StubNetwork.Outcome outcome = new SyncOutcome() {
			public void onStatusUpdate(SyncStatusInformation[] information, SyncStatusHandler h) {
				assertEquals("placeinbox", information[0].getSyncName());
				generation[0] = information[0].getSyncGeneration();
			}
		};
		SyncStatusHandler.getHandler((SyncListener) outcome, net.context).startRequest(
			new SyncStatusParameters(new String[] { "placeinbox" }));
		assertTrue(outcome.await());
		return generation[0];
	}

	/**
	 * Builds one SyncData for "placeinbox"; a non-null deleted adds one item with that id to be
	 * removed.
	 */
	private SyncInformation sync(long generation, long lastId, String deleted) throws Exception {

		final SyncInformation[] got = new SyncInformation[1];
		StubNetwork.Outcome outcome = new SyncOutcome() {
			public void onSync(SyncInformation[] information, SyncHandler h) {
				// Only the first entry is kept, since exactly one SyncData is sent.
				got[0] = information[0];
			}
		};
		SyncData data = new SyncData("placeinbox", generation, lastId);
		if (deleted != null) {
			data.addSyncItem(new SyncItem(deleted));
		}
		SyncHandler.getHandler((SyncListener) outcome, net.context).startRequest(
			new SyncParameters(new SyncData[] { data }));
		assertTrue(outcome.await());
		return got[0];
	}

	private static class ShareOutcome extends StubNetwork.Outcome implements ShareListener {
		public void onMessageSend(ShareInformation[] information, ShareHandler handler) {
		}
	}

	/**
	 * Empty callbacks for both sync listener methods; each helper overrides only the one it needs.
	 */
	private static class SyncOutcome extends StubNetwork.Outcome implements SyncListener {
		public void onSync(SyncInformation[] information, SyncHandler handler) {
		}

		public void onStatusUpdate(SyncStatusInformation[] information, SyncStatusHandler h) {
		}
	}
}
