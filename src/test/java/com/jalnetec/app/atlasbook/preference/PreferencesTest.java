/*
 * Drives the preference screens of an app started as paid by tapping preference rows as a user
 * would, then checks the effects: distance, speed and wind formatting, the map tray and carousel
 * choices, a language switch and back, a voice download, and the privacy choice sent to the stub
 * server, including the case where the server never answers. The helpers chain: open taps a row
 * through click and returns the activity current after a wait, and choose picks a row in a list
 * preference's dialog. Each test starts by clearing PreferenceEngine's static instance and ends by
 * turning off AuthStub's paid flag.
 */
package com.jalnetec.app.atlasbook.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.ErrorController;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.nb.NBException;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import launcher.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AuthStub;
import stubserver.ProfileStub;
import stubserver.RequestHandler;
import stubserver.Session;

/**
 * The preference screens from the home menu: settings that take effect, a voice downloaded from
 * the stub, the privacy choice set with the server, and the message when the server does not
 * answer.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	/**
	 * PreferenceEngine keeps the application context of the first test in this JVM; each test gets
	 * a new application with its own data, which the preference screens write.
	 */
	@Before
	public void freshPreferenceEngine() throws Exception {
		Field f = PreferenceEngine.class.getDeclaredField("instance");
		f.setAccessible(true);
		// The first null is the receiver, which is ignored for a static field; the second is the
		// value stored.
		f.set(null, null);
	}

	@After
	public void unpaid() {
		// setPaid is called on the class, so its effect would carry into the next test in this JVM
		// unless it is turned off here.
		AuthStub.setPaid(false);
	}

	@Test
	public void settingsTakeEffect() throws Exception {
		Activity main = App.startPaid();
		Activity prefs = preferences(main);

		Activity regional = open(prefs, "regional");
		// The 5000 is formatted in whatever unit is set before the change, so the check below
		// proves the choice changed the output, whatever the default unit is.
		String before = Utilities.getDistanceByPreference(regional, 5000);
		choose(regional, "general_distance", 1);
		assertEquals("KM", ((PreferenceActivity) regional).findPreference("general_distance").getSummary());
		// 5000 becomes 5.0 km, while 600 stays in metres as 600 m; 10 read as m/s gives 36.0 km/h
		// (10 × 3.6); and wind speed stays in m/s.
		assertEquals("5.0 km", Utilities.getDistanceByPreference(regional, 5000).toLowerCase());
		assertTrue(!before.toLowerCase().equals("5.0 km"));
		assertEquals("600 m", Utilities.getDistanceByPreference(regional, 600));
		assertEquals("36.0 km/h", Utilities.formatSpeed(regional, 10, 1));
		assertEquals("10 m/s", Utilities.getWindspeedByPreference(regional, 10));
		// Finishing regional returns to prefs, so the next open taps a row on the hub again.
		regional.finish();
		App.settle(500);

		Activity display = open(prefs, "display");
		Activity opened = open(display, "map_tray");
		assertTrue(opened + "", opened instanceof MapTraySetting);
		MapTraySetting tray = (MapTraySetting) opened;
		// Four codes joined by ';', in spinner order, so index 3 is the fourth slot.
		assertEquals("AE;ACC;AAMC;ABMD", tray.getSelectedCodes());
		tray.spinners[3].setSelection(6, false); // Parking
		App.settle(300);
		// Only Done stores the tray; it returns to display, and the engine's fourth category then
		// holds the code of the row picked.
		tray.findViewById(R.id.BTN_DONE).performClick();
		assertEquals(display, App.settle(1000));
		assertEquals("AID", PreferenceEngine.getInstance(display).getCategoryInMap()[3]);
		// Row 1 of the home list brings up a new home screen, which the test checks by finding its
		// map view.
		choose(display, "home", 1);
		Activity home = App.settle(2000);
		assertTrue(home instanceof MainViewActivity);
		assertNotNull(home.findViewById(R.id.mapviewid));
	}

	@Test
	public void languageSwitchedAndBack() throws Exception {
		Activity main = App.startPaid();
		// language returns the home screen that comes back after the switch, and later steps use
		// it rather than main.
		Activity home = language(main, "Espanol");
		assertEquals("es-MX", PreferenceEngine.getInstance(home).getLanguagePreference());
		// pages shows every child of the flipper, so the check holds wherever the events page sits
		// in the carousel.
		String pages = pages(home);
		assertTrue(pages, pages.contains("Events: Conciertos"));

		home = language(home, "English");
		assertEquals("en-US", PreferenceEngine.getInstance(home).getLanguagePreference());
		pages = pages(home);
		assertTrue(pages, pages.contains("Events: Concerts"));
	}

	@Test
	public void carouselOrderChosen() throws Exception {
		Activity main = App.startPaid();
		// The long wait lets the home screen settle before the carousel preference is changed.
		App.settle(8000);
		Activity prefs = preferences(main);
		Activity display = open(prefs, "display");
		MapTraySetting carousel = (MapTraySetting) open(display, "carousel");
		// slot 2 to the tips and slot 6 to the movies
		carousel.spinners[1].setSelection(5);
		// Spinner indexes start at 0, so spinners[1] is slot 2 and spinners[5] is slot 6; items 5
		// and 1 are the rows the comment above names.
		carousel.spinners[5].setSelection(1);
		carousel.findViewById(R.id.BTN_DONE).performClick();
		assertEquals(display, App.settle(500));
		// Finishing both preference screens returns to main, whose flipper is read below.
		display.finish();
		prefs.finish();
		App.settle(3000);

		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.flipper);
		StringBuffer order = new StringBuffer();
		for (int i = 0; i < flipper.getChildCount(); i++) {
			// Each page's tag is an Object array whose first element is the page's code; the codes
			// are joined with ';' in display order, so tips sit second and movies sixth, as
			// chosen.
			order.append(((Object[]) flipper.getChildAt(i).getTag())[0]).append(';');
		}
		assertEquals("CAROUSEL_VALUE_WEATHER;CAROUSEL_VALUE_TIPS;CAROUSEL_VALUE_FUEL;EVTC;EVTS;CAROUSEL_VALUE_MOVIE;",
				order.toString());
	}

	@Test
	public void voiceDownloaded() throws Exception {
		Activity main = App.startPaid();
		Activity audio = open(preferences(main), "audio");
		// The voice_type row opens a list activity, not a dialog.
		ListActivity voices = (ListActivity) open(audio, "voice_type");
		assertEquals("Male", voices.getListAdapter().getItem(1));
		// Row 1 is the Male row checked above; the click passes no child view, the same way as the
		// other helpers.
		voices.getListView().performItemClick(null, 1, 1);
		// The 4 s wait covers the voice download from the stub. After it, the voice preference,
		// the fileset store wanted and the row's summary all name the male voice.
		assertEquals(audio, App.settle(4000));
		assertEquals("en-us-male", PreferenceEngine.getInstance(audio).getVoicePreference());
		assertTrue(UiEngine.getInstance(audio).getFilesetController().hasWantedStore(new FilesetProperty("en-us-male")));
		assertEquals("Male", ((PreferenceActivity) audio).findPreference("voice_type").getSummary());
	}

	@Test
	public void privacySetWithServer() throws Exception {
		Activity main = App.startPaid();
		Activity advanced = open(preferences(main), "advanced");
		AlertDialog options = privacyOptions(advanced);
		options.getListView().performItemClick(null, 0, 0);
		// Row 0 with the positive button sends the choice to the server, and the summary then
		// reads Allow.
		options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(advanced, App.settle(5000));
		assertEquals("Allow", ((PreferenceActivity) advanced).findPreference("privacy_type").getSummary());

		options = privacyOptions(advanced); // checked as the server now answers
		// Position 0 checked shows that the list is filled from the server's stored answer, not
		// left at a default.
		assertEquals(0, options.getListView().getCheckedItemPosition());
	}

	@Test
	public void privacyTimeout() throws Exception {
		Activity main = App.startPaid();
		Activity advanced = open(preferences(main), "advanced");
		// The latch holds the profile handler's thread until the finally block, so the app's
		// request gets no reply while the test waits for its message.
		final CountDownLatch answer = new CountDownLatch(1);
		App.server().register("profile", new RequestHandler() {
			public MutableTPSElement handle(TPSElement query, Session session) {
				try {
					answer.await();
				} catch (InterruptedException e) {
					// answer now
				}
				// Once the latch is released, the handler answers with an empty profile-reply
				// element.
				return new MutableTPSElement("profile-reply");
			}
		});
		try {
			click(advanced, "privacy_type");
			AlertDialog timeout = null;
			// Polls once a second for up to 50 s. ProgressDialog is itself an AlertDialog
			// subclass, so it is skipped explicitly so that only a message dialog ends the loop.
			for (int i = 0; i < 50 && timeout == null; i++) {
				App.settle(1000);
				if (App.dialog() instanceof AlertDialog && !(App.dialog() instanceof ProgressDialog)) {
					timeout = (AlertDialog) App.dialog();
				}
			}
			assertNotNull("no time-out message", timeout);
			// The shown text must equal the string the error controller maps NBException code 2002
			// to.
			assertEquals(ErrorController.getNBExceptionErrStringId(new NBException(2002)),
					((TextView) timeout.findViewById(android.R.id.message)).getText().toString());
		} finally {
			// The stuck handler is released and the regular profile stub is registered again,
			// whatever the outcome, so the server answers normally afterwards.
			answer.countDown();
			ProfileStub.register(App.server());
		}
	}

	private static Activity preferences(Activity main) {
		// Opens the preference hub from the home menu and asserts that the activity is
		// AppPreferences.
		assertTrue(App.menu("grid_preference"));
		Activity prefs = App.settle(1000);
		assertTrue(prefs instanceof AppPreferences);
		return prefs;
	}

	/** Picks a language in Regional and returns the home screen that the switch goes back to. */
	private static Activity language(Activity main, String name) {
		Activity regional = open(preferences(main), "regional");
		// The key passed here is the text of the preference_language string resource, so it
		// follows the current language.
		ListActivity languages = (ListActivity) open(regional, regional.getString(R.string.preference_language));
		ListAdapter rows = languages.getListAdapter();
		// Every row equal to the name is clicked. If none matches, nothing is clicked, and the
		// check below fails because the home screen never comes back.
		for (int i = 0; i < rows.getCount(); i++) {
			if (name.equals(rows.getItem(i))) {
				languages.getListView().performItemClick(null, i, i);
			}
		}
		// 4 s gives the language switch time to bring back the home screen.
		Activity home = App.settle(4000);
		assertTrue(String.valueOf(home), home instanceof MainViewActivity);
		return home;
	}

	/** The texts of each page of the home carousel. */
	private static String pages(Activity home) {
		App.settle(3000);
		ViewFlipper flipper = (ViewFlipper) home.findViewById(R.id.flipper);
		StringBuffer pages = new StringBuffer();
		for (int i = 0; i < flipper.getChildCount(); i++) {
			// Each child is displayed before its texts are read, and each page's texts go on a
			// line of their own.
			flipper.setDisplayedChild(i);
			pages.append(App.texts(flipper)).append('\n');
		}
		return pages.toString();
	}

	/** Opens the privacy setting and waits for its option list. */
	private static AlertDialog privacyOptions(Activity advanced) {
		click(advanced, "privacy_type");
		// Up to 20 tries, 500 ms apart. A dialog counts only once getListView is not null, so a
		// dialog without a list is passed over.
		for (int i = 0; i < 20; i++) {
			App.settle(500);
			if (App.dialog() instanceof AlertDialog && ((AlertDialog) App.dialog()).getListView() != null) {
				return (AlertDialog) App.dialog();
			}
		}
		fail("no privacy options");
		// fail throws, so this return is never reached; Java still needs it for the method to end.
		return null;
	}

	private static Activity open(Activity prefs, String key) {
		click(prefs, key);
		// Returns whatever activity is current after 1 s; callers cast it or check it.
		return App.settle(1000);
	}

	/** Picks a row of a list preference's dialog. */
	private static void choose(Activity prefs, String key, int row) {
		click(prefs, key);
		// 300 ms lets the dialog appear; the row is then clicked by position with no view, and 500
		// ms lets the choice apply.
		App.settle(300);
		((AlertDialog) App.dialog()).getListView().performItemClick(null, row, row);
		App.settle(500);
	}

	/** Clicks the preference with the key as a user taps its row. */
	private static void click(Activity a, String key) {
		// The row is found by matching the adapter's items by identity against the preference,
		// since list positions follow the screen's layout. If the key is unknown, p is null, the
		// loop is skipped, and the test fails naming the key and the activity.
		Preference p = ((PreferenceActivity) a).findPreference(key);
		ListView list = ((PreferenceActivity) a).getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; p != null && i < rows.getCount(); i++) {
			if (rows.getItem(i) == p) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail("no preference " + key + " on " + a);
	}
}
