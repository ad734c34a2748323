package com.jalnetec.app.atlasbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.app.atlasbook.navigation.NavigationMainActivity;
import com.jalnetec.app.atlasbook.roaming.RoamingPromptionActivity;

import launcher.App;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AuthStub;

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
	 * A contact's address (App's contact Bob Hart: data row 7), Navigate, as the contacts app
	 * hands it over: the stub geocodes it and navigation opens with it.
	 */
	public void addressFromContact() throws Exception {
		start();
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/data/7"));
		i.setClass(RuntimeEnvironment.getApplication(), PostalAddressHandleActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		RuntimeEnvironment.getApplication().startActivity(i);
		Activity a = App.settle(500);
		assertTrue(String.valueOf(a), a instanceof PostalAddressHandleActivity);
		ListView list = ((PostalAddressHandleActivity) a).getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity nav = await(NavigationMainActivity.class);
		assertEquals("start_nav", nav.getIntent().getAction());
		assertTrue(App.texts(nav.getWindow().getDecorView()).toString(),
				App.texts(nav.getWindow().getDecorView()).contains("120 Main St, Lakeview,  CA 92001"));
	}

	/** An app command string with a point: navigation opens to the place at that point. */
	public void commandWithPoint() throws Exception {
		start();
		Intent i = new Intent("com.nim.AlveDor.app2app");
		i.putExtra("context", "atlasbooknavigator:app2app?version=1.0&commands=N&immediate=T"
				+ "&lat=33.6120&lon=-117.6900&name=Lakeside");
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		Activity nav = await(NavigationMainActivity.class);
		assertEquals("start_nav", nav.getIntent().getAction());
		assertTrue(App.texts(nav.getWindow().getDecorView()).toString(),
				App.texts(nav.getWindow().getDecorView()).toString().contains("Lakeside, 77 Valley Rd"));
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

	private static Activity await(Class<?> cls) {
		Activity a = App.current();
		for (int i = 0; i < 40 && !cls.isInstance(a); i++) {
			a = App.settle(500);
		}
		assertTrue(String.valueOf(a), cls.isInstance(a));
		return a;
	}
}
