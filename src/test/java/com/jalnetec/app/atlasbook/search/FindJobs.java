/*
 * An abstract Robolectric base class holds the Find-screen jobs: each public method drives the app
 * from a paid start through the home screen's Find button, then asserts on the screens, lists,
 * toasts, dialogs and stored data it reaches. The jobs carry no @Test annotation, so a subclass
 * has to call one from a test method. Most jobs use the helpers find, type and click, which act on
 * a view and then return App.settle's activity, the one in front afterwards, so calls nest as in
 * type(click(find(), ...), ...). The paid flag in AuthStub is static state shared across tests,
 * and it is reset after each test.
 */
package com.jalnetec.app.atlasbook.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.nb.data.Place;

import java.util.List;

import launcher.App;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.AuthStub;

/**
 * Finding an address, places and gas prices, and the detail screen: from the start with the billing
 * stand-in set paid, through the home screen's Find button, against the stub server's town.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class FindJobs {

	/**
	 * Runs after every test, pass or fail, so the next test in the same JVM does not start with
	 * the paid flag still set.
	 */
	@After
	public void unpaid() {
		AuthStub.setPaid(false);
	}

	public void findAnAddress() throws Exception {
		Activity address = click(find(), "Address my places");
		// Pressing find with the field still empty gives a toast instead of a search.
		address.findViewById(R.id.fb_text_more).performClick();
		assertEquals("Please enter an address", ShadowToast.getTextOfLatestToast());

		// one match opens its detail page at once
		type(address, "1 library way");
		Activity detail = App.current();
		assertTrue(detail instanceof DetailViewActivity);
		assertTrue(App.texts(detail.getWindow().getDecorView()).contains("1 Library Way\nLakeview,  CA 92001"));
		// The detail screen is closed and the program run for 500 ms, so the address screen is in
		// front again before the next search.
		detail.finish();
		App.settle(500);

		// several matches are listed; a pick opens its detail page and goes to the recents
		type(address, "main st");
		Activity list = App.current();
		assertTrue(list instanceof AddressResultList);
		assertEquals("Results 1 - 2", text(list, R.id.l_r_header_info));
		detail = click(list, "300 Main St, Lakeview,  CA 92001");
		assertTrue(detail instanceof DetailViewActivity);
		assertTrue(App.texts(detail.getWindow().getDecorView()).contains("300 Main St\nLakeview,  CA 92001"));
		// The just-picked place is expected first in this ordering by clientModTime.
		List<Place> recents = UiEngine.getInstance().getDBEngine().getRecentSearchMgr()
				.fetchAllByOrder("clientModTime", false);
		assertEquals("300", recents.get(0).getLocation().getAddress());
		// Category 3 of the search history keeps the text as typed ("main st"), not the matched
		// address.
		assertTrue(java.util.Arrays.asList(UiEngine.getInstance().getDBEngine().getSearchHistoryMgr()
				.fetchByCategory(3)).contains("main st"));
	}

	public void findPlacesByCategoryAndByName() throws Exception {
		Activity places = click(find(), "Places by");
		// An empty text under ATMs lists the whole category, 10 rows a page, so 12 ATMs show as
		// "Results 1 - 10" and, after nb_right, "Results 11 - 12".
		Activity list = type(click(places, "ATMs"), "");
		assertTrue(list instanceof BusinessResultList);
		assertEquals("Results 1 - 10", text(list, R.id.l_r_header_info));
		assertEquals("Oak Avenue ATM", rowText(list, R.id.res_wh_list, 0));
		list.findViewById(R.id.nb_right).performClick();
		App.settle(3000);
		assertEquals("Results 11 - 12", text(list, R.id.l_r_header_info));
		assertEquals("Hilltop ATM", rowText(list, R.id.res_wh_list, 1));
		list.finish();
		App.settle(500);

		// back on the places search, the category list shows the last pick (ATMs) first
		View atms = byText(places.getWindow().getDecorView(), "ATMs");
		// Climbs from the matched text to the row whose parent is the list, so the list can be
		// moved back to position 0 before All is looked for.
		while (!(atms.getParent() instanceof AdapterView)) {
			atms = (View) atms.getParent();
		}
		((AdapterView<?>) atms.getParent()).setSelection(0);
		App.settle(500);
		list = type(click(places, "All"), "harbor");
		assertEquals("Results 1 - 2", text(list, R.id.l_r_header_info));
		assertEquals("Harbor Credit Union ATM", rowText(list, R.id.res_wh_list, 0));
		assertEquals("Harbor Pizza", rowText(list, R.id.res_wh_list, 1));
	}

	public void noPlaceFound() throws Exception {
		Activity places = click(find(), "Places by");
		// When nothing matches, the places screen stays in front, so type returns that same
		// activity.
		assertTrue(type(places, "xylophone") == places);
		assertNotNull(App.dialog());
		assertTrue(App.texts(App.dialog().getWindow().getDecorView()).contains("No results found"));
	}

	public void listGasPrices() throws Exception {
		Activity list = type(click(click(find(), "Places by"), "Gas Stations"), "");
		assertTrue(list instanceof GasResultList);
		assertEquals("Low $3.39, Avg $3.49", text(list, R.id.gas_list_avg_price));
		ListView rows = (ListView) list.findViewById(R.id.gas_list);
		assertEquals(3, rows.getChildCount());
		assertEquals("City Gas", rowText(list, R.id.gas_list, 0));
		assertEquals("$3.49", ((TextView) rows.getChildAt(0).findViewById(R.id.search_res_item_price)).getText().toString());
	}

	public void detailPageSwipesToTheNextResult() throws Exception {
		Activity list = type(click(click(find(), "Places by"), "ATMs"), "");
		Activity detail = click(list, "Oak Avenue ATM");
		assertTrue(detail instanceof DetailViewActivity);
		assertEquals("1 of 10", text(detail, R.id.nlr_count));
		ViewGroup parent = (ViewGroup) detail.findViewById(R.id.resultview_linear_parent);
		// Child 3 of the parent layout is taken to be the swipe container; a change in the layout
		// order breaks this cast.
		DragableSpace space = (DragableSpace) parent.getChildAt(3);
		int y = space.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// A left swipe at half height, from 20 px inside the right edge to x = 20, with events 50
		// ms apart, should bring screen index 1 into view.
		space.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, space.getWidth() - 20, y, 0));
		space.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, space.getWidth() / 2, y, 0));
		space.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 20, y, 0));
		space.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 20, y, 0));
		App.settle(1000);
		assertEquals(1, space.getCurrentScreenIndex());
		assertEquals("2 of 10", text(detail, R.id.nlr_count));
		assertEquals("Lakeview Bank ATM", text(space.getChildAt(1), R.id.poi_name));

		// a tap on its phone number opens the dialer with that number
		App.tap(space.getChildAt(1).findViewById(R.id.eat_detail_phone));
		// Robolectric records the started intent rather than opening a dialer, and this reads it
		// back.
		Intent dial = Shadows.shadowOf(detail.getApplication()).getNextStartedActivity();
		assertNotNull("no dialer", dial);
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:9495550211", dial.getDataString());
	}

	/** The home screen, then its Find button. */
	private static Activity find() throws Exception {
		App.startPaid();
		// App.settle returns the activity in front after running the program, here the home
		// screen.
		Activity home = App.settle(3000);
		home.findViewById(R.id.btn1).performClick();
		Activity find = App.settle(1000);
		assertTrue(find instanceof FindMainView);
		return find;
	}

	/** Types into the search field of a find screen and presses its find button. */
	private static Activity type(Activity a, String text) {
		((EditText) a.findViewById(R.id.fb_text)).setText(text);
		a.findViewById(R.id.fb_text_more).performClick();
		// The returned activity is the one in front after 3 s, which is the same screen when the
		// search opens nothing new.
		return App.settle(3000);
	}

	/** Clicks the list row showing the text. */
	private static Activity click(Activity a, String text) {
		// This is an exact, whole-text match, so "Places by" does not match a longer label.
		View v = byText(a.getWindow().getDecorView(), text);
		assertNotNull(text + " not in " + App.texts(a.getWindow().getDecorView()), v);
		// Climbs until the parent is the AdapterView, so v is the row itself, which
		// getPositionForView needs; the text must lie inside a list row.
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) v.getParent();
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		return App.settle(3000);
	}

	/**
	 * A depth-first search returns the first visible TextView, in child order, whose whole text
	 * equals the given text; a view that is not VISIBLE is skipped with all its children.
	 */
	private static View byText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = byText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The view with that id must be a TextView, or the cast throws.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * getChildAt counts only the rows laid out on screen, so after a page change row 1 is the
	 * second row shown.
	 */
	private static String rowText(Activity a, int listId, int row) {
		return text(((ListView) a.findViewById(listId)).getChildAt(row), R.id.search_res_item_text);
	}
}
