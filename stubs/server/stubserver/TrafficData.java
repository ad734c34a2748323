package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.util.DateTimeUtil;
import com.jalnetec.util.Spatial;

/**
 * Stand-in for the server's traffic incident database: a few made-up incidents on the streets of
 * the PlaceData town. Each is active from an hour before the query until two hours after it.
 */
final class TrafficData {

	/** An incident this close to a route leg lies on the route, in meters. */
	private static final double ON_ROUTE = 50.0;

	/** One incident of the data set. */
	static final class Incident {
		final String road;
		final String description;
		final int type;
		final int criticality;
		final double lat;
		final double lon;

		Incident(String road, String description, int type, int criticality, double lat,
				double lon) {
			this.road = road;
			this.description = description;
			this.type = type;
			this.criticality = criticality;
			this.lat = lat;
			this.lon = lon;
		}
	}

	static final Incident[] INCIDENTS = {
		new Incident("Main St", "lane closed for road works", 1, 1, 33.6018, -117.7010),
		new Incident("Oak Ave", "stalled vehicle on the shoulder", 2, 0, 33.6032, -117.6975),
		new Incident("Valley Rd", "accident, two lanes blocked", 3, 3, 33.6120, -117.6950),
	};

	private TrafficData() {
	}

	/**
	 * @return the distance from the point to the segment between the two points, in meters
	 */
	static double toSegment(double lat, double lon, double lat1, double lon1,
			double lat2, double lon2) {
		double k = Math.cos(Math.toRadians(lat));
		double x = (lon - lon1) * k, y = lat - lat1;
		double dx = (lon2 - lon1) * k, dy = lat2 - lat1;
		double len = dx * dx + dy * dy;
		double t = len == 0 ? 0 : Math.max(0, Math.min(1, (x * dx + y * dy) / len));
		return Spatial.losDistance(lat, lon, lat1 + t * dy, lon1 + t * (lon2 - lon1), null);
	}

	/**
	 * @param points the route points (lat, lon pairs)
	 * @return true when the incident lies on one of the route's legs
	 */
	static boolean onRoute(Incident inc, double[] points) {
		for (int i = 0; i + 3 < points.length; i += 2) {
			if (toSegment(inc.lat, inc.lon, points[i], points[i + 1], points[i + 2],
					points[i + 3]) <= ON_ROUTE)
				return true;
		}
		return false;
	}

	/**
	 * Adds a "traffic-incidents" element with a place per incident on the route.
	 */
	static void incidents(MutableTPSElement parent, double[] points) {
		MutableTPSElement list = new MutableTPSElement("traffic-incidents", parent);
		long now = System.currentTimeMillis() / 1000 - DateTimeUtil.GPS_UTC_OFFSET;
		for (int i = 0; i < INCIDENTS.length; i++) {
			Incident inc = INCIDENTS[i];
			if (!onRoute(inc, points))
				continue;
			MutableTPSElement place = new MutableTPSElement("place", list);
			tpsstr.set(place, "name", inc.road);
			MutableTPSElement loc = new MutableTPSElement("location", place);
			tpsstr.set(loc, "name", inc.road);
			MutableTPSElement addr = new MutableTPSElement("address", loc);
			tpsstr.set(addr, "type", "street");
			tpsstr.set(addr, "str", inc.road);
			MutableTPSElement point = new MutableTPSElement("point", loc);
			tpsdouble.set(point, "lat", inc.lat);
			tpsdouble.set(point, "lon", inc.lon);
			MutableTPSElement ti = new MutableTPSElement("traffic-incident", place);
			tpsuint.set(ti, "type", inc.type);
			tpsuint.set(ti, "criticality", inc.criticality);
			tpsstr.set(ti, "utc-offset", "0");
			tpsuint.set(ti, "entry-time", now - 3600);
			tpsuint.set(ti, "start-time", now - 3600);
			tpsuint.set(ti, "end-time", now + 7200);
			tpsstr.set(ti, "road", inc.road);
			tpsstr.set(ti, "description", inc.description);
		}
	}
}
