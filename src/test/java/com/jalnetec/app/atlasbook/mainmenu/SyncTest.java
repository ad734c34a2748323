package com.jalnetec.app.atlasbook.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlace;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlaceMgr;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

import java.util.ArrayList;

import launcher.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AuthStub;

/**
 * Sync of favourites with the stub: a favourite saved here is sent from the home menu's Sync and
 * gets the server's id; a phone of the same account that lacks it gets it back through the sync
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	@After
	public void unpaid() {
		AuthStub.setPaid(false);
	}

	@Test
	public void favouriteSentAndGotBack() throws Exception {
		Activity main = App.startPaid();
		assertTrue(main instanceof MainViewActivity);
		FavoritePlaceMgr favs = UiEngine.getInstance(main).getDBEngine().getFavoritePlaceManager();
		Location where = new Location();
		where.setLatitude(App.lat);
		where.setLongitude(App.lon);
		long id = favs.insert(new FavoritePlace(new Place("Lake Cafe", where)));

		assertEquals("0 favorites synced.\n0 recents synced.", syncNow(main));
		String serverId = favs.fetch(id).getSyncItemId();
		assertNotNull(serverId);

		// a phone of the same account that never had it: no local copy, nothing seen of the list
		favs.delete(id);
		PreferenceEngine pref = PreferenceEngine.getInstance(main);
		pref.clearChangedSyncItems(PreferenceEngine.DELETED_SYNC_ITEM_FAVOURITE);
		pref.saveSyncFavoritePreference(0, 0);
		Intent sync = new Intent(main, SyncActivity.class);
		sync.putExtra("immediate_sync", true);
		main.startActivity(sync);
		assertEquals("1 favorites synced.\n0 recents synced.", summary());
		ArrayList<FavoritePlace> all = favs.fetchAllWithCriteria(null, null, null, null, null);
		assertEquals(1, all.size());
		assertEquals("Lake Cafe", all.get(0).getName());
		assertEquals(serverId, all.get(0).getSyncItemId());

		// a failed automatic sync opens the screen on its error (0x68, as SyncHelper sends it),
		// which stays until OK
		Intent failed = new Intent(main, SyncActivity.class);
		failed.putExtra("automatic_sync", true);
		failed.putExtra("handle_sync", 0x68);
		main.startActivity(failed);
		App.settle(300);
		Activity screen = App.current();
		assertTrue(App.dialog() instanceof ErrorDialog);
		assertFalse(screen.isFinishing());
		((AlertDialog) App.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.settle(300);
		assertTrue(screen.isFinishing());
	}

	/** Picks Sync in the home menu and answers the summary; returns its text. */
	private static String syncNow(Activity main) {
		assertTrue(App.menu("grid_sync"));
		return summary();
	}

	/** Waits for the sync summary and answers it; returns its text. */
	private static String summary() {
		AlertDialog summary = null;
		for (int i = 0; i < 20 && summary == null; i++) {
			App.settle(500);
			if (App.dialog() instanceof AlertDialog && !(App.dialog() instanceof ProgressDialog)) {
				summary = (AlertDialog) App.dialog();
			}
		}
		assertNotNull("no sync summary", summary);
		String text = ((TextView) summary.findViewById(android.R.id.message)).getText().toString();
		summary.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.settle(300);
		return text;
	}
}
