package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Stand-in for the server's analytics collector ("analytics-events"): keeps the events each
 * upload carries and answers the configuration of the event categories the client asked for.
 */
public class AnalyticsStub implements RequestHandler {

	/** Kind (element name) of every event received, in order. */
	private Vector received = new Vector();

	/** Filter values of every search event received, in order ("key=value" pairs joined by ","). */
	private Vector searches = new Vector();

	public static AnalyticsStub register(StubServer server) {
		AnalyticsStub stub = new AnalyticsStub();
		server.register("analytics-events", stub);
		return stub;
	}

	/**
	 * @return the kinds of the events received so far (e.g. "gps-probes-event")
	 */
	public synchronized Vector getReceived() {
		return (Vector) received.clone();
	}

	/**
	 * @return the search filters of the search events received so far (e.g. "name=pizza")
	 */
	public synchronized Vector getSearches() {
		return (Vector) searches.clone();
	}

	public synchronized MutableTPSElement handle(TPSElement query, Session session) throws ServerError {
		Enumeration events = query.enumChildren("analytics-event");
		while (events.hasMoreElements()) {
			TPSElement event = (TPSElement) events.nextElement();
			Enumeration kinds = event.enumChildren();
			if (!kinds.hasMoreElements())
				continue;
			TPSElement kind = (TPSElement) kinds.nextElement();
			received.addElement(kind.getName());
			TPSElement filter = tpschild.getone(kind, "search-filter");
			if (filter != null) {
				StringBuffer pairs = new StringBuffer();
				for (Enumeration e = filter.enumChildren("pair"); e.hasMoreElements();) {
					TPSElement p = (TPSElement) e.nextElement();
					pairs.append(pairs.length() > 0 ? "," : "").append(tpsstr.getsafe(p, "key")).append('=')
							.append(tpsstr.getsafe(p, "value"));
				}
				searches.addElement(pairs.toString());
			}
		}
		MutableTPSElement reply = new MutableTPSElement("analytics-events-reply");
		tpsuint.set(reply, "result", 0);
		TPSElement want = tpschild.getone(query, "want-analytics-config");
		TPSElement categories = want == null ? null : tpschild.getone(want, "event-categories");
		if (categories == null)
			return reply;
		MutableTPSElement config = new MutableTPSElement("analytics-config", reply);
		tpsuint.set(config, "max-hold-time", 600);
		tpsuint.set(config, "max-data-age", 1440);
		tpsuint.set(config, "max-request-size", 8192);
		if (tpschild.exists(categories, "gold-category")) {
			MutableTPSElement gold = new MutableTPSElement("gold-events-config", config);
			tpsuint.set(gold, "priority", 5);
			tpsuint.set(gold, "max-hold-time", 300);
			MutableTPSElement type = new MutableTPSElement("event-type", gold);
			tpsstr.set(type, "name", "call-event");
		}
		if (tpschild.exists(categories, "poi-category"))
			priority(config, "poi-events-config", 3);
		if (tpschild.exists(categories, "route-tracking-category"))
			priority(config, "route-tracking-config", 2);
		if (tpschild.exists(categories, "gps-probes-category")) {
			MutableTPSElement gps = priority(config, "gps-probes-config", 1);
			tpsuint.set(gps, "sample-rate", 5);
		}
		if (tpschild.exists(categories, "wifi-probes-category")) {
			MutableTPSElement wifi = priority(config, "wifi-probes-config", 1);
			tpsuint.set(wifi, "max-speed", 20);
			tpsuint.set(wifi, "collection-interval", 60);
			tpsuint.set(wifi, "minimum-distance-delta", 100);
			tpsuint.set(wifi, "max-horizontal-uncertainty", 50);
		}
		if (tpschild.exists(categories, "feedback-category"))
			priority(config, "feedback-config", 1);
		if (tpschild.exists(categories, "app-errors-category")) {
			MutableTPSElement errors = priority(config, "app-errors-config", 1);
			MutableTPSElement category = new MutableTPSElement("error-category", errors);
			tpsstr.set(category, "type", "network");
		}
		return reply;
	}

	private static MutableTPSElement priority(MutableTPSElement config, String name, int priority) {
		MutableTPSElement e = new MutableTPSElement(name, config);
		tpsuint.set(e, "priority", priority);
		return e;
	}
}
