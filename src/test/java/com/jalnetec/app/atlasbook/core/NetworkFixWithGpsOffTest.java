package com.jalnetec.app.atlasbook.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.nb.location.network.AbstractNetworkType;
import com.jalnetec.nb.location.network.GSMNetwork;

import launcher.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AuthStub;

/**
 * With the GPS provider off from the start, the startup ends on the home screen located through
 * the server: the serving cell and the access points of the last scan (App's device) go to the
 * "location" request, and the address shown is the one nearest the server's fix. (The "gps" name
 * falls to the location kit, which the GPS config of the stub's device settings names; the
 * startup reads it before the language filesets are downloaded.) With GPS on again, "Update
 * location" shows the address of the GPS fix. A phone with no network operator gives no cell entry.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkFixWithGpsOffTest {

	@After
	public void unpaid() {
		AuthStub.setPaid(false);
	}

	@Test
	public void homeScreenShowsTheAddressOfTheNetworkFix() throws Exception {
		Activity main = App.startPaid(false);
		App.settle(5000);
		assertEquals("77 Valley Rd", ((TextView) main.findViewById(R.id.mainview_address_street)).getText().toString());

		App.gps(true);
		assertTrue(App.menu("grid_update_location"));
		App.settle(5000);
		assertEquals("1 Library Way", ((TextView) main.findViewById(R.id.mainview_address_street)).getText().toString());

		// a phone with no network operator gives no cell entry
		TelephonyManager tm = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperator("");
		for (AbstractNetworkType t : UiEngine.getInstance(main).getDeviceMonitorEngine().getNetworkStack()) {
			assertFalse(t instanceof GSMNetwork);
		}
	}
}
