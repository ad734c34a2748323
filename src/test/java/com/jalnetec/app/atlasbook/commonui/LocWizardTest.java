/*
 * Drives a single flow from a paid start through the location wizard on the favourite screen. A
 * favourite is written to the database first so that the wizard's favourites source has a row to
 * pick. After each source is chosen, the test checks the activity that App.settle gives back and
 * then the text on the location button. The helpers are layered: wizardRow opens the wizard and
 * clicks a source, pick adds the chooser list and returns the texts of the picked row, clickRow
 * clicks through the adapter, and button digs the label out of its container.
 */
package com.jalnetec.app.atlasbook.commonui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlace;
import com.jalnetec.app.atlasbook.search.FavoriteDetailActivity;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

import java.util.List;

import launcher.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AuthStub;

/**
 * The location wizard, opened from the favourite screen's location button, from the start with the
 * billing stand-in set paid: each source (current location, an address with several matches, a
 * recent, a favourite, a contact's address (the phone's contacts in App), an airport) comes back
 * to that button.
 */
@RunWith(RobolectricTestRunner.class)
public class LocWizardTest {

	@After
	public void unpaid() {
		// The paid flag is set through a static call, so it is put back to unpaid for any test
		// that runs after this one in the same JVM.
		AuthStub.setPaid(false);
	}

	@Test
	public void eachSourceComesBack() throws Exception {
		Activity main = App.startPaid();
		Location l = new Location();
		l.setLatLon(33.6005, -117.7);
		l.setStreet("1 Library Way");
		l.setCity("Lakeview");
		l.setState("CA");
		l.setCountry("USA");
		FavoritePlace saved = new FavoritePlace(new Place("Library", l));
		saved.setClientModTime(System.currentTimeMillis());
		// The favourite is inserted through the database manager before the screen opens, so the
		// favourites source (row 2) lists "Library" as its first row.
		UiEngine.getInstance(main).getDBEngine().getFavoritePlaceManager().insert(saved);

		main.startActivity(new Intent(main, FavoriteDetailActivity.class));
		Activity fav = App.settle(1000);

		// Row 0, current location, returns straight to the favourite screen without a chooser
		// list.
		Activity wizard = wizardRow(fav, 0);
		assertEquals(fav, App.settle(1000));
		assertEquals("Current location", button(fav).getText().toString());

		// Row -1 opens the wizard without clicking a source, so that an address can be typed into
		// its text field instead.
		wizard = wizardRow(fav, -1);
		((EditText) wizard.findViewById(R.id.loc_wizard_text)).setText("Oak Ave");
		wizard.findViewById(R.id.loc_wizard_ok_btn).performClick();
		Activity results = App.settle(3000);
		assertEquals("AddressResultList", results.getClass().getSimpleName());
		// Row 1 is the second match; the button then starts with "90 Oak Ave".
		clickRow((ListView) results.findViewById(R.id.res_wh_list), 1);
		assertEquals(fav, App.settle(1000));
		assertTrue(button(fav).getText().toString().startsWith("90 Oak Ave"));

		// Source 1 lists the address just chosen at row 0, and picking it sets the full address,
		// including its double space before the state.
		assertTrue(pick(fav, 1, 0).get(0).startsWith("90 Oak Ave"));
		assertEquals("90 Oak Ave, Lakeview,  CA 92001", button(fav).getText().toString());

		assertEquals("Library", pick(fav, 2, 0).get(0));
		assertTrue(button(fav).getText().toString().startsWith("Library, 1 Library Way"));

		assertEquals("Ann Lee - Home", pick(fav, 3, 0).get(0));
		// The contact's address is compared trimmed, because the button text may carry surrounding
		// whitespace.
		assertEquals("200 Lake Dr, Lakeview,  CA 92002", button(fav).getText().toString().trim());

		assertEquals("LVA - Lakeview Regional Airport , Lakeview", pick(fav, 4, 0).get(0));
		// For the airport, the button shows only the city and the state.
		assertEquals("Lakeview,  CA", button(fav).getText().toString());
	}

	/** Opens the wizard from the button and clicks a source row (or none, for -1). */
	private static Activity wizardRow(Activity fav, int row) {
		button(fav).performClick();
		Activity wizard = App.settle(1000);
		assertTrue(wizard instanceof LocWizardActivity);
		if (row >= 0) {
			// The source list is found by type with find, which searches the whole view tree,
			// rather than by an id.
			clickRow(find((ViewGroup) wizard.getWindow().getDecorView()), row);
		}
		return wizard;
	}

	/** Picks row {@code row} of the list that wizard source {@code source} opens; gives its texts. */
	private static List<String> pick(Activity fav, int source, int row) {
		wizardRow(fav, source);
		Activity chooser = App.settle(3000);
		assertTrue(chooser instanceof LocWizardChooseListActivity);
		ListView l = (ListView) chooser.findViewById(R.id.loc_wizard_list);
		// The row's texts are read from a freshly made adapter view before the click, which leaves
		// the wizard.
		List<String> texts = App.texts(l.getAdapter().getView(row, null, l));
		clickRow(l, row);
		assertEquals(fav, App.settle(3000));
		return texts;
	}

	private static TextView button(Activity fav) {
		// The label is the first child of the container's first child.
		return (TextView) ((ViewGroup) ((ViewGroup) fav.findViewById(R.id.locWizardDropDownBtn_container)).getChildAt(0)).getChildAt(0);
	}

	private static LocWizardListView find(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			// The search is depth-first and returns the first match in child order; only
			// ViewGroups are searched further, and it returns null when nothing matches.
			LocWizardListView found = v instanceof LocWizardListView ? (LocWizardListView) v
					: v instanceof ViewGroup ? find((ViewGroup) v) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void clickRow(ListView l, int row) {
		// It passes a view made by the adapter, the position and the adapter's item id, so the
		// item click listener gets what a tap gives, even when the list has not laid out that row.
		l.performItemClick(l.getAdapter().getView(row, null, l), row, l.getAdapter().getItemId(row));
	}
}
