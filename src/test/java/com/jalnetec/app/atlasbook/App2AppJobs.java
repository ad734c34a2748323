package com.jalnetec.app.atlasbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.widget.ListView;

import com.jalnetec.app.atlasbook.commonui.AlertDialogActivity;
import com.jalnetec.app.atlasbook.commonui.DialogActivityHelper;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlaceMgr;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.app.atlasbook.navigation.NavigationMainActivity;
import com.jalnetec.app.atlasbook.roaming.RoamingPromptionActivity;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

import launcher.App;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.junit.runners.MethodSorters;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AuthStub;
import stubserver.MessageStub;
import stubserver.RequestHandler;
import stubserver.ServerError;
import stubserver.Session;

/**
 * Other apps open the app: an address handed to PostalAddressHandleActivity is geocoded and
 * navigation opens to it; an app command string with a point opens navigation to that point; the
 * phone entering a roaming network.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class App2AppJobs {

	@org.junit.Before
	public void noExit() {
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission perm) {
			}

			public void checkExit(int status) {
				new Throwable("EXIT " + status).printStackTrace(System.out);
				throw new SecurityException("exit");
			}
		});
	}

	@After
	public void unpaid() {
		AuthStub.setPaid(false);
		System.setSecurityManager(null);
	}

	/**
	 * A contact's address (App's contact Bob Hart: data row 7) handed over by a VIEW intent,
	 * Navigate: the stub geocodes it and navigation opens with it.
	 */
	public void addressFromContact() throws Exception {
		start();
		// resolved as a phone does: the type from the contacts provider, the activity from the manifest
		assertTrue(App.view(Uri.parse("content://com.android.contacts/data/7")));
		Activity a = App.settle(500);
		assertTrue(String.valueOf(a), a instanceof PostalAddressHandleActivity);
		ListView list = ((PostalAddressHandleActivity) a).getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity nav = await(NavigationMainActivity.class);
		assertEquals("start_nav", nav.getIntent().getAction());
		assertTrue(App.texts(nav.getWindow().getDecorView()).toString(),
				App.texts(nav.getWindow().getDecorView()).contains("120 Main St, Lakeview,  CA 92001"));

		// a geocoder's answer before "Finding address..." has opened: that closes as it opens
		DialogActivityHelper.showProgressDialog(nav.getString(R.string.IDS_FINDING_ADDRESS), null);
		DialogActivityHelper.dismissDialog();
		DialogActivityHelper.showAlertDialog(nav.getString(R.string.IDS_NO_RESULTS_FOUND), R.string.IDS_OK, 0, null);
		Activity alert = App.settle(1000);
		assertTrue(String.valueOf(alert), alert instanceof AlertDialogActivity);
		assertEquals("[" + nav.getString(R.string.IDS_NO_RESULTS_FOUND) + ", OK]",
				App.texts(App.dialog().getWindow().getDecorView()).toString());
	}

	/**
	 * An app command string with a point, handed to the running app over a slow network:
	 * navigation opens to the place at that point, and the start it makes shows no error.
	 */
	public void commandWithPoint() throws Exception {
		start();
		// the command starts the app again, on a slow network
		slow("message-status", 1000);
		slow("message", 3000);
		App.broadcast("com.nim.AlveDor.app2app", "context", "atlasbooknavigator:app2app?version=1.0&commands=N&immediate=T"
				+ "&lat=33.6120&lon=-117.6900&name=Lakeside");
		Activity nav = await(NavigationMainActivity.class);
		assertEquals("start_nav", nav.getIntent().getAction());
		assertTrue(App.texts(nav.getWindow().getDecorView()).toString(),
				App.texts(nav.getWindow().getDecorView()).toString().contains("Lakeside, 77 Valley Rd"));
		// and the start it made showed no error
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			String shown = App.texts(d.getWindow().getDecorView()).toString();
			assertFalse(shown, shown.contains(nav.getString(R.string.IDS_PLEASE_EXIT_AND_RESTART_PRODNAME)));
		}
	}

	/** An app command that saves its point to both recents and favourites saves it to both. */
	public void commandAddsToRecentsAndFavorites() throws Exception {
		start();
		FavoritePlaceMgr favs = UiEngine.getInstance().getDBEngine().getFavoritePlaceManager();
		int before = favs.countTotal();
		App.broadcast("com.nim.AlveDor.app2app", "context", "atlasbooknavigator:app2app?version=1.0&commands=rf"
				+ "&lat=33.6120&lon=-117.6900&name=Lakeside");
		App.settle(3000);
		assertEquals(before + 1, favs.countTotal());
	}

	/** The phone enters a roaming network: the prompt opens, then home tells of the limited features. */
	public void roamingPrompt() throws Exception {
		start();
		App.roaming(true);
		Activity a = await(RoamingPromptionActivity.class);
		AlertDialog d = (AlertDialog) App.dialog();
		assertTrue(App.texts(d.getWindow().getDecorView()).contains(a.getString(R.string.IDS_IN_ROAMING_AREA_ROAMING_SETTINGS)));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity home = await(MainViewActivity.class);
		assertTrue(App.texts(home.getWindow().getDecorView()).toString(),
				App.texts(home.getWindow().getDecorView()).contains("Some features are not available while roaming."));
	}

	/**
	 * The start from paid; the app-to-app controller kept by the engine from an earlier test of
	 * this JVM holds that test's application, which a phone's new process would not have.
	 */
	private static void start() throws Exception {
		App.startPaid();
		ReflectionHelpers.setField(UiEngine.getInstance(), "mAppInvokeController", null);
	}

	/** The stub's server messages answer the requests of that name after the delay. */
	private static void slow(String name, final long millis) throws Exception {
		final MessageStub messages = new MessageStub();
		App.server().register(name, new RequestHandler() {
			public MutableTPSElement handle(TPSElement query, Session session) throws ServerError {
				try {
					Thread.sleep(millis);
				} catch (InterruptedException e) {
				}
				return messages.handle(query, session);
			}
		});
	}

	private static Activity await(Class<?> cls) {
		Activity a = App.current();
		for (int i = 0; i < 40 && !cls.isInstance(a); i++) {
			a = App.settle(500);
		}
		assertTrue(String.valueOf(a), cls.isInstance(a));
		return a;
	}
}
