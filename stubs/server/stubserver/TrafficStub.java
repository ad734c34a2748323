package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

/**
 * Stand-in for the server's "traffic-notify" service: for the route named in the query (as
 * computed by the RouteStub) the reply's traffic-record-identifier carries the incidents of
 * TrafficData on that route and a session value counting the updates.
 */
public class TrafficStub implements RequestHandler {

	private RouteStub routes;

	private int updates;

	/**
	 * Registers a new stub for "traffic-notify", answering for the routes of routes.
	 */
	public static TrafficStub register(StubServer server, RouteStub routes) {
		TrafficStub stub = new TrafficStub(routes);
		server.register("traffic-notify", stub);
		return stub;
	}

	TrafficStub(RouteStub routes) {
		this.routes = routes;
	}

	public MutableTPSElement handle(TPSElement query, Session session) throws ServerError {
		byte[] routeId = query.getAttr("route-id");
		double[] points = routes.getRoute(routeId);
		if (points == null)
			throw new ServerError(3, "unknown route");
		MutableTPSElement reply = new MutableTPSElement("traffic-notify-reply");
		MutableTPSElement record = new MutableTPSElement("traffic-record-identifier", reply);
		int n;
		synchronized (this) {
			n = ++updates;
		}
		tpsstr.set(record, "value", RouteStub.hex(routeId) + "-" + n);
		TrafficData.incidents(record, points);
		return reply;
	}
}
