/*
 * Puts two favourites straight into the favourite manager, Apple and then Zoo, with modification
 * times one second apart. It then opens the list with FavoritesTest's helpers, sorts it by name
 * and deletes the first row shown, by position. Apple, at position 0 after the sort, must be the
 * row removed, not Zoo, which is first by time.
 */
package com.jalnetec.app.atlasbook.search;

import static com.jalnetec.app.atlasbook.search.FavoritesTest.contextItem;
import static com.jalnetec.app.atlasbook.search.FavoritesTest.openList;
import static com.jalnetec.app.atlasbook.search.FavoritesTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlace;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlaceMgr;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

import launcher.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import stubserver.AuthStub;

/**
 * The favourites list sorted by name, in a JVM of its own: a row deleted from it is the row shown.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesSortedByNameTest {

	@After
	public void unpaid() {
		AuthStub.setPaid(false);
	}

	@Test
	public void deleteAfterSortByNameDeletesTheRowShown() throws Exception {
		Activity main = App.startPaid();
		FavoritePlaceMgr favs = UiEngine.getInstance(main).getDBEngine().getFavoritePlaceManager();
		long t = System.currentTimeMillis();
		for (String name : new String[] { "Apple", "Zoo" }) {
			Location l = new Location();
			l.setLatLon(App.lat, App.lon);
			FavoritePlace f = new FavoritePlace(new Place(name, l));
			// t += 1000 gives Apple t+1000 and Zoo t+2000, so Zoo is newer and comes first before
			// the sort.
			f.setClientModTime(t += 1000);
			favs.insert(f);
		}
		Activity list = openList(main); // newest first: Zoo, Apple
		list.onOptionsItemSelected(new RoboMenuItem(1)); // sort by name: Apple, Zoo
		// rows alternates names and addresses, so index 0 is the first row's name.
		assertEquals("Apple", rows(list).get(0));
		// Item 1 is delete, and row 0 is a position in the sorted list, not in the insertion
		// order.
		contextItem(list, 1, 0); // delete the first row shown
		App.settle(500);
		assertFalse(rows(list).contains("Apple"));
		assertTrue(rows(list).contains("Zoo"));
	}
}
