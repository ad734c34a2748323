package stubserver;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.GPSPositionData;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsint;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.util.Spatial;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the server's "route" service. A route is computed from the query's points: from
 * the origin (its point, or the last of its GPS fixes) first straight north or south to the
 * destination's latitude, then straight east or west to the destination, giving a turn maneuver
 * ("TR.L"/"TR.R") at the corner and an arrival ("DT.") at the destination; when the corner falls
 * on one of the ends the route is a single straight leg. Each leg is named after the street of
 * the data set nearest to it; the name is also its pronunciation id (see PronunStub). A "recreate-route" query returns the stored route of that id; a
 * maneuver slice (want-maneuvers) cuts the route and marks its end as unfinished ("DT.U"). With
 * want-realtime-traffic the reply carries the incidents of TrafficData that lie on the route.
 * A query with detour-avoid stretches (start and length along the route of their route id) gets
 * the route, or else the other corner route (east or west first), that runs along none of them;
 * when both do, or the route has no corner, the reply is a "no-detour" error.
 */
public class RouteStub implements RequestHandler {

	/** Polyline coordinate unit: 180 / 2^25 degrees. */
	static final double LATLON_UNIT = 180.0 / (1 << 25);

	/** Travel speed of every leg, in m/s (about 30 mph). */
	static final double SPEED = 13.4;

	/** Longest polyline segment, in meters. */
	private static final double SEGMENT_LENGTH = 100.0;

	/** Legs closer than this to a point of the route count as degenerate, in meters. */
	private static final double MIN_LEG = 10.0;

	/** Step between the points of an avoided stretch, in meters. */
	private static final double STEP = 10.0;

	/** A route runs along an avoided point this close to one of its legs, in meters. */
	private static final double NEAR = 20.0;

	/** Avoided points this close to the route's origin or destination are passed anyway, in meters. */
	private static final double ENDS = 50.0;

	/** Route points (double[]{lat, lon, ...}) by route id in hex. */
	private Hashtable routes = new Hashtable();

	private int nextRoute = 1;

	/**
	 * Registers a new stub for "route".
	 */
	public static RouteStub register(StubServer server) {
		RouteStub stub = new RouteStub();
		server.register("route", stub);
		return stub;
	}

	public MutableTPSElement handle(TPSElement query, Session session) throws ServerError {
		double[] points;
		boolean noDetour = false;
		TPSElement recreate = tpschild.getone(query, "recreate-route");
		if (recreate != null) {
			points = getRoute(recreate.getAttr("route-id"));
			if (points == null)
				throw new ServerError(3, "unknown route");
		} else {
			double[] origin = readOrigin(tpschild.getone(query, "origin"));
			TPSElement dest = tpschild.getone(query, "destination");
			if (origin == null || dest == null)
				throw new ServerError(3, "route query without origin or destination");
			TPSElement destPoint = tpschild.getone(dest, "point");
			points = corners(origin[0], origin[1], tpsdouble.get(destPoint, "lat"),
					tpsdouble.get(destPoint, "lon"));
			if (tpschild.exists(query, "detour-avoid")) {
				double[] around = detour(points, query.enumChildren("detour-avoid"));
				noDetour = around == null;
				if (around != null)
					points = around;
			}
		}
		byte[] routeId = newRouteId(points);

		MutableTPSElement reply = new MutableTPSElement("route-reply");
		reply.setAttr("route-id", routeId);
		int legs = points.length / 2 - 1;
		if (legs == 0 || noDetour) {
			MutableTPSElement error = new MutableTPSElement("route-error", reply);
			tpsstr.set(error, "type", legs == 0 ? "empty-route" : "no-detour");
			return reply;
		}

		int end = legs;
		TPSElement want = tpschild.getone(query, "want-maneuvers");
		if (want != null && tpschild.getone(want, "sliceres") != null) {
			int sliceEnd = tpsint.get(tpschild.getone(want, "sliceres"), "end");
			if (sliceEnd > 0 && sliceEnd < end)
				end = sliceEnd;
		}
		for (int i = 0; i < end; i++) {
			String command;
			if (i == legs - 1)
				command = "DT.";
			else if (i == end - 1)
				command = "DT.U";
			else
				command = turn(points, i);
			maneuver(reply, points, i, command);
		}

		if (tpschild.exists(query, "want-route-extents"))
			extents(reply, points);
		if (tpschild.exists(query, "want-realtime-traffic")) {
			TrafficData.incidents(reply, points);
			MutableTPSElement record = new MutableTPSElement("traffic-record-identifier", reply);
			tpsstr.set(record, "value", hex(routeId));
		}
		return reply;
	}

	/**
	 * @return the route points of a route id, or null when unknown
	 */
	synchronized double[] getRoute(byte[] routeId) {
		return routeId == null ? null : (double[]) routes.get(hex(routeId));
	}

	/**
	 * @return every route computed so far (double[] of lat, lon pairs)
	 */
	synchronized Enumeration getRoutes() {
		return routes.elements();
	}

	private synchronized byte[] newRouteId(double[] points) {
		int n = nextRoute++;
		byte[] id = new byte[] { 'R', (byte) (n >> 16), (byte) (n >> 8), (byte) n };
		routes.put(hex(id), points);
		return id;
	}

	static String hex(byte[] b) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			s.append(Character.forDigit((b[i] >> 4) & 15, 16));
			s.append(Character.forDigit(b[i] & 15, 16));
		}
		return s.toString();
	}

	/**
	 * @return lat, lon of the origin element: its point, or else its latest GPS fix
	 */
	private static double[] readOrigin(TPSElement origin) throws ServerError {
		if (origin == null)
			return null;
		TPSElement point = tpschild.getone(origin, "point");
		if (point != null)
			return new double[] { tpsdouble.get(point, "lat"), tpsdouble.get(point, "lon") };
		double[] latest = null;
		for (Enumeration e = origin.enumChildren("gps"); e.hasMoreElements();) {
			try {
				GPSPositionData fix = new GPSPositionData(((TPSElement) e.nextElement())
						.getAttr("packed"));
				latest = new double[] { fix.getLatitude(), fix.getLongitude() };
			} catch (NBException ex) {
				throw new ServerError(3, "bad gps fix in origin");
			}
		}
		return latest;
	}

	/**
	 * @return the route points: origin, the corner unless it falls on an end, destination
	 */
	static double[] corners(double olat, double olon, double dlat, double dlon) {
		double toCorner = Spatial.losDistance(olat, olon, dlat, olon, null);
		double fromCorner = Spatial.losDistance(dlat, olon, dlat, dlon, null);
		if (toCorner < MIN_LEG && fromCorner < MIN_LEG)
			return new double[] { olat, olon };
		if (toCorner < MIN_LEG || fromCorner < MIN_LEG)
			return new double[] { olat, olon, dlat, dlon };
		return new double[] { olat, olon, dlat, olon, dlat, dlon };
	}

	/**
	 * @return the route, or else the other corner route, that runs along none of the stretches of
	 *         the detour-avoid elements; null when there is none
	 */
	private double[] detour(double[] route, Enumeration avoids) throws ServerError {
		Vector avoided = new Vector();
		while (avoids.hasMoreElements()) {
			TPSElement avoid = (TPSElement) avoids.nextElement();
			double[] from = getRoute(avoid.getAttr("route-id"));
			if (from == null)
				throw new ServerError(3, "unknown route");
			double start = avoid.hasAttr("start") ? tpsdouble.get(avoid, "start") : 0;
			double end = avoid.hasAttr("length") ? start + tpsdouble.get(avoid, "length")
					: Double.MAX_VALUE;
			// the points of the stretch, every STEP meters along the legs of its route
			double at = 0;
			for (int i = 0; i + 3 < from.length; i += 2) {
				double len = Spatial.losDistance(from[i], from[i + 1], from[i + 2], from[i + 3], null);
				for (double d = Math.max(start, at); d <= Math.min(end, at + len); d += STEP) {
					double f = len == 0 ? 0 : (d - at) / len;
					avoided.addElement(new double[] { from[i] + f * (from[i + 2] - from[i]),
							from[i + 1] + f * (from[i + 3] - from[i + 1]) });
				}
				at += len;
			}
		}
		if (!runsAlong(route, avoided))
			return route;
		int n = route.length;
		double[] other = { route[0], route[1], route[0], route[n - 1], route[n - 2], route[n - 1] };
		return n == 6 && !runsAlong(other, avoided) ? other : null;
	}

	/**
	 * @return true when one of the points, away from the route's ends, lies on one of its legs
	 */
	private static boolean runsAlong(double[] route, Vector points) {
		int n = route.length;
		for (int k = 0; k < points.size(); k++) {
			double[] q = (double[]) points.elementAt(k);
			if (Spatial.losDistance(q[0], q[1], route[0], route[1], null) < ENDS
					|| Spatial.losDistance(q[0], q[1], route[n - 2], route[n - 1], null) < ENDS)
				continue;
			for (int i = 0; i + 3 < n; i += 2) {
				if (TrafficData.toSegment(q[0], q[1], route[i], route[i + 1], route[i + 2],
						route[i + 3]) < NEAR)
					return true;
			}
		}
		return false;
	}

	private static double heading(double[] p, int leg) {
		double[] h = new double[1];
		Spatial.losDistance(p[2 * leg], p[2 * leg + 1], p[2 * leg + 2], p[2 * leg + 3], h);
		return h[0];
	}

	/**
	 * @return "TR.R" or "TR.L" for the turn from leg to the next leg
	 */
	private static String turn(double[] p, int leg) {
		double change = (heading(p, leg + 1) - heading(p, leg) + 360.0) % 360.0;
		return change < 180.0 ? "TR.R" : "TR.L";
	}

	/**
	 * Packs the leg as a polyline with vertices at most SEGMENT_LENGTH apart.
	 */
	private static byte[] polyline(double[] p, int leg) {
		double lat1 = p[2 * leg], lon1 = p[2 * leg + 1], lat2 = p[2 * leg + 2], lon2 = p[2 * leg + 3];
		int n = (int) Math.ceil(Spatial.losDistance(lat1, lon1, lat2, lon2, null) / SEGMENT_LENGTH);
		if (n < 1)
			n = 1;
		byte[] b = new byte[(n + 1) * 8];
		for (int i = 0; i <= n; i++) {
			putInt(b, i * 8, (int) Math.round((lat1 + (lat2 - lat1) * i / n) / LATLON_UNIT));
			putInt(b, i * 8 + 4, (int) Math.round((lon1 + (lon2 - lon1) * i / n) / LATLON_UNIT));
		}
		return b;
	}

	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte) (v >> 24);
		b[at + 1] = (byte) (v >> 16);
		b[at + 2] = (byte) (v >> 8);
		b[at + 3] = (byte) v;
	}

	/**
	 * @return the street of the data set's place nearest to the middle of the leg
	 */
	static String streetOf(double[] p, int leg) {
		double lat = (p[2 * leg] + p[2 * leg + 2]) / 2, lon = (p[2 * leg + 1] + p[2 * leg + 3]) / 2;
		PlaceData.StubPlace best = null;
		double bestDist = Double.MAX_VALUE;
		for (int i = 0; i < PlaceData.PLACES.length; i++) {
			double d = PlaceData.distance(lat, lon, PlaceData.PLACES[i].lat, PlaceData.PLACES[i].lon);
			if (d < bestDist) {
				bestDist = d;
				best = PlaceData.PLACES[i];
			}
		}
		return best.street;
	}

	private static void roadInfo(MutableTPSElement parent, String name, String street) {
		MutableTPSElement road = new MutableTPSElement(name, parent);
		tpsstr.set(road, "primary", street);
		tpsstr.set(road, "pronun", street);
	}

	private static void maneuver(MutableTPSElement reply, double[] p, int leg, String command) {
		MutableTPSElement man = new MutableTPSElement("nav-maneuver", reply);
		double distance = Spatial.losDistance(p[2 * leg], p[2 * leg + 1], p[2 * leg + 2],
				p[2 * leg + 3], null);
		man.setAttr("polyline", polyline(p, leg));
		tpsfloat.set(man, "distance", (float) distance);
		tpsfloat.set(man, "speed", (float) SPEED);
		tpsfloat.set(man, "current-heading", (float) heading(p, leg));
		tpsfloat.set(man, "max-instruction-distance", (float) distance);
		tpsstr.set(man, "command", command);
		MutableTPSElement point = new MutableTPSElement("point", man);
		tpsdouble.set(point, "lat", p[2 * leg + 2]);
		tpsdouble.set(point, "lon", p[2 * leg + 3]);
		roadInfo(man, "current-roadinfo", streetOf(p, leg));
		if (2 * leg + 4 < p.length)
			roadInfo(man, "turn-roadinfo", streetOf(p, leg + 1));
	}

	private static void extents(MutableTPSElement reply, double[] p) {
		double minLat = 90, minLon = 180, maxLat = -90, maxLon = -180;
		for (int i = 0; i < p.length; i += 2) {
			minLat = Math.min(minLat, p[i]);
			maxLat = Math.max(maxLat, p[i]);
			minLon = Math.min(minLon, p[i + 1]);
			maxLon = Math.max(maxLon, p[i + 1]);
		}
		MutableTPSElement box = new MutableTPSElement("box",
				new MutableTPSElement("route-extents", reply));
		MutableTPSElement max = new MutableTPSElement("point", box);
		tpsdouble.set(max, "lat", maxLat);
		tpsdouble.set(max, "lon", maxLon);
		MutableTPSElement min = new MutableTPSElement("point", box);
		tpsdouble.set(min, "lat", minLat);
		tpsdouble.set(min, "lon", minLon);
	}
}
