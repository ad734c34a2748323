/*
 * Exercises the persistence managers directly on the Robolectric application context: recent
 * places, search history per category, place messages in inbox and sent box, saved searches and
 * the airport database. One helper builds every place with the same city, category and phone
 * number, so the round trips can check these nested fields. The message test ties a manager to
 * PreferenceEngine. The saved MDN comes back as the recipient of received messages, and deleting
 * inbox rows appends their server ids to a preference list. SyncItem and ShareInformation are
 * filled through reflection, reaching a field and a constructor that the test opens with
 * setAccessible.
 */
package com.jalnetec.app.atlasbook.core.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalnetec.ab.share.ContentMessage;
import com.jalnetec.ab.share.PlaceMessage;
import com.jalnetec.ab.share.ShareInformation;
import com.jalnetec.ab.share.ShareMessageSender;
import com.jalnetec.ab.sync.SyncItem;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.nb.data.Category;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.nb.data.Place;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tables of the application database keep what is inserted, touch a repeated entry instead
 * of adding it twice, drop the oldest row past their limit, and record deleted server items for
 * the next sync.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

	/**
	 * Each call returns the same application, so every manager made in one test works on the same
	 * database files.
	 */
	private Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Only the name and coordinates vary between places built here; city, category AE and phone
	 * are fixed.
	 */
	private static Place place(String name, double lat, double lon) {
		Location l = new Location();
		l.setLatLon(lat, lon);
		l.setCity("Boston");
		Place p = new Place(name, l);
		p.addCategory(new Category("AE", "Restaurants"));
		p.addPhoneNumber(new PhoneNumber(0, "1", "617", "5550100"));
		return p;
	}

	@Test
	public void recentsAreKeptNewestFirstUpToTheLimit() throws Exception {
		RecentSearchMgr mgr = new RecentSearchMgr(context());
		long first = mgr.insert(place("Cafe", 42.1, -71.1));
		// The short sleeps keep the inserts in separate milliseconds, so their clientModTime
		// values differ and the order is fixed.
		Thread.sleep(2);
		mgr.insert(place("Museum", 42.2, -71.2));
		Thread.sleep(2);
		// the same place again is touched, not added
		assertEquals(first, mgr.insert(place("Cafe", 42.1, -71.1)));

		// With false the list comes newest first: Cafe was inserted first but touched last, so it
		// sits at index 0.
		ArrayList<Place> recents = mgr.fetchAllByOrder("clientModTime", false);
		assertEquals(2, recents.size());
		Place cafe = recents.get(0);
		assertEquals("Cafe", cafe.getName());
		assertEquals(42.1, cafe.getLocation().getLatitude(), 1e-9);
		assertEquals("Boston", cafe.getLocation().getCity());
		assertEquals("AE", cafe.getCategory(0).getCode());
		assertEquals("5550100", cafe.getPhoneNumber(0).getNumber());

		// Deleting by id removes only that row; fetching the same id afterwards gives null.
		mgr.delete(cafe.getId());
		assertEquals(1, mgr.fetchAllByOrder("clientModTime", false).size());
		assertNull(mgr.fetch(cafe.getId()));

		// Museum is still stored, so MAX_SAVE_ROWS + 6 rows are inserted in all and the six
		// oldest, Museum among them, are dropped; P(MAX_SAVE_ROWS + 4), inserted last, heads the
		// list.
		for (int i = 0; i < RecentSearchMgr.MAX_SAVE_ROWS + 5; i++) {
			mgr.insert(place("P" + i, 40 + i * 0.01, -70));
		}
		ArrayList<Place> all = mgr.fetchAllByOrder("clientModTime", false);
		assertEquals(RecentSearchMgr.MAX_SAVE_ROWS, all.size());
		assertEquals("P" + (RecentSearchMgr.MAX_SAVE_ROWS + 4), all.get(0).getName());

		// The no-argument delete empties the whole table.
		mgr.delete();
		assertEquals(0, mgr.fetchAllByOrder("clientModTime", false).size());
	}

	@Test
	public void searchHistoryPerCategory() throws Exception {
		SearchHistoryMgr mgr = new SearchHistoryMgr(context());
		// The second constructor argument is the category, so 0, 3 and 1 make three separate
		// histories.
		mgr.insert(new SearchHistoryQueryModel(0, 0, "pizza"));
		mgr.insert(new SearchHistoryQueryModel(0, 0, "coffee"));
		mgr.insert(new SearchHistoryQueryModel(0, 3, "1 Main St"));
		// The repeated "pizza" makes no second row but moves it ahead of "coffee", which was
		// inserted after the first "pizza".
		mgr.insert(new SearchHistoryQueryModel(0, 0, "pizza"));
		// Text of blanks only is refused with -1 and stores nothing.
		assertEquals(-1, mgr.insert(new SearchHistoryQueryModel(0, 0, "  ")));

		assertArrayEquals(new String[] { "pizza", "coffee" }, mgr.fetchByCategory(0));
		assertArrayEquals(new String[] { "1 Main St" }, mgr.fetchByCategory(3));
		// A category with no entries gives an empty array, not null.
		assertEquals(0, mgr.fetchByCategory(1).length);

		// Three more than the limit go into category 1: the three oldest are dropped and
		// t(MAX_SAVE_ROWS + 2) comes first.
		for (int i = 0; i < SearchHistoryMgr.MAX_SAVE_ROWS + 3; i++) {
			mgr.insert(new SearchHistoryQueryModel(0, 1, "t" + i));
		}
		String[] texts = mgr.fetchByCategory(1);
		assertEquals(SearchHistoryMgr.MAX_SAVE_ROWS, texts.length);
		assertEquals("t" + (SearchHistoryMgr.MAX_SAVE_ROWS + 2), texts[0]);
	}

	@Test
	public void placeMessagesInboxAndSentBox() throws Exception {
		PreferenceEngine pref = PreferenceEngine.getInstance(context());
		// The saved MDN is taken as this phone's own number; it later shows as the recipient of
		// received messages.
		pref.saveLastMDN("6175550123");
		PlaceMessageMgr mgr = new PlaceMessageMgr(context());

		PlaceMessage received = receivedMessage("Meet here", "6175550777", 1000);
		received.setPlace(place("Cafe", 42.1, -71.1));
		// The row id returned by the insert is what updateSyncItemId takes, together with the
		// server id.
		mgr.updateSyncItemId(mgr.insertReceivePlaceMsg(item("srv-1", received)), "srv-1");
		mgr.insertReceivePlaceMsg(item("srv-2", receivedMessage("Second", "6175550888", 2000)));

		PlaceMessage sent = new PlaceMessage("See you");
		sent.setPlace(place("Museum", 42.2, -71.2));
		mgr.insertSendPlaceMsg(new ShareMessageSender("6175550123", "Me"), shareInformation(
				"6175550999", sent));

		// Both received messages start unread, and the one sent message counts only in the sent
		// box.
		assertEquals(2, mgr.getTotalReceivePlaceMsg());
		assertEquals(2, mgr.getUnReadPlaceMsg());
		assertEquals(1, mgr.getSentMessageCount());

		PlaceMessageDAOItem out = mgr.getSentMessages().get(0);
		assertEquals("See you", out.getMessage().getMessage());
		assertEquals("Museum", out.getMessage().getPlace().getName());
		assertEquals("6175550999", out.getRecipient().getRecipient());
		assertEquals("6175550123", out.getSender().getSenderNumber());

		// newest first
		ArrayList<PlaceMessageDAOItem> inbox = mgr.getInboxMessages();
		// Time 2000 is later than 1000, so "Second" comes before the Cafe message.
		assertEquals("Second", inbox.get(0).getMessage().getMessage());
		PlaceMessageDAOItem cafe = inbox.get(1);
		assertEquals("Cafe", cafe.getMessage().getPlace().getName());
		assertEquals("6175550777", cafe.getSender().getSenderNumber());
		assertEquals(1000, cafe.getSendTime());
		assertEquals("6175550123", cafe.getRecipient().getRecipient());
		// Marking one message read lowers the unread count from 2 to 1.
		mgr.setPlaceMessageRead(cafe);
		assertEquals(1, mgr.getUnReadPlaceMsg());

		// deleting received messages records their server ids for the next inbox sync
		pref.clearDeletePlaceMessageIds();
		mgr.deleteInboxPlaceMsg(cafe);
		assertEquals(1, mgr.getTotalReceivePlaceMsg());
		assertArrayEquals(new String[] { "srv-1" }, pref.getDeletePlaceMessageIds());
		// deleteInbox returns the number of rows it removed (one, after the Cafe delete) and
		// appends srv-2 after srv-1.
		assertEquals(1, mgr.deleteInbox());
		assertArrayEquals(new String[] { "srv-1", "srv-2" }, pref.getDeletePlaceMessageIds());
		assertEquals(1, mgr.deleteSentbox());
		assertEquals(0, mgr.getSentMessageCount());
	}

	/**
	 * Reads the field by its name, so getDeclaredField throws if SyncItem has no field called
	 * "placeMessage".
	 */
	private static SyncItem item(String id, PlaceMessage message) throws Exception {
		SyncItem item = new SyncItem(id);
		Field f = SyncItem.class.getDeclaredField("placeMessage");
		f.setAccessible(true);
		f.set(item, message);
		return item;
	}

	/** A received message as the sync reply carries it. */
	private static PlaceMessage receivedMessage(String text, String from, long time) {
		// The from-name attribute is set, though empty, alongside text, from and time.
		MutableTPSElement e = new MutableTPSElement("place-message");
		tpsstr.set(e, "text", text);
		tpsstr.set(e, "from", from);
		tpsstr.set(e, "from-name", "");
		tpsuint.set(e, "time", time);
		return new PlaceMessage(e);
	}

	/** The outcome of sending a message to one recipient, as the share reply carries it. */
	private static ShareInformation shareInformation(String recipient, PlaceMessage message)
			throws Exception {
		MutableTPSElement e = new MutableTPSElement("recipient-result");
		tpsstr.set(e, "recipient", recipient);
		// The constructor taking a TPSElement and a ContentMessage is opened with setAccessible;
		// the PlaceMessage is passed as its ContentMessage.
		Constructor<ShareInformation> ctor = ShareInformation.class.getDeclaredConstructor(
				TPSElement.class, ContentMessage.class);
		ctor.setAccessible(true);
		return ctor.newInstance(e, message);
	}

	@Test
	public void aRepeatedSearchWithNoCategoryReusesItsRow() throws Exception {
		MySearchMgr mgr = new MySearchMgr(context());
		// With no category, a second insert of the same text returns the first row's id and the
		// table keeps one row.
		long first = mgr.insert(new MySearchItem(null, "pizza"));
		assertEquals(first, mgr.insert(new MySearchItem(null, "pizza")));
		assertEquals(1, mgr.fetchAll().size());
	}

	@Test
	public void deletingTheAirportDatabaseDeletesItsOwnFile() throws Exception {
		// The MySearchMgr is made first, on the same context, so that the ABV4 database file
		// exists before the airport database is deleted; the asserts then show only airport.db
		// went.
		new MySearchMgr(context());
		AirportRecordMgr mgr = new AirportRecordMgr(context());
		mgr.deleteDatabase(context());
		assertFalse(context().getDatabasePath("airport.db").exists());
		assertTrue(context().getDatabasePath("ABV4").exists());
	}
}
