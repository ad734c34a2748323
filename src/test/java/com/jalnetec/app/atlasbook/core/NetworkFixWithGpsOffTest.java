package com.jalnetec.app.atlasbook.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;

import java.util.Arrays;

import launcher.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowScanResult;

import stubserver.AuthStub;

/**
 * With the GPS provider off, "Update location" on the home screen locates the phone through the
 * server: the serving cell and the access points of the last scan go to the "location" request,
 * and the address shown is the one nearest the server's fix, not the GPS fix's. (The "gps" name
 * falls to the location kit, which the stub's GPS config names.)
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkFixWithGpsOffTest {

	@After
	public void unpaid() {
		AuthStub.setPaid(false);
	}

	@Test
	public void homeScreenShowsTheAddressOfTheNetworkFix() throws Exception {
		Activity main = App.startPaid();
		App.settle(5000);
		assertEquals("1 Library Way", ((TextView) main.findViewById(R.id.mainview_address_street)).getText().toString());

		Application app = RuntimeEnvironment.getApplication();
		// GPS off: a phone then knows no GPS fix
		LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperator("310260");
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(100, 1002);
		shadowOf(tm).setCellLocation(cell);
		WifiManager wm = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		shadowOf(wm).setScanResults(Arrays.asList(ShadowScanResult.newInstance("lib", "66:77:88:99:aa:bb", "", -20, 2412)));

		main.onOptionsItemSelected(new RoboMenuItem(R.id.grid_update_location));
		App.settle(5000);
		assertEquals("77 Valley Rd", ((TextView) main.findViewById(R.id.mainview_address_street)).getText().toString());
	}
}
