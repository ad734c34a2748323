package com.jalnetec.app.atlasbook.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.ui.nav.android.NavView;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

import launcher.App;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import stubserver.AuthStub;
import stubserver.RequestHandler;
import stubserver.RouteStub;
import stubserver.ServerError;
import stubserver.Session;
import stubserver.TrafficStub;
import stubserver.VectorTileStub;

/**
 * Navigation to a place, with the stub server, which routes from the phone's fix (App: 33.6000,
 * -117.7000) north to the destination's latitude, then east: the plan-trip screen opened by a
 * place's Navigate, the route summary, turn-by-turn guidance as fixes arrive, a new route when a fix
 * leaves the route, the stop confirmation and arrival; route options changing the next request;
 * the incidents on the route and a detour around one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NavigationJobs {

	private final Vector<TPSElement> routeQueries = new Vector<TPSElement>();

	@After
	public void unpaid() {
		AuthStub.setPaid(false);
	}

	public void guidanceFromTheRouteSummaryToArrival() throws Exception {
		NavigationMainActivity nav = planTrip("Corner Coffee", "8", "Oak Ave", 33.6032, -117.6985);
		assertTrue(shows(nav, "Corner Coffee"));

		nav.findViewById(R.id.navigation_main_trip_summary_btn).performClick();
		for (int i = 0; i < 20 && !shows(nav, "Start: "); i++) {
			App.settle(500);
		}
		assertTrue(shows(nav, "0.3 Mi"));
		assertEquals(1, routeQueries.size());

		// the summary's menu starts guidance, whose thread is held before it waits for the route
		// until the route's reply has been handled
		ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
			public void println(String line) {
				try {
					Thread.sleep(line.endsWith("requestRouteInfo out") ? 2000 : 0);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		};
		assertTrue(App.menu("Navigate"));
		App.settle(3000);
		// the navigator on its map view (the GL view with its renderer): the turn ahead onto the
		// destination's street, its distance following the fixes along the route
		View map = find(nav.getWindow().getDecorView(), NavView.class);
		assertTrue(map != null && map.isShown());
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, ((NavView) map).getRenderMode());
		assertTrue(App.texts(nav.getWindow().getDecorView()).toString(), shows(nav, "0.2, Mi, Oak Ave"));
		drive(nav, new double[][] { { 33.6005, -117.7000 }, { 33.6010, -117.7000 } });
		assertTrue(App.texts(nav.getWindow().getDecorView()).toString(), shows(nav, "0.1, Mi, Oak Ave"));
		// the voice prompts went to the media player
		assertTrue(App.sounds > 0);

		// off the route: a new route from there
		int before = routeQueries.size();
		for (int i = 0; i < 8 && routeQueries.size() == before; i++) {
			drive(nav, new double[][] { { 33.6010 + i * 0.0001, -117.7030 } });
		}
		assertTrue(routeQueries.size() > before);
		assertNotNull(tpschild.getone((TPSElement) routeQueries.lastElement(), "recalc"));

		// stopping asks first; No keeps navigating
		back();
		assertTrue(App.texts(App.dialog().getWindow().getDecorView()).contains("Stop navigation"));
		((AlertDialog) App.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		App.settle(500);

		drive(nav, new double[][] { { 33.6020, -117.7030 }, { 33.6030, -117.7030 }, { 33.6032, -117.7020 },
				{ 33.6032, -117.7005 }, { 33.6032, -117.6992 }, { 33.6032, -117.6986 } });
		assertTrue(shows(nav, "You have arrived at"));
		// Back after arrival ends the trip
		back();
	}

	public void routeOptionsChangeTheNextRequest() throws Exception {
		NavigationMainActivity nav = planTrip("Corner Coffee", "8", "Oak Ave", 33.6032, -117.6985);
		nav.findViewById(R.id.navigation_main_option_button).performClick();
		Activity options = App.settle(1000);
		assertTrue(String.valueOf(options), options instanceof RouteOptionActivity);
		options.findViewById(R.id.nav_option_shortest).performClick();
		options.findViewById(R.id.nav_option_highway).performClick();
		options.findViewById(R.id.route_option_save).performClick();
		App.settle(500);
		((AlertDialog) App.dialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(App.settle(1000) == nav);
		assertTrue(shows(nav, "Shortest"));

		nav.findViewById(R.id.navigation_main_trip_summary_btn).performClick();
		for (int i = 0; i < 20 && routeQueries.size() == 0; i++) {
			App.settle(500);
		}
		TPSElement style = tpschild.getone((TPSElement) routeQueries.lastElement(), "route-style");
		assertEquals("shortest", tpsstr.get(style, "optimize"));
		assertEquals("highway", tpsstr.get(tpschild.getone(style, "avoid"), "value"));
	}

	public void incidentsOnTheRouteAndADetour() throws Exception {
		NavigationMainActivity nav = planTrip("Valley Fuel", "77", "Valley Rd", 33.6120, -117.6900);
		// traffic for navigation, so the route comes with the incidents on it
		nav.findViewById(R.id.navigation_main_option_button).performClick();
		Activity options = App.settle(1000);
		options.findViewById(R.id.nav_traffic_nav).performClick();
		options.findViewById(R.id.route_option_save).performClick();
		App.settle(500);
		((AlertDialog) App.dialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		App.settle(1000);
		nav.findViewById(R.id.navigation_main_navigation_btn).performClick();
		App.settle(3000);
		drive(nav, new double[][] { { 33.6005, -117.7000 }, { 33.6010, -117.7000 }, { 33.6015, -117.7000 } });
		assertTrue(App.menu("Incidents"));
		Activity incidents = App.settle(1000);
		assertTrue(String.valueOf(incidents), incidents instanceof TrafficIncidentActivity);
		assertTrue(shows(incidents, "Valley Rd"));
		ListView list = (ListView) incidents.findViewById(R.id.nav_incident_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		App.settle(1500);
		assertTrue(shows(incidents, "Accident, two lanes blocked"));
		int before = routeQueries.size();
		incidents.findViewById(R.id.nav_traffic_incident_detour_btn).performClick();
		App.settle(4000);
		assertTrue(App.current() == nav);
		assertTrue(routeQueries.size() > before);
		TPSElement avoid = tpschild.getone((TPSElement) routeQueries.lastElement(), "detour-avoid");
		assertNotNull(avoid);
		// the detour and the current route compared; accepted, the detour (east on Oak Ave first,
		// away from the incident's stretch of Valley Rd) is the route followed to the destination,
		// with no new route on the way
		String compare = App.texts(App.dialog().getWindow().getDecorView()).toString();
		assertTrue(compare, compare.startsWith("[Choose one:, Detour: ") && compare.contains(", Current: ")
				&& compare.contains(", Accept"));
		ListView rows = (ListView) App.dialog().findViewById(R.id.navigation_detour_compara_list);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Button accept = ((AlertDialog) App.dialog()).getButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(accept.isEnabled());
		accept.performClick();
		App.settle(1000);
		assertTrue(shows(nav, "Oak Ave"));
		int routes = routeQueries.size();
		drive(nav, new double[][] { { 33.6015, -117.6960 }, { 33.6015, -117.6920 }, { 33.6040, -117.6900 },
				{ 33.6080, -117.6900 }, { 33.6118, -117.6900 } });
		assertEquals(routes, routeQueries.size());
		assertTrue(shows(nav, "You have arrived at"));
		// with no incidents cached (key -999, as the route summary keeps then) the list opens empty
		Intent none = new Intent(nav, TrafficIncidentActivity.class);
		none.putExtra("KEY_OF_CACHE", -999);
		nav.startActivity(none);
		Activity empty = App.settle(500);
		assertTrue(String.valueOf(empty), empty instanceof TrafficIncidentActivity);
		assertEquals(0, ((ListView) empty.findViewById(R.id.nav_incident_list)).getAdapter().getCount());
		back();
		back();
	}

	/**
	 * Starts the program past the subscription gate, records the route queries the stub answers and
	 * opens navigation to a place as a place's Navigate button does.
	 */
	private NavigationMainActivity planTrip(String name, String number, String street, double lat,
			double lon) throws Exception {
		Activity home = App.startPaid();
		final RouteStub routes = RouteStub.register(App.server());
		App.server().register("route", new RequestHandler() {
			public MutableTPSElement handle(TPSElement query, Session session) throws ServerError {
				routeQueries.addElement(query);
				return routes.handle(query, session);
			}
		});
		TrafficStub.register(App.server(), routes);
		VectorTileStub.register(App.server(), routes);
		Location l = new Location(null, number, street, "Lakeview", null, "CA", "92001", "USA");
		l.setLatitude(lat);
		l.setLongitude(lon);
		ownFix(App.lat, App.lon);
		MenuHelper.openNavigation(home, new Place(name, l));
		Activity nav = App.settle(1000);
		for (int i = 0; i < 20 && !(nav instanceof NavigationMainActivity); i++) {
			nav = App.settle(500);
		}
		assertTrue(String.valueOf(nav), nav instanceof NavigationMainActivity);
		return (NavigationMainActivity) nav;
	}

	/**
	 * Gives the fixes one by one.
	 */
	private void drive(Activity nav, double[][] fixes) {
		for (int i = 0; i < fixes.length; i++) {
			App.fix(fixes[i][0], fixes[i][1]);
			ownFix(fixes[i][0], fixes[i][1]);
			App.settle(4000);
		}
	}

	/**
	 * The app's location service: the app keeps the context it first ran with (its engines are
	 * singletons), which in a JVM running more than one test is not this test's application. That
	 * service gets GPS on and the fix too.
	 */
	private static void ownFix(double lat, double lon) {
		LocationManager own = (LocationManager) UiEngine.getInstance().getAppContenxt()
				.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		if (own != RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)) {
			Shadows.shadowOf(own).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			android.location.Location l = new android.location.Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(lat);
			l.setLongitude(lon);
			l.setAccuracy(5);
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			Shadows.shadowOf(own).simulateLocation(l);
		}
	}


	/** The first view of the given class in a view tree, or null. */
	private static View find(View v, Class<?> c) {
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), c);
			if (found != null) {
				return found;
			}
		}
		return c.isInstance(v) ? v : null;
	}

	private static boolean shows(Activity a, String text) {
		return App.texts(a.getWindow().getDecorView()).toString().indexOf(text) >= 0;
	}

	private static void back() {
		App.back();
		App.settle(1000);
	}
}
