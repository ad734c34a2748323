package com.jalnetec.app.atlasbook.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.LocWizardActivity;
import com.jalnetec.app.atlasbook.commonui.LocWizardChooseListActivity;

import java.util.ArrayList;
import java.util.List;

import launcher.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubserver.AuthStub;

/**
 * Favourites, from the start with the billing stand-in set paid: one saved at the current fix
 * (reverse geocoded by the stub), one at an address typed into the location wizard, one edited, both
 * found in the list when it is opened again, one deleted, one saved without a name.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@After
	public void unpaid() {
		AuthStub.setPaid(false);
	}

	@Test
	public void saveEditListAndDelete() throws Exception {
		Activity main = App.startPaid();

		Activity fav = open(main, new Intent(main, FavoriteDetailActivity.class));
		type(fav, R.id.name_edit, "Home");
		fav.findViewById(R.id.save).performClick();
		App.settle(3000);
		assertEquals("Saved to favorites", ShadowToast.getTextOfLatestToast());

		fav = open(main, new Intent(main, FavoriteDetailActivity.class));
		dropDown(fav).performClick();
		Activity wizard = App.settle(1000);
		assertTrue(wizard instanceof LocWizardActivity);
		type(wizard, R.id.loc_wizard_text, "120 Main St");
		wizard.findViewById(R.id.loc_wizard_ok_btn).performClick();
		assertEquals(fav, App.settle(3000));
		assertTrue(dropDown(fav).getText().toString().startsWith("120 Main St"));
		type(fav, R.id.name_edit, "Diner");
		fav.findViewById(R.id.save).performClick();
		App.settle(2000);

		// most recently changed first
		Activity list = openList(main);
		assertEquals("[Diner, 120 Main St, Home, 1 Library Way]", rows(list).subList(0, 4).toString());

		contextItem(list, 0, 1);
		Activity edit = App.settle(1000);
		assertEquals("Edit favorite", ((TextView) edit.findViewById(R.id.title)).getText().toString());
		assertEquals("Home", ((EditText) edit.findViewById(R.id.name_edit)).getText().toString());
		type(edit, R.id.name_edit, "Home 2");
		edit.findViewById(R.id.save).performClick();
		assertEquals(list, App.settle(2000));

		list.finish();
		App.settle(500);
		list = openList(main);
		assertEquals("[Home 2, 1 Library Way, Diner, 120 Main St]", rows(list).subList(0, 4).toString());

		contextItem(list, 1, 1);
		App.settle(500);
		assertEquals("[Home 2, 1 Library Way]", rows(list).subList(0, 2).toString());
		assertFalse(rows(list).contains("Diner"));
		list.finish();

		// the name is optional: saved without one, with the code's message
		ShadowToast.reset();
		fav = open(main, new Intent(main, FavoriteDetailActivity.class));
		fav.findViewById(R.id.save).performClick();
		App.settle(3000);
		assertTrue(fav.isFinishing());
		assertEquals("Saved to favorites", ShadowToast.getTextOfLatestToast());
	}

	/** The favourites list as the address search opens it. */
	static Activity openList(Activity from) {
		Intent i = new Intent(from, LocWizardChooseListActivity.class);
		i.putExtra("SEARCH_ADDRESS_PLACE_MODE", true);
		i.putExtra("LOC_WIZARD_SELECTED_POSITION", 2);
		return open(from, i);
	}

	static Activity open(Activity from, Intent i) {
		from.startActivity(i);
		Activity a = App.settle(1000);
		assertEquals(i.getComponent().getClassName(), a.getClass().getName());
		return a;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The location button of the favourite screen. */
	static TextView dropDown(Activity fav) {
		ViewGroup button = (ViewGroup) ((ViewGroup) fav.findViewById(R.id.locWizardDropDownBtn_container)).getChildAt(0);
		return (TextView) button.getChildAt(0);
	}

	/** Each row of the list: name, then the address up to its first comma. */
	static List<String> rows(Activity list) {
		ListView l = (ListView) list.findViewById(R.id.loc_wizard_list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View row = l.getAdapter().getView(i, null, l);
			out.add(((TextView) row.findViewById(R.id.search_res_item_text)).getText().toString());
			out.add(((TextView) row.findViewById(R.id.search_res_item_add_text)).getText().toString().split(",")[0]);
		}
		return out;
	}

	/** Picks an item of the list's context menu (0 edit, 1 delete) for a row. */
	static void contextItem(Activity list, int itemId, final int row) {
		list.onContextItemSelected(new RoboMenuItem(itemId) {
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, row, row);
			}
		});
	}
}
