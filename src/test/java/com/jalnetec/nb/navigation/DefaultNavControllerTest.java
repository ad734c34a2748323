/*
 * Every test starts a controller on a stub network whose route, traffic, vector tile and
 * pronunciation handlers answer for one shared route stub. A wrapper on "route" records each query
 * before the stub answers it. A single Recorder is the route, nav and announcement listener, and
 * hands over a trip only after its request completes. Routes are asked for with doNav and followed
 * by feeding synthetic GPS fixes to updateNav; along() places each fix at a distance along the
 * north-then-east route. tearDown destroys the controller before closing the network.
 */
package com.jalnetec.nb.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalnetec.ab.StubNetwork;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.data.DataRoad;
import com.jalnetec.nb.data.DataVectorTile;
import com.jalnetec.nb.data.GPSPositionData;
import com.jalnetec.nb.data.IConfigData;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.navigation.internal.TrafficHandlerImpl;
import com.jalnetec.nb.navigation.internal.TrafficInformationImpl;
import com.jalnetec.nb.navigation.internal.Trip;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.util.Spatial;

import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.PronunStub;
import stubserver.RequestHandler;
import stubserver.RouteStub;
import stubserver.ServerError;
import stubserver.Session;
import stubserver.TrafficStub;
import stubserver.VectorTileStub;

/**
 * Drives the navigation controller with a route from the stub server and GPS fixes along it:
 * guidance follows the maneuvers, leaving the route makes it ask for a new one, and reaching the
 * destination ends the trip.
 */
public class DefaultNavControllerTest {

	// The stub routes north from the origin to the destination's latitude, then east.
	private static final double O_LAT = 33.6000, O_LON = -117.7100;
	/**
	 * The route turns at (D_LAT, O_LON). The north leg covers 0.01° of latitude, about 1.11 km,
	 * and the east leg 0.01° of longitude at this latitude, about 0.93 km, so the route is about
	 * 2.04 km long.
	 */
	private static final double D_LAT = 33.6100, D_LON = -117.7000;

	private StubNetwork net;
	/**
	 * Every route query the server has seen, in order of arrival; the recalc tests read its last
	 * element.
	 */
	private Vector routeQueries = new Vector();
	private Recorder recorder = new Recorder();
	private NavController controller;
	/**
	 * Each fix adds 8 to this value, so fix times keep rising within a test.
	 */
	private long gpsTime = 1000000000L;

	@Before
	public void setUp() throws Exception {
		net = new StubNetwork("5550009");
		final RouteStub routes = RouteStub.register(net.server);
		// record each route query, then let the stub answer it
		net.server.register("route", new RequestHandler() {
			public MutableTPSElement handle(TPSElement query, Session session) throws ServerError {
				routeQueries.addElement(query);
				return routes.handle(query, session);
			}
		});
		// The traffic and vector tile stubs are given the route stub.
		TrafficStub.register(net.server, routes);
		VectorTileStub.register(net.server, routes);
		PronunStub.register(net.server);
		// Three identical guidance sets; the Recorder is passed as route, nav and announcement
		// listener.
		controller = NavController.getInstance(net.context, Preferences.getInstance(),
				new IConfigData[] { config(), config(), config() }, recorder, recorder, recorder);
	}

	@After
	public void tearDown() throws Exception {
		controller.destroy(null);
		net.close();
	}

	/** A guidance set: one instruction per maneuver position, each a single sound. */
	private static IConfigData config() {
		// Each instruction's sound id is its position name, so the sounds the Recorder hears, such
		// as "turn", show which position was announced.
		final MutableTPSElement root = new MutableTPSElement("config");
		MutableTPSElement section = new MutableTPSElement("section", root);
		tpsstr.set(section, "name", "long");
		String[] pos = { "continue", "prepare", "turn", "recalc", "calc" };
		for (int i = 0; i < pos.length; i++) {
			MutableTPSElement inst = new MutableTPSElement("instruction", section);
			tpsstr.set(inst, "pos", pos[i]);
			tpsstr.set(new MutableTPSElement("sound", inst), "id", pos[i]);
		}
		return new IConfigData() {
			public Object getNative() {
				return root;
			}
		};
	}

	private static Place place(double lat, double lon) {
		Location loc = new Location();
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		Place p = new Place();
		p.setLocation(loc);
		return p;
	}

	/**
	 * Every fix has speed 13.4 and an uncertainty of 5 in each field; only position and heading
	 * differ.
	 */
	private GPSPositionData fix(double lat, double lon, double heading) {
		GPSPositionData f = new GPSPositionData();
		f.setLatitude(lat);
		f.setLongitude(lon);
		f.setHeading(heading);
		f.setSpeed(13.4);
		f.setUncertaintyMag(5);
		f.setUncertaintyAxis(5);
		f.setUncertaintyPerp(5);
		gpsTime += 8;
		f.setTime(gpsTime);
		return f;
	}

	private ITrip requestRoute() throws Exception {
		return requestRoute(O_LAT, O_LON, D_LAT, D_LON, new RouteConfiguration());
	}

	private ITrip requestRoute(double oLat, double oLon, double dLat, double dLon,
			RouteConfiguration config) throws Exception {
		RouteParameters rp = new RouteParameters(place(oLat, oLon), place(dLat, dLon),
				new RouteOptions("", 0, 0, 0), config);
		// The history holds one fix at the origin heading north (0).
		GPSHistory history = new GPSHistory(Preferences.getInstance().getMinSpeedValidHeading());
		history.addPosition(fix(oLat, oLon, 0));
		rp.setGpsHistory(history);
		controller.doNav(rp);
		// Blocks until the Recorder has a completed route, or fails after 10 s.
		return recorder.nextRoute();
	}

	/**
	 * @return a fix at the given distance along the stub's route (north, then east)
	 */
	private GPSPositionData along(double meters) {
		// Both leg lengths come from Spatial.losDistance between the route's end points, so
		// positions line up with the controller's own distances.
		double north = Spatial.losDistance(O_LAT, O_LON, D_LAT, O_LON, null);
		double east = Spatial.losDistance(D_LAT, O_LON, D_LAT, D_LON, null);
		// On the north leg latitude is interpolated linearly; for example, half the north length
		// gives latitude 33.6050.
		if (meters <= north)
			return fix(O_LAT + (D_LAT - O_LAT) * meters / north, O_LON, 0);
		// Past the corner the fraction along the east leg is capped at 1, so any distance beyond
		// the route's end stays at the destination with heading 90.
		double f = Math.min(1.0, (meters - north) / east);
		return fix(D_LAT, O_LON + (D_LON - O_LON) * f, 90);
	}

	/** Drives along the route from one distance to another, one fix per 100 m. */
	private NavigationState drive(ITrip trip, double from, double to) throws NBException {
		// Both ends are inclusive in steps of 100 m: drive(trip, 0, 400) sends fixes at 0, 100,
		// 200, 300 and 400 m.
		for (double m = from; m <= to; m += 100)
			controller.updateNav(along(m), trip);
		return trip.getNavigationState();
	}

	@Test
	public void guidanceFollowsTheManeuvers() throws Exception {
		ITrip trip = requestRoute();
		RouteInformation ri = trip.getRouteInfo();
		assertEquals(2, ri.getManeuverCount());
		assertTrue(ri.getManeuver(0).getCommand().startsWith("TR."));
		assertTrue(ri.getManeuver(1).isDestinationManuever());
		// the road names' pronunciations are fetched after the route
		String road = ri.getManeuver(0).getCurrentRoadInfo().getPronun();
		// Polls for the pronunciation every 100 ms, for up to 5 s.
		for (int i = 0; i < 50 && ri.getVoiceFile(road) == null; i++)
			Thread.sleep(100);
		assertNotNull(ri.getVoiceFile(road));

		NavigationState ns = drive(trip, 0, 400);
		assertEquals(0, ns.getCurrManeuverNumber());
		double turnLeft = ns.getTurnRemainDistance();
		double tripLeft = ns.getTripRemainDistance();
		drive(trip, 500, 1000);
		// ns came from the first drive; these checks expect it to show the state after the later
		// fixes.
		assertEquals(0, ns.getCurrManeuverNumber());
		// The fixes moved from 400 m to 1000 m, 600 m further on, so both remaining distances must
		// have dropped by more than 500 m.
		assertTrue(ns.getTurnRemainDistance() < turnLeft - 500);
		assertTrue(ns.getTripRemainDistance() < tripLeft - 500);
		// the turn is announced when it is near
		assertTrue(recorder.played.contains("turn"));

		// round the corner and go east
		drive(trip, 1200, 1500);
		// 1200 m is past the corner at about 1.11 km, so the second maneuver is current.
		assertEquals(1, ns.getCurrManeuverNumber());
		assertTrue(ns.getTripRemainDistance() < tripLeft - 1000);
		// With only the destination maneuver left, the distance to the next turn is the distance
		// to the end of the trip.
		assertTrue(ns.getTurnRemainDistance() == ns.getTripRemainDistance());
	}

	@Test
	public void leavingTheRouteAsksForANewOne() throws Exception {
		ITrip trip = requestRoute();
		drive(trip, 0, 500);
		// The query count before leaving the route; the loop below stops as soon as a new query
		// arrives.
		int queries = routeQueries.size();
		// head east, half a kilometer off the first leg
		for (int i = 0; i < 4 && routeQueries.size() == queries; i++) {
			// Each fix is 0.004° north and at least 0.006° east of the origin, so it lies away
			// from the first leg, heading east; at most four fixes are sent, 200 ms apart.
			controller.updateNav(fix(O_LAT + 0.004, O_LON + 0.006 + i * 0.001, 90), trip);
			Thread.sleep(200);
		}
		// The new route is handed over only once its request completes.
		ITrip rerouted = recorder.nextRoute();
		assertTrue(routeQueries.size() > queries);
		// The recalc query must carry a "recalc" child that gives off-route as its reason.
		TPSElement recalc = tpschild.getone((TPSElement) routeQueries.lastElement(), "recalc");
		assertNotNull(recalc);
		assertEquals("off-route", tpsstr.get(recalc, "why"));
		assertTrue(rerouted != trip);
	}

	@Test
	public void aRecalcWithNoEarlierRouteStillGetsARoute() throws Exception {
		RouteParameters rp = new RouteParameters(place(O_LAT, O_LON), place(D_LAT, D_LON),
				new RouteOptions("", 0, 0, 0), new RouteConfiguration());
		// A recalc reason is set, but no earlier trip exists for this controller.
		rp.setRecalcReason(5);
		GPSHistory history = new GPSHistory(Preferences.getInstance().getMinSpeedValidHeading());
		history.addPosition(fix(O_LAT, O_LON, 0));
		rp.setGpsHistory(history);
		controller.doNav(rp);
		recorder.nextRoute();
		// Without an earlier route, the query is sent with no "recalc" child.
		assertTrue(tpschild.getone((TPSElement) routeQueries.lastElement(), "recalc") == null);
	}

	@Test
	public void arrivalEndsTheTrip() throws Exception {
		ITrip trip = requestRoute();
		NavigationState ns = drive(trip, 0, 1800);
		assertEquals(1, ns.getCurrManeuverNumber());
		// At 1800 m, about 240 m before the end, status 8 is not yet reached.
		assertTrue(ns.getStatus() != 8);
		// the destination instruction plays inside its instruction distance; the next fix arrives
		drive(trip, 1900, 2000);
		// The destination announcement uses the "turn" sound id from the guidance set.
		assertTrue(recorder.played.lastElement().equals("turn"));
		assertEquals(8, trip.getNavigationState().getStatus());
		// The same status 8 must also have reached the Recorder through onStateChange.
		assertTrue(recorder.states.contains(new Integer(8)));
	}

	@Test
	public void tilesOfTheComingTurnAreFetched() throws Exception {
		ITrip trip = requestRoute();
		drive(trip, 0, 300);
		VectorMapInformation map = trip.getVectorMapInfo();
		// The zoom comes from the map's properties; the tile sought is the one holding the corner
		// at (D_LAT, O_LON).
		int tz = map.getProperty().getTz();
		int[] tx = new int[1], ty = new int[1];
		Spatial.latlonToTile(D_LAT, O_LON, tz, tx, ty);
		DataVectorTile tile = null;
		// Polls every 100 ms for up to 5 s, since the tile arrives after the fixes.
		for (int i = 0; i < 50 && tile == null; i++) {
			Thread.sleep(100);
			tile = map.getTile(tx[0], ty[0], tz, false, 0);
		}
		assertNotNull("turn tile not fetched", tile);
		// the tile holds the route's legs
		boolean routeRoad = false;
		// Stays true once any road in the tile is of kind "route".
		for (int i = 0; i < tile.roads.size(); i++)
			routeRoad |= "route".equals(((DataRoad) tile.roads.elementAt(i)).kind);
		assertTrue(routeRoad);
	}

	@Test
	public void incidentsOnTheRouteAreTracked() throws Exception {
		RouteConfiguration config = new RouteConfiguration();
		// With traffic on, the route comes back with incidents attached.
		config.setProperty(RouteConfiguration.TRAFFIC, true);
		// north along Main St, past the stub's road works incident, then east
		double oLat = 33.5950, oLon = -117.7010;
		ITrip trip = requestRoute(oLat, oLon, 33.6100, -117.6900, config);
		TrafficIncidentPlace incident = trip.getTrafficInfo().getTrafficIncident(0);
		assertNotNull(incident);
		assertEquals("Main St", incident.getRoad());
		assertEquals(1, trip.getTrafficInfo().getTrafficIncidents(0).size());
		assertEquals(1, trip.getTrafficInfo().getTrafficIncidentsCount(0));
		// The incident is expected at latitude 33.6018 on the origin's longitude, about 0.0068°
		// north, roughly 760 m from the start, within 10 m.
		double atMeters = Spatial.losDistance(oLat, oLon, 33.6018, oLon, null);
		assertEquals(atMeters, incident.getDistanceFromStartOfTrip(), 10);

		// Fixes at i = 0 to 3 step about 100 m north each (0.0009°), stopping near 300 m, before
		// the incident.
		for (int i = 0; i <= 3; i++)
			controller.updateNav(fix(oLat + i * 0.0009, oLon, 0), trip);
		TrafficState ts = trip.getTrafficState();
		assertEquals(0, ts.getNextIncidentManeuver());
		// The distance to the next incident is its distance from the start minus the distance
		// already driven.
		assertEquals(atMeters - trip.getNavigationState().getDistanceFromStartofTrip(),
				ts.getNextIncidentDistance(), 10);
		// past it, no incident is ahead
		for (int i = 10; i <= 12; i++)
			controller.updateNav(fix(oLat + i * 0.0009, oLon, 0), trip);
		assertEquals(-1, ts.getNextIncidentManeuver());

		// a traffic update for the route brings the incident back with a new session
		TrafficInformationImpl ti = (TrafficInformationImpl) trip.getTrafficInfo();
		// The session before the update; the update must replace it.
		String session = ti.getTrafficRecordIndentifier().getSessionValue();
		new TrafficHandlerImpl(new TrafficParameters(), (Trip) trip, recorder)
				.startRequest(new TrafficParameters());
		// onTrafficUpdated puts the trip on the queue, and the test waits up to 10 s for it.
		assertTrue(recorder.trafficUpdates.poll(10, TimeUnit.SECONDS) == trip);
		assertTrue(!session.equals(ti.getTrafficRecordIndentifier().getSessionValue()));
		assertEquals("Main St", ti.getTrafficIncident(0).getRoad());
	}

	/** Listens to the controller like the app does and records what it hears. */
	private static class Recorder implements RouteListener, NavListener, AnnouncementListener {
		/**
		 * Filled only in onRequestComplete, so nextRoute never returns a trip whose request is
		 * still running.
		 */
		final LinkedBlockingQueue routes = new LinkedBlockingQueue();
		/**
		 * Set by onRouteProcessed and cleared when its request completes, so each route is queued
		 * once at most.
		 */
		ITrip lastRoute;
		final Vector states = new Vector();
		final Vector played = new Vector();
		final LinkedBlockingQueue trafficUpdates = new LinkedBlockingQueue();

		/**
		 * @return the next route, once its request has completed (as the app, which follows a
		 *         route only then)
		 */
		ITrip nextRoute() throws InterruptedException {
			ITrip trip = (ITrip) routes.poll(10, TimeUnit.SECONDS);
			assertNotNull("no route arrived", trip);
			return trip;
		}

		public void onRouteProcessed(ITrip trip) {
			lastRoute = trip;
		}

		public void onDetourProcessed(ITrip trip) {
		}

		public boolean beforeUpdateRoute(ITrip trip) {
			return true;
		}

		public void onNavUpdateCompleted(ITrip trip) {
		}

		public void onPositionUpdated(ITrip trip) {
		}

		public void onStateChange(int state) {
			states.addElement(new Integer(state));
		}

		public void onTrafficUpdated(ITrip trip) {
			trafficUpdates.add(trip);
		}

		public void play(NavAudio audio) {
			for (Enumeration e = audio.getAudioFileNames(); e.hasMoreElements();)
				played.addElement(e.nextElement());
			// Reports each clip as played at once, without playing any audio.
			audio.onAudioPlayed();
		}

		public void onRequestStart(NBHandler handler) {
		}

		public void onRequestProgress(int percent, NBHandler handler) {
		}

		public void onRequestComplete(NBHandler handler) {
			if (lastRoute != null)
				routes.add(lastRoute);
			lastRoute = null;
		}

		public void onRequestCancelled(NBHandler handler) {
		}

		public void onRequestError(NBException e, NBHandler handler) {
		}

		public void onRequestTimedOut(NBHandler handler) {
		}
	}
}
