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
		f.set(null, null);
	}

	@After
	public void unpaid() {
		AuthStub.setPaid(false);
	}

	@Test
	public void settingsTakeEffect() throws Exception {
		Activity main = App.startPaid();
		Activity prefs = preferences(main);

		Activity regional = open(prefs, "regional");
		String before = Utilities.getDistanceByPreference(regional, 5000);
		choose(regional, "general_distance", 1);
		assertEquals("KM", ((PreferenceActivity) regional).findPreference("general_distance").getSummary());
		assertEquals("5.0 km", Utilities.getDistanceByPreference(regional, 5000).toLowerCase());
		assertTrue(!before.toLowerCase().equals("5.0 km"));
		regional.finish();
		App.settle(500);

		Activity display = open(prefs, "display");
		choose(display, "home", 1);
		Activity home = App.settle(2000);
		assertTrue(home instanceof MainViewActivity);
		assertNotNull(home.findViewById(R.id.mapviewid));
	}

	@Test
	public void voiceDownloaded() throws Exception {
		Activity main = App.startPaid();
		Activity audio = open(preferences(main), "audio");
		ListActivity voices = (ListActivity) open(audio, "voice_type");
		assertEquals("Male", voices.getListAdapter().getItem(1));
		voices.getListView().performItemClick(null, 1, 1);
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
		options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(advanced, App.settle(5000));
		assertEquals("Allow", ((PreferenceActivity) advanced).findPreference("privacy_type").getSummary());

		options = privacyOptions(advanced); // checked as the server now answers
		assertEquals(0, options.getListView().getCheckedItemPosition());
	}

	@Test
	public void privacyTimeout() throws Exception {
		Activity main = App.startPaid();
		Activity advanced = open(preferences(main), "advanced");
		final CountDownLatch answer = new CountDownLatch(1);
		App.server().register("profile", new RequestHandler() {
			public MutableTPSElement handle(TPSElement query, Session session) {
				try {
					answer.await();
				} catch (InterruptedException e) {
					// answer now
				}
				return new MutableTPSElement("profile-reply");
			}
		});
		try {
			click(advanced, "privacy_type");
			AlertDialog timeout = null;
			for (int i = 0; i < 50 && timeout == null; i++) {
				App.settle(1000);
				if (App.dialog() instanceof AlertDialog && !(App.dialog() instanceof ProgressDialog)) {
					timeout = (AlertDialog) App.dialog();
				}
			}
			assertNotNull("no time-out message", timeout);
			assertEquals(ErrorController.getNBExceptionErrStringId(new NBException(2002)),
					((TextView) timeout.findViewById(android.R.id.message)).getText().toString());
		} finally {
			answer.countDown();
			ProfileStub.register(App.server());
		}
	}

	private static Activity preferences(Activity main) {
		assertTrue(App.menu("grid_preference"));
		Activity prefs = App.settle(1000);
		assertTrue(prefs instanceof AppPreferences);
		return prefs;
	}

	/** Opens the privacy setting and waits for its option list. */
	private static AlertDialog privacyOptions(Activity advanced) {
		click(advanced, "privacy_type");
		for (int i = 0; i < 20; i++) {
			App.settle(500);
			if (App.dialog() instanceof AlertDialog && ((AlertDialog) App.dialog()).getListView() != null) {
				return (AlertDialog) App.dialog();
			}
		}
		fail("no privacy options");
		return null;
	}

	private static Activity open(Activity prefs, String key) {
		click(prefs, key);
		return App.settle(1000);
	}

	/** Picks a row of a list preference's dialog. */
	private static void choose(Activity prefs, String key, int row) {
		click(prefs, key);
		App.settle(300);
		((AlertDialog) App.dialog()).getListView().performItemClick(null, row, row);
		App.settle(500);
	}

	/** Clicks the preference with the key as a user taps its row. */
	private static void click(Activity a, String key) {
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
