/*
 * Runs under Robolectric: the shadow LocationManager enables providers and injects fixes, and
 * idling the main looper delivers them to an IGpsObserver that appends to the fixes and errors
 * lists. The first test walks one factory instance through request, accuracy filtering, cancel and
 * an unserved provider in that order. The second calls a NimLocationListener's observer directly
 * with a network fix and checks that GPSSettings.clone gives a provider list of its own.
 */
package com.jalnetec.pal.android.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A fix of the device's GPS provider reaches the request's observer as a navigable NimLocation,
 * fixes less accurate than asked are dropped, a provider nobody serves is reported as error 2, and
 * a cancelled request hears nothing more. The factory is process-wide, so one test uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsFactoryTest {

	/**
	 * JUnit builds a new test instance per test method, so both lists start empty in each test.
	 */
	private final List<Location> fixes = new ArrayList<Location>();
	private final List<Integer> errors = new ArrayList<Integer>();

	private final IGpsObserver observer = new IGpsObserver() {
		public void onLocationChanged(Location location) {
			fixes.add(location);
		}

		public void onLocationError(int errorCode) {
			errors.add(errorCode);
		}
	};

	/**
	 * Builds a GPS-provider fix at a fixed point with the given accuracy, stamped with the current
	 * wall-clock and elapsed-realtime time.
	 */
	private static Location fix(float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(42.36);
		l.setLongitude(-71.06);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	/**
	 * Accuracy 50 is the threshold the tests work against: fix(500) is worse and is dropped,
	 * fix(20) and fix(10) are better.
	 */
	private static GPSSettings settings(String provider) {
		GPSSettings s = new GPSSettings();
		s.gpsProviderNames.add(provider);
		s.accuracy = 50;
		s.cycleTime = 1000;
		s.singleShot = true;
		return s;
	}

	@Test
	public void gpsFixReachesTheObserver() {
		Context ctx = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		GpsFactory factory = GpsFactory.getInstance(ctx);
		assertTrue(factory.isGPSProviderEnabled(LocationManager.GPS_PROVIDER));

		factory.requestGPS(settings(LocationManager.GPS_PROVIDER), observer);
		// An accuracy of 500 fails the threshold of 50, so no fix reaches the observer.
		shadowOf(lm).simulateLocation(fix(500));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, fixes.size());

		// updates were asked for once a second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		shadowOf(lm).simulateLocation(fix(20));
		shadowOf(Looper.getMainLooper()).idle();
		// The message carries the errors list, so a failure also shows any error codes the
		// observer got.
		assertEquals("errors " + errors, 1, fixes.size());
		assertTrue(fixes.get(0) instanceof NimLocation);
		assertTrue(((NimLocation) fixes.get(0)).isNavigable());
		assertEquals(42.36, fixes.get(0).getLatitude(), 1e-9);

		// After cancelRequest even an accurate fix must not arrive, and no error may be reported
		// for it.
		factory.cancelRequest(observer);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		shadowOf(lm).simulateLocation(fix(10));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, fixes.size());
		assertEquals(0, errors.size());

		// the factory is process-wide, so the unserved provider is checked with the same instance
		factory.requestGPS(settings("no_such_provider"), observer);
		// The error is checked straight after requestGPS without idling the looper, so it is
		// reported during the call itself.
		assertEquals(1, errors.size());
		assertEquals(2, errors.get(0).intValue());
		factory.cancelRequest(observer);
	}

	@Test
	public void networkFixIsNotNavigable() {
		GPSSettings s = settings("network");
		NimLocationListener listener = new NimLocationListener(s, observer);
		Location l = fix(30);
		l.setProvider(LocationManager.NETWORK_PROVIDER);
		// Calls the observer inside the listener directly, bypassing LocationManager; a
		// network-provider fix still arrives as a NimLocation, but not a navigable one.
		listener.mGpsObserver.onLocationChanged(l);
		assertEquals(1, fixes.size());
		assertTrue(!((NimLocation) fixes.get(0)).isNavigable());
		// Clearing the copy's provider list leaves the original's single entry in place.
		GPSSettings copy = s.clone();
		copy.gpsProviderNames.clear();
		assertEquals(1, s.gpsProviderNames.size());
	}
}
