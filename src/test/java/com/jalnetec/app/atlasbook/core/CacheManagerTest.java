/*
 * Tests CacheManager directly, without an Android runner. Replies are built by hand from pages of
 * POIs and fed to handleReply with a command number and a recording callback. The cache is then
 * read back under the key that the callback received. In a reply, operation 1 starts a new entry
 * and operation 0 adds a page to the latest entry of the same search type, and getKeyFromType
 * gives that latest key or -999.
 */
package com.jalnetec.app.atlasbook.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.FuelSearchReply;
import com.jalnetec.app.atlasbook.core.sdk.LocalSearchReply;
import com.jalnetec.nb.data.Fuel;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.Price;
import com.jalnetec.nb.search.internal.POISearchResultImpl;

import java.util.Hashtable;

import org.junit.Test;

/**
 * Search replies become cache entries under keys: a new search makes a new entry, another page is
 * appended to the last entry of its type, a reply without rows is reported as key -999, and the
 * screens page through an entry ten rows at a time.
 */
public class CacheManagerTest {

	/** Records the last status and result given to it. */
	static class Callback implements UiEngine.UiCallBack {
		int command;
		/**
		 * Starts at -1 so that a callback never called can be told apart from any reported status.
		 */
		int status = -1;
		Object[] result;

		public void onStatusChanged(int command, int status, Object[] result) {
			this.command = command;
			this.status = status;
			this.result = result;
		}

		int key() {
			// result[1] carries the key; result[0] is the Integer 0 in these replies.
			return ((ISdkReply.KeyReply) result[1]).getKey();
		}
	}

	private static POISearchResultImpl pois(int count, String prefix) {
		POISearchResultImpl result = new POISearchResultImpl();
		for (int i = 0; i < count; i++) {
			// Names run prefix plus index, for example "p0" to "p22", so tests can check order and
			// where appended rows land.
			result.addPOI(new POI(new Place(prefix + i, new Location()), i));
		}
		return result;
	}

	private static LocalSearchReply reply(POISearchResultImpl result, short operation, boolean more) {
		LocalSearchReply reply = new LocalSearchReply(result);
		// Every reply built here has search type 0, so they all share one latest key.
		reply.setSearchType((byte) 0);
		reply.setOperation(operation);
		reply.setHasMore(more);
		return reply;
	}

	@Test
	public void newSearchIsCachedUnderItsKey() {
		CacheManager cm = new CacheManager();
		Callback cb = new Callback();
		// With 23 rows, status 6 arrives with 0 in result[0], and the key becomes type 0's latest
		// key; type 1 has no entry, so it gives -999.
		cm.handleReply(8004, cb, reply(pois(23, "p"), (short) 1, false));

		assertEquals(8004, cb.command);
		assertEquals(6, cb.status);
		assertEquals(0, ((Integer) cb.result[0]).intValue());
		int key = cb.key();
		assertEquals(key, cm.getKeyFromType((byte) 0));
		CacheManager.ResultCacheInfo info = cm.readCache(key);
		assertEquals(23, info.getResultData().size());
		assertEquals("p0", ((POI) info.getResultData().get(0)).getPlace().getName());
		assertEquals("p22", ((POI) info.getResultData().get(22)).getPlace().getName());
		assertEquals(-999, cm.getKeyFromType((byte) 1));
	}

	@Test
	public void replyWithoutResultsGivesKeyMinus999() {
		CacheManager cm = new CacheManager();
		Callback cb = new Callback();
		// An empty reply still reports status 6, but with key -999, and nothing is stored under
		// -999.
		cm.handleReply(8004, cb, reply(pois(0, "p"), (short) 1, false));

		assertEquals(6, cb.status);
		assertEquals(-999, cb.key());
		assertEquals(-999, cm.getKeyFromType((byte) 0));
		assertNull(cm.readCache(-999));
	}

	@Test
	public void nextPageIsAppendedAndNewSearchGetsNewKey() {
		CacheManager cm = new CacheManager();
		Callback cb = new Callback();
		cm.handleReply(8004, cb, reply(pois(10, "a"), (short) 1, true));
		int first = cb.key();
		// 8012 with operation 0 appends 5 rows to the 10 rows already held, giving 15, with "b0"
		// at index 10. hasMore then follows the latest page, which is false.
		cm.handleReply(8012, cb, reply(pois(5, "b"), (short) 0, false));

		assertEquals(first, cb.key());
		CacheManager.ResultCacheInfo info = cm.readCache(first);
		assertEquals(15, info.getResultData().size());
		assertEquals("b0", ((POI) info.getResultData().get(10)).getPlace().getName());
		assertFalse(info.hasMore());

		// A new search (operation 1) gets a fresh key that replaces type 0's latest key, while the
		// old entry keeps its 15 rows.
		cm.handleReply(8004, cb, reply(pois(3, "c"), (short) 1, false));
		assertTrue(cb.key() != first);
		assertEquals(cb.key(), cm.getKeyFromType((byte) 0));
		assertEquals(15, cm.readCache(first).getResultData().size());
	}

	@Test
	public void pagesRunTenRowsAtATime() {
		CacheManager cm = new CacheManager();
		Callback cb = new Callback();
		cm.handleReply(8004, cb, reply(pois(23, "p"), (short) 1, true));
		CacheManager.ResultCacheInfo info = cm.readCache(cb.key());

		// The 23 rows split into pages of rows 1-10, 11-20 and 21-23, which has 3 rows. The first
		// two values are the first and last row numbers, and the third is the row count.
		// needRequestMore is false on the first page even though the server has more.
		assertArrayEquals(new int[] { 1, 10, 10, 1, 10 }, info.calculateRange());
		assertFalse(info.needRequestMore());
		assertArrayEquals(new int[] { 11, 20, 10, 11, 20 }, info.calculateNextRange());
		assertEquals(10, info.getCurrentHighLight());
		assertArrayEquals(new int[] { 21, 23, 3, 21, 23 }, info.calculateNextRange());
		// the last cached page, with more on the server
		assertTrue(info.needRequestMore());
		// Next on the last page stays at 21-23. Prev walks back and stops at 1-10.
		assertArrayEquals(new int[] { 21, 23, 3, 21, 23 }, info.calculateNextRange());
		assertArrayEquals(new int[] { 11, 20, 10, 11, 20 }, info.calculatePrevRange());
		assertArrayEquals(new int[] { 1, 10, 10, 1, 10 }, info.calculatePrevRange());
		assertArrayEquals(new int[] { 1, 10, 10, 1, 10 }, info.calculatePrevRange());

		// the page on screen follows the selected row
		cm.storeCurrentHighlight(cb.key(), 12);
		// Storing 12 as the highlight puts the page at 11-20, which is consistent with a
		// zero-based row index, as is the highlight of 10 read after moving to 11-20.
		assertArrayEquals(new int[] { 11, 20, 10, 11, 20 }, info.calculateRange());
	}

	@Test
	public void savedDataAndClearingKeepTheMainViewTypes() {
		CacheManager cm = new CacheManager();
		Hashtable<Integer, Object> data = new Hashtable<Integer, Object>();
		data.put(0, "x");
		int fuel = cm.saveCache((byte) 21, data, (short) 1);
		// A copy of the table is passed so the two entries do not share rows. Operation 0 then
		// appends "y" at index 1 of the type 10 entry and returns the same key.
		int places = cm.saveCache((byte) 10, new Hashtable<Integer, Object>(data), (short) 1);
		Hashtable<Integer, Object> more = new Hashtable<Integer, Object>();
		more.put(0, "y");
		assertEquals(places, cm.saveCache((byte) 10, more, (short) 0));
		assertEquals(2, cm.readCache(places).getResultData().size());
		assertEquals("y", cm.readCache(places).getResultData().get(1));

		// Clearing drops type 10 and its latest key but keeps type 21, which is cleared afterwards
		// by type.
		cm.clearNonMainViewCache();
		assertNull(cm.readCache(places));
		assertEquals(-999, cm.getKeyFromType((byte) 10));
		assertNotNull(cm.readCache(fuel));

		cm.clearCache((byte) 21);
		assertNull(cm.readCache(fuel));
	}

	@Test
	public void fuelPricesOfEachPageAreKept() {
		CacheManager cm = new CacheManager();
		Callback cb = new Callback();
		POISearchResultImpl result = pois(10, "g");
		result.setLow(fuel(3.19));
		result.setAverageFuel(fuel(3.49));
		FuelSearchReply reply = new FuelSearchReply(result);
		reply.setSearchType((byte) 1);
		reply.setHasMore(true);
		cm.handleReply(8002, cb, reply);

		CacheManager.ResultCacheInfo info = cm.readCache(cb.key());
		// Extras are keyed by name plus the page's first row index, so the single page starting at
		// 0 stores LOW0, AVG0 and CURRENCY0, and there is nothing under LOW10.
		assertEquals(3.19, ((Double) info.getExtra("FULE_SEARCH_LOW0")).doubleValue(), 1e-9);
		assertEquals(3.49, ((Double) info.getExtra("FULE_SEARCH_AVG0")).doubleValue(), 1e-9);
		assertNotNull(info.getExtra("FULE_SEARCH_CURRENCY0"));
		assertNull(info.getExtra("FULE_SEARCH_LOW10"));
		assertSame(result, info.getSearchResult());
	}

	private static Fuel fuel(double value) {
		Fuel f = new Fuel();
		Price p = new Price();
		p.setValue(value);
		p.setCurrency("USD");
		f.setFuelPrice(p);
		return f;
	}
}
