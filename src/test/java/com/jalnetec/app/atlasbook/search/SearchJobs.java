package com.jalnetec.app.atlasbook.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ViewFlipper;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.LocWizardChooseListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import launcher.App;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.AuthStub;

/**
 * Events, movies with their theaters, weather with its forecast, airports and my searches, from
 * the start with the billing stand-in set paid, through the home screen and the Find screen.
 * Each test passes run alone (-Dtest=SearchJobsTest#name): the app's engines are static and
 * outlive a test in this JVM, and a later test's current-location search then waits for a GPS fix
 * that never comes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class SearchJobs {

	/**
	 * A fresh install: the fileset store lives outside the app's data (in the temporary
	 * directory), so the airports fileset left by an earlier run would keep the app from fetching
	 * it and storing its database.
	 */
	@Before
	public void freshAirports() {
		File dir = new File(new File(System.getProperty("java.io.tmpdir"), "filesets"), "airports");
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		dir.delete();
	}

	@After
	public void unpaid() {
		AuthStub.setPaid(false);
	}

	/**
	 * Events today by category, then the concerts, then one in the detail view; the events at
	 * Central Library (a place of its own category) open their detail too.
	 */
	public void events() throws Exception {
		Activity events = row(find(), "Events");
		assertTrue(events instanceof FindEventsView);
		Activity summary = search(events, EventSummaryResultList.class);
		assertEquals("[Events, Today, Concerts, Sports, Theater]", texts(summary).toString());
		Activity list = row(summary, "Concerts");
		assertTrue(list instanceof EventPOIResultList);
		assertTrue(texts(list).toString(), texts(list).containsAll(java.util.Arrays.asList(
				"Lakeside Jazz Night", "Harbor Rock Show")));
		Activity detail = row(list, "Lakeside Jazz Night");
		assertTrue(detail instanceof DetailViewActivity);
		assertTrue(texts(detail).toString(), texts(detail).contains("Lakeview Hotel"));
		String[][] atLibrary = { { "Sports", "City Marathon" }, { "Theater", "Evening Comedy Play" } };
		for (String[] event : atLibrary) {
			detail.finish();
			list.finish();
			assertEquals(summary, App.settle(1000));
			row(summary, event[0]);
			list = await(EventPOIResultList.class);
			detail = row(list, event[1]);
			assertTrue(event[1] + ": " + App.current(), detail instanceof DetailViewActivity);
			assertTrue(texts(detail).toString(), texts(detail).contains("Central Library"));
		}
	}

	/** The movies now playing by title, one in the detail view, then the theaters showing it. */
	public void moviesWithTheaters() throws Exception {
		Activity movies = row(find(), "Movies");
		Activity list = search(movies, MovieResultList.class);
		assertEquals("[Movies, Results 1 - 3, Night Chase, R, Now playing, Summer Lights, PG-13, Now playing, "
				+ "The Long Voyage, PG, Now playing]", texts(list).toString());
		Activity detail = row(list, "Summer Lights");
		assertTrue(detail instanceof DetailViewActivity);
		// the stub rates it 7 of 10, which the app draws as 3 stars
		assertEquals(3f, ((RatingBar) detail.findViewById(R.id.mv_detail_ratingbar)).getRating(), 0);
		detail.findViewById(R.id.mv_btn_showtimes).performClick();
		Activity theaters = await(TheaterResultList.class);
		assertTrue(texts(theaters).toString(), texts(theaters).contains("Summer Lights"));
		assertTrue(texts(theaters).toString(), texts(theaters).contains("Grand Cinema"));
	}

	/** The weather at the fix from the home screen's weather card, then a forecast day. */
	public void weatherAndForecast() throws Exception {
		Activity main = home();
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.flipper);
		// the weather card shows its text once the weather search has answered
		for (int i = 0; i < 20 && weatherCard(flipper) < 0; i++) {
			App.settle(500);
		}
		flipper.setDisplayedChild(weatherCard(flipper));
		flipper.performClick();
		Activity weather = await(WeatherResultActivity.class);
		List<String> t = texts(weather);
		assertTrue(t.toString(), t.contains("Weather: Lakeview, CA"));
		ListView days = (ListView) weather.findViewById(R.id.weather_list);
		assertEquals(4, days.getCount());
		Activity day = row(weather, t.get(t.size() - 3));
		assertTrue(day instanceof WeatherDetailActivity);
		assertTrue(texts(day).toString(), texts(day).contains("Chance of rain"));
	}

	/**
	 * Airports found by a typed name, one in the detail view; the other airports of the airports
	 * fileset are found by name and by code.
	 */
	public void airportsByName() throws Exception {
		Activity wizard = row(find(), "Airport");
		assertTrue(wizard instanceof LocWizardChooseListActivity);
		((EditText) wizard.findViewById(R.id.loc_wizard_list_text)).setText("Lakeview");
		wizard.findViewById(R.id.air_port_search).performClick();
		Activity list = await(AirportResultList.class);
		assertEquals("[Airports, Results 1 - 1, LVA - Lakeview Regional Airport]", texts(list).toString());
		Activity detail = row(list, "LVA - Lakeview Regional Airport");
		assertTrue(detail instanceof DetailViewActivity);
		assertTrue(texts(detail).toString(), texts(detail).contains("Lakeview Regional Airport (LVA)"));
		String[][] searches = { { "Cedar", "CVX - Cedar Valley Airport" },
				{ "RDF", "RDF - Ridgefield Municipal Airport" } };
		for (String[] search : searches) {
			detail.finish();
			list.finish();
			assertEquals(wizard, App.settle(1000));
			((EditText) wizard.findViewById(R.id.loc_wizard_list_text)).setText(search[0]);
			wizard.findViewById(R.id.air_port_search).performClick();
			list = await(AirportResultList.class);
			assertEquals("[Airports, Results 1 - 1, " + search[1] + "]", texts(list).toString());
			detail = row(list, search[1]);
			assertTrue(detail instanceof DetailViewActivity);
		}
	}

	/**
	 * A places search made before, under All, is listed under My searches with All and fills the
	 * places search, which finds the same place again.
	 */
	public void mySearches() throws Exception {
		Activity find = find();
		Activity places = row(find, "Places by");
		((EditText) places.findViewById(R.id.fb_text)).setText("Pizza");
		// the search is stored as it is sent, whatever its results
		places.findViewById(R.id.fb_text_more).performClick();
		for (Activity a = App.settle(3000); a != find; a = App.settle(500)) {
			a.finish();
		}
		assertTrue(App.menu("menu_mysearch"));
		Activity my = await(FindMySearchActivity.class);
		assertEquals("[My searches, Pizza, All]", texts(my).toString());
		Activity again = row(my, "Pizza");
		assertTrue(again instanceof FindBusinessView);
		assertEquals("Pizza", ((EditText) again.findViewById(R.id.fb_text)).getText().toString());
		Activity list = search(again, BusinessResultList.class);
		assertTrue(texts(list).toString(), texts(list).contains("Harbor Pizza"));
	}

	/** Home screen, then its Find button. */
	static Activity find() throws Exception {
		Activity main = App.startPaid();
		// the home screen first updates its location
		App.settle(3000);
		main.findViewById(R.id.btn1).performClick();
		return await(FindMainView.class);
	}

	/**
	 * The home screen once its cards are in: they come from searches of the same controllers,
	 * which drop a new search while one of theirs runs.
	 */
	static Activity home() throws Exception {
		Activity main = App.startPaid();
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.flipper);
		int cards = -1;
		for (int i = 0, same = 0; i < 40 && same < 6; i++) {
			App.settle(500);
			same = flipper.getChildCount() == cards ? same + 1 : 0;
			cards = flipper.getChildCount();
		}
		return main;
	}

	/**
	 * Presses the search button of a search screen until the result screen opens: the controllers
	 * drop a search sent while one of theirs runs (the home screen's cards), leaving only the
	 * progress dialog, which the user cancels before trying again.
	 */
	static Activity search(Activity screen, Class<? extends Activity> result) {
		for (int i = 0; i < 3; i++) {
			screen.findViewById(R.id.fb_text_more).performClick();
			Activity a = App.settle(200);
			for (int j = 0; j < 40 && !result.isInstance(a); j++) {
				a = App.settle(200);
			}
			if (result.isInstance(a)) {
				return a;
			}
			if (App.dialog() != null) {
				App.dialog().cancel();
				App.settle(500);
			}
		}
		return await(result);
	}

	/** Lets the program run until an activity of the class is in front (at most 10 s). */
	static Activity await(Class<? extends Activity> cls) {
		Activity a = App.settle(200);
		for (int i = 0; i < 50 && !cls.isInstance(a); i++) {
			a = App.settle(200);
		}
		assertTrue(cls.getSimpleName() + " expected, " + a + " " + (a == null ? "" : texts(a)), cls.isInstance(a));
		return a;
	}

	static List<String> texts(Activity a) {
		return App.texts(a.getWindow().getDecorView());
	}

	/** The index of the home screen card showing the local weather, or -1. */
	static int weatherCard(ViewFlipper flipper) {
		for (int i = 0; i < flipper.getChildCount(); i++) {
			if (App.texts(flipper.getChildAt(i)).contains("Local weather:")) {
				return i;
			}
		}
		return -1;
	}

	/** Clicks the first list row showing the text, and lets the program run. */
	static Activity row(Activity a, String text) {
		List<ListView> lists = lists(a.getWindow().getDecorView(), new ArrayList<ListView>());
		for (ListView l : lists) {
			for (int i = 0; i < l.getChildCount(); i++) {
				View row = l.getChildAt(i);
				if (App.texts(row).contains(text)) {
					l.performItemClick(row, l.getFirstVisiblePosition() + i, l.getItemIdAtPosition(i));
					return App.settle(2000);
				}
			}
		}
		throw new AssertionError(text + " not in " + texts(a));
	}

	static List<ListView> lists(View v, List<ListView> out) {
		if (v instanceof ListView) {
			out.add((ListView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				lists(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}
}
