package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsint;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.util.Spatial;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the server's "vector-tile" service: one "vector-tile" per descriptor of the query,
 * holding the roads that cross the tile. The roads are the streets of the PlaceData town (a line
 * through the places on the same street, west to east, priority 3) and the legs of the routes the
 * RouteStub computed (priority 1, named like the route's maneuvers).
 */
public class VectorTileStub implements RequestHandler {

	private RouteStub routes;

	/**
	 * Registers a new stub for "vector-tile", drawing the routes of routes.
	 */
	public static VectorTileStub register(StubServer server, RouteStub routes) {
		VectorTileStub stub = new VectorTileStub(routes);
		server.register("vector-tile", stub);
		return stub;
	}

	VectorTileStub(RouteStub routes) {
		this.routes = routes;
	}

	public MutableTPSElement handle(TPSElement query, Session session) throws ServerError {
		MutableTPSElement reply = new MutableTPSElement("vector-tile-reply");
		Vector roads = roads();
		for (Enumeration e = query.enumChildren("vector-tile-descriptor"); e.hasMoreElements();) {
			TPSElement d = (TPSElement) e.nextElement();
			int tx = tpsint.get(d, "tx"), ty = tpsint.get(d, "ty"), tz = tpsint.get(d, "tz");
			MutableTPSElement tile = new MutableTPSElement("vector-tile", reply);
			tpsuint.set(tile, "tx", tx);
			tpsuint.set(tile, "ty", ty);
			tpsuint.set(tile, "tz", tz);
			double[] lat = new double[1], lon = new double[1];
			Spatial.mercatorReverse(Spatial.tileToMercatorX(tx, 0, tz),
					Spatial.tileToMercatorY(ty, 0, tz), lat, lon);
			double north = lat[0], west = lon[0];
			Spatial.mercatorReverse(Spatial.tileToMercatorX(tx, 1, tz),
					Spatial.tileToMercatorY(ty, 1, tz), lat, lon);
			double south = lat[0], east = lon[0];
			for (int i = 0; i < roads.size(); i++) {
				Road r = (Road) roads.elementAt(i);
				if (r.crosses(south, west, north, east)) {
					MutableTPSElement road = new MutableTPSElement("road-" + r.kind, tile);
					tpsuint.set(road, "priority", r.priority);
					tpsstr.set(road, "label", r.label);
					road.setAttr("polyline", r.polyline());
				}
			}
		}
		return reply;
	}

	/** A road line: lat, lon pairs. */
	private static final class Road {
		String kind;
		int priority;
		String label;
		double[] points;

		Road(String kind, int priority, String label, double[] points) {
			this.kind = kind;
			this.priority = priority;
			this.label = label;
			this.points = points;
		}

		boolean crosses(double south, double west, double north, double east) {
			double minLat = 90, minLon = 180, maxLat = -90, maxLon = -180;
			for (int i = 0; i < points.length; i += 2) {
				minLat = Math.min(minLat, points[i]);
				maxLat = Math.max(maxLat, points[i]);
				minLon = Math.min(minLon, points[i + 1]);
				maxLon = Math.max(maxLon, points[i + 1]);
			}
			return minLat <= north && maxLat >= south && minLon <= east && maxLon >= west;
		}

		byte[] polyline() {
			byte[] b = new byte[points.length * 4];
			for (int i = 0; i < points.length; i++) {
				int v = (int) Math.round(points[i] / RouteStub.LATLON_UNIT);
				b[i * 4] = (byte) (v >> 24);
				b[i * 4 + 1] = (byte) (v >> 16);
				b[i * 4 + 2] = (byte) (v >> 8);
				b[i * 4 + 3] = (byte) v;
			}
			return b;
		}
	}

	private Vector roads() {
		Vector roads = new Vector();
		Hashtable streets = new Hashtable();
		for (int i = 0; i < PlaceData.PLACES.length; i++) {
			PlaceData.StubPlace p = PlaceData.PLACES[i];
			Vector v = (Vector) streets.get(p.street);
			if (v == null) {
				v = new Vector();
				streets.put(p.street, v);
			}
			int at = 0;
			while (at < v.size() && ((PlaceData.StubPlace) v.elementAt(at)).lon < p.lon)
				at++;
			v.insertElementAt(p, at);
		}
		for (Enumeration e = streets.keys(); e.hasMoreElements();) {
			String street = (String) e.nextElement();
			Vector v = (Vector) streets.get(street);
			if (v.size() < 2)
				continue;
			double[] pts = new double[v.size() * 2];
			for (int i = 0; i < v.size(); i++) {
				pts[2 * i] = ((PlaceData.StubPlace) v.elementAt(i)).lat;
				pts[2 * i + 1] = ((PlaceData.StubPlace) v.elementAt(i)).lon;
			}
			roads.addElement(new Road("street", 3, street, pts));
		}
		for (Enumeration e = routes.getRoutes(); e.hasMoreElements();) {
			double[] p = (double[]) e.nextElement();
			for (int leg = 0; leg + 1 < p.length / 2; leg++) {
				roads.addElement(new Road("route", 1, RouteStub.streetOf(p, leg), new double[] {
						p[2 * leg], p[2 * leg + 1], p[2 * leg + 2], p[2 * leg + 3] }));
			}
		}
		return roads;
	}
}
