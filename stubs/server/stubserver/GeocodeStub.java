package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Vector;

import stubserver.PlaceData.StubPlace;

/**
 * Stand-in for the server's "geocode" and "reverse-geocode" services over the stub data set.
 * Geocoding matches the address text (free form, or the fields of a structured location) word by
 * word against each place's address and answers the asked slice of matches; reverse geocoding
 * answers the address of the place nearest to the point.
 */
public class GeocodeStub implements RequestHandler {

	private boolean reverse;

	private GeocodeStub(boolean reverse) {
		this.reverse = reverse;
	}

	public static void register(StubServer server) {
		server.register("geocode", new GeocodeStub(false));
		server.register("reverse-geocode", new GeocodeStub(true));
	}

	public MutableTPSElement handle(TPSElement query, Session session) throws ServerError {
		return reverse ? reverse(query) : geocode(query);
	}

	private static String addressText(StubPlace p) {
		return (p.streetNumber + " " + p.street + " " + p.city + " " + p.state + " " + p.postal + " "
				+ p.country + ("TA".equals(p.categoryCode) ? " " + p.name + " " + p.airport : "")).toLowerCase();
	}

	private MutableTPSElement geocode(TPSElement query) throws ServerError {
		String text;
		boolean airport = false;
		TPSElement ff = tpschild.getone(query, "freeform-address");
		if (ff != null) {
			text = tpsstr.getsafe(ff, "text");
		} else {
			TPSElement loc = tpschild.getone(query, "location");
			TPSElement addr = loc == null ? null : tpschild.getone(loc, "address");
			if (addr == null)
				throw new ServerError(3, "no address");
			text = tpsstr.getsafe(addr, "sa") + " " + tpsstr.getsafe(addr, "str") + " "
					+ tpsstr.getsafe(addr, "city") + " " + tpsstr.getsafe(addr, "state") + " "
					+ tpsstr.getsafe(addr, "postal") + " " + tpsstr.getsafe(addr, "airport") + " "
					+ tpsstr.getsafe(loc, "name");
			// an airport asked by name, code or city matches airports only
			airport = "airport".equals(tpsstr.getsafe(addr, "type"));
		}
		String[] words = text.toLowerCase().replace(',', ' ').trim().split("\\s+");
		Vector found = new Vector();
		for (int i = 0; i < PlaceData.PLACES.length; i++) {
			if (airport && !"TA".equals(PlaceData.PLACES[i].categoryCode))
				continue;
			String address = " " + addressText(PlaceData.PLACES[i]) + " ";
			boolean all = words.length > 0 && words[0].length() > 0;
			for (int w = 0; all && w < words.length; w++) {
				if (address.indexOf(" " + words[w]) < 0)
					all = false;
			}
			if (all)
				found.addElement(PlaceData.PLACES[i]);
		}
		int start = 0, end = 10;
		TPSElement slice = tpschild.getone(query, "slice");
		if (slice != null) {
			start = (int) tpsuint.get(slice, "start");
			end = (int) tpsuint.get(slice, "end");
		}
		start = Math.min(start, found.size());
		end = Math.max(start, Math.min(end, found.size()));
		MutableTPSElement reply = new MutableTPSElement("geocode-reply");
		for (int i = start; i < end; i++) {
			StubPlace p = (StubPlace) found.elementAt(i);
			MutableTPSElement match = new MutableTPSElement("locmatch", reply);
			MutableTPSElement loc = PlaceData.location(p, match);
			if (!"TA".equals(p.categoryCode))
				tpsstr.set(loc, "name", "");
		}
		MutableTPSElement s = new MutableTPSElement("slice", reply);
		tpsuint.set(s, "start", start);
		tpsuint.set(s, "end", end);
		tpsuint.set(s, "total", found.size());
		return reply;
	}

	private MutableTPSElement reverse(TPSElement query) throws ServerError {
		TPSElement point = tpschild.getone(query, "point");
		if (point == null)
			throw new ServerError(3, "no point");
		double lat = tpsdouble.get(point, "lat");
		double lon = tpsdouble.get(point, "lon");
		StubPlace nearest = null;
		for (int i = 0; i < PlaceData.PLACES.length; i++) {
			StubPlace p = PlaceData.PLACES[i];
			if (nearest == null || PlaceData.distance(lat, lon, p.lat, p.lon)
					< PlaceData.distance(lat, lon, nearest.lat, nearest.lon))
				nearest = p;
		}
		MutableTPSElement reply = new MutableTPSElement("reverse-geocode-reply");
		MutableTPSElement match = new MutableTPSElement("locmatch", reply);
		MutableTPSElement loc = PlaceData.location(nearest, match);
		tpsstr.set(loc, "name", "");
		return reply;
	}
}
