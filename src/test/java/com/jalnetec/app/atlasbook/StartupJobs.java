package com.jalnetec.app.atlasbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.feature.BundleListActivity;
import com.jalnetec.app.atlasbook.feature.BundlePriceListActivity;
import com.jalnetec.app.atlasbook.feature.ClientStoredInfo;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;

import launcher.App;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AuthStub;

/**
 * The program's start as a phone runs it, against the stub server: the data-usage consent, the
 * subscription gate (the stub answers unpaid unless test code sets it paid) and the purchase
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartupJobs {

	/**
	 * The app's singletons outlive a test's application: a first run's state is put back (the
	 * data usage not yet accepted, no purchase messages stored).
	 */
	@Before
	public void firstRun() {
		PreferenceEngine.getInstance(RuntimeEnvironment.getApplication()).setDataUsageConfirm(false);
		ClientStoredInfo.setPurchaseMessageTimestamp(0);
	}

	/**
	 * A phone ends the process with the program; this JVM goes on, so the screens left open are
	 * closed here without the startup's own exit.
	 */
	@After
	public void end() {
		AuthStub.setPaid(false);
		ClientStoredInfo.setPurchaseMessageTimestamp(0);
		for (int i = 0; i < BaseActivity.actStack.size(); i++) {
			if (BaseActivity.actStack.get(i) instanceof StartupScreen) {
				((StartupScreen) BaseActivity.actStack.get(i)).setIServerMessage(null);
			}
		}
		BaseActivity.actStack.removeAllElements();
	}

	/**
	 * Unpaid: startup ends on the purchase list with the stub's bundle; its price choice offers
	 * the prices, and buying is refused by the licence stand-in, which the app says.
	 */
	public void unpaidStartupEndsOnRefusedPurchase() throws Exception {
		App.start();
		button(AlertDialog.BUTTON_POSITIVE); // data usage: Accept
		Activity a = App.settle(3000);
		assertTrue(String.valueOf(a), a instanceof BundleListActivity);
		ListView list = (ListView) a.findViewById(R.id.bundle_chose_list);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(App.texts(a.getWindow().getDecorView()).contains("Navigation"));

		// Back on the first run asks whether to exit instead of closing the list
		App.back();
		App.settle(200);
		assertTrue(App.texts(App.dialog().getWindow().getDecorView()).contains(a.getString(R.string.IDS_EXIT_PRODNAME)));
		button(AlertDialog.BUTTON_NEGATIVE);

		list.performItemClick(list.getChildAt(0), 0, 0);
		a = App.settle(1000);
		assertTrue(String.valueOf(a), a instanceof BundlePriceListActivity);
		assertTrue(App.texts(a.getWindow().getDecorView()).contains("Monthly"));

		a.findViewById(R.id.Button02).performClick(); // Next
		App.settle(200);
		button(AlertDialog.BUTTON_POSITIVE); // confirm the purchase
		App.settle(3000);
		assertNotNull(App.dialog());
		assertTrue(App.texts(App.dialog().getWindow().getDecorView())
				.contains(a.getString(R.string.IDS_PURCHASE_REQUEST_IS_NOT_AUTHORIZED)));
	}

	/**
	 * Paid (set by this test code): the real startup goes through its dialogs to the main view.
	 */
	public void paidStartupEndsOnMainView() throws Exception {
		Activity a = App.startPaid();
		assertTrue(String.valueOf(a), a instanceof MainViewActivity);
	}

	/**
	 * Exit on the data-usage dialog ends the program before anything is sent.
	 */
	public void declinedDataUsageEndsProgram() throws Exception {
		Activity start = App.start();
		assertTrue(start instanceof StartupScreen);
		button(AlertDialog.BUTTON_NEGATIVE);
		App.settle(500);
		assertTrue(start.isFinishing() || start.isDestroyed());
		assertNull(App.current());
	}

	private static void button(int which) {
		((AlertDialog) App.dialog()).getButton(which).performClick();
	}
}
