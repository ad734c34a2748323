/*
 * Drives the process-wide location provider under Robolectric, with GPS turned on in a shadowed
 * LocationManager and a listener that records fixes and error codes in two lists. A one-shot
 * request is made, a fix is simulated, and the main looper is idled so the fix reaches the
 * listener. Two seconds later a second fix is simulated, and the test checks that it never
 * arrives. A request made with -1 must then report an error code. onDestroy runs in the finally
 * block, because getInstance hands back one shared object, and afterwards getInstance must throw.
 */
package com.alvatec.location.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.location.LocationException;
import com.alvatec.location.LocationListener;
import com.alvatec.location.LocationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The location provider is one per process until destroyed; a GPS one-shot request hands the
 * first fix of the device's GPS to its listener, with the valid mask of the fields the fix has,
 * and then stops; a network-only request with no radio to locate by fails with 9032.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {

	/**
	 * Fixes handed to the listener, in arrival order; the test checks its size to count how many
	 * fixes the one-shot request let through.
	 */
	private final List<Location> fixes = new ArrayList<Location>();
	/**
	 * Error codes handed to onLocationError; only the getOneFix call with -1 is expected to add
	 * one.
	 */
	private final List<Integer> errors = new ArrayList<Integer>();

	/**
	 * One listener serves both getOneFix calls, so both lists keep filling across the whole test.
	 */
	private final LocationListener listener = new LocationListenerImpl() {
		public void locationUpdated(Location location) {
			fixes.add(location);
		}

		public void onLocationError(int errorCode) {
			errors.add(errorCode);
		}
	};

	/**
	 * Builds a platform Location tagged with the GPS provider name, with fixed accuracy 12 and
	 * speed 3 so the test can check exact values. It carries both a wall-clock time and an
	 * elapsed-realtime stamp taken now.
	 */
	private static android.location.Location gpsFix(double lat, double lon) {
		android.location.Location l = new android.location.Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(12);
		l.setSpeed(3);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	@Test
	public void gpsOneShotDeliversOneFix() throws LocationException {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The shadow manager reports GPS as enabled before the provider is created and asked for a
		// fix.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		LocationProvider provider = LocationProvider.getInstance(new NBIContext(app, "token", "en-us"), null);
		// The second call passes nulls and must return the very same object, so later callers need
		// no context once an instance exists.
		assertSame(provider, LocationProvider.getInstance(null, null));
		try {
			provider.getOneFix(listener, -2);
			shadowOf(lm).simulateLocation(gpsFix(51.5, -0.12));
			// simulateLocation queues delivery on the main looper; idling runs the queued
			// callbacks before the assertions read the list.
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals(1, fixes.size());
			Location fix = fixes.get(0);
			assertEquals(51.5, fix.getLatitude(), 1e-9);
			assertEquals(-0.12, fix.getLongitude(), 1e-9);
			assertEquals(12f, fix.getAccuracy(), 1e-6f);
			// The mask is compared as a whole: 0x04|0x10|0x20|0x80 = 180. Any missing or extra
			// flag fails the assertion.
			assertEquals(4 | 0x10 | 0x20 | 0x80, fix.getValid());

			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
			shadowOf(lm).simulateLocation(gpsFix(51.6, -0.13));
			shadowOf(Looper.getMainLooper()).idle();
			// The count stays at 1 after the later fix, which shows the one-shot request stopped
			// after its first fix.
			assertEquals(1, fixes.size());

			provider.getOneFix(listener, -1);
			// The looper is not idled after this call, so the error must be reported inside
			// getOneFix itself.
			assertEquals(1, errors.size());
			assertEquals(9032, errors.get(0).intValue());
		} finally {
			provider.onDestroy();
		}
		try {
			LocationProvider.getInstance(null, null);
			fail("a destroyed provider is gone");
		} catch (LocationException e) {
			// Only checks that "2000" appears somewhere in the message.
			assertTrue(e.getMessage().indexOf("2000") >= 0);
		}
	}
}
