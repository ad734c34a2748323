package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;
import java.util.Vector;

import stubserver.PlaceData.StubPlace;

/**
 * Stand-in for the server's proximity searches: "proxpoi" (local search), "fuel", "event"
 * (events, movies, theaters), "weather" and "traffic-incidents". Each filters the stub data set
 * by the query's search filter and position, sorts by distance and answers the slice the query's
 * iter-command asks for ("iter-result" state = start index of the slice, 4 bytes).
 */
public class SearchStub implements RequestHandler {

	/** Stub event categories: code, name (codes under the event types of the categories fileset). */
	private static final String[][] EVENT_CATEGORIES = { { "EVTC", "Concerts" }, { "EVTS", "Sports" },
			{ "EVTAT", "Theater" } };

	/** Stub events: name, category code, venue place id. */
	private static final Object[][] EVENTS = { { "Lakeside Jazz Night", "EVTC", Integer.valueOf(8) },
			{ "Harbor Rock Show", "EVTC", Integer.valueOf(3) },
			{ "City Marathon", "EVTS", Integer.valueOf(7) },
			{ "Evening Comedy Play", "EVTAT", Integer.valueOf(7) } };

	/**
	 * Stub movies: title, MPAA rating, rating (0-10, the scale the app reads: 9 draws 4 stars, 7
	 * draws 3, 4 draws 2), genre, "now" (playing) or "soon" (coming), description; the ones playing
	 * are shown at the movie theaters of the data set.
	 */
	private static final String[][] MOVIES = {
			{ "The Long Voyage", "PG", "9", "Drama", "now", "A ship's crew crosses a stormy sea." },
			{ "Summer Lights", "PG-13", "7", "Comedy", "now", "Friends run a beach cafe for one summer." },
			{ "Night Chase", "R", "4", "Action", "now", "A courier is followed through the city." },
			{ "Snow Valley", "G", "0", "Family", "soon", "A family spends winter in the mountains." } };

	/** Stub traffic incidents: lat, lon, type, criticality, road, description. */
	private static final Object[][] INCIDENTS = {
			{ Double.valueOf(33.6015), Double.valueOf(-117.7030), Integer.valueOf(1), Integer.valueOf(2),
					"Main St", "accident in the right lane" },
			{ Double.valueOf(33.6100), Double.valueOf(-117.6920), Integer.valueOf(2), Integer.valueOf(3),
					"Valley Rd", "road work" },
			{ Double.valueOf(33.6500), Double.valueOf(-117.6500), Integer.valueOf(3), Integer.valueOf(4),
					"Hill St", "lane closed" } };

	/** Seconds between 1970-01-01 and the GPS epoch 1980-01-06. */
	private static final long GPS_EPOCH = 315964800L;

	private String type;

	private SearchStub(String type) {
		this.type = type;
	}

	/**
	 * Registers the stubs of all proximity searches.
	 */
	public static void register(StubServer server) {
		String[] types = { "proxpoi", "fuel", "event", "weather", "traffic-incidents" };
		for (int i = 0; i < types.length; i++) {
			server.register(types[i], new SearchStub(types[i]));
		}
	}

	public MutableTPSElement handle(TPSElement query, Session session) throws ServerError {
		MutableTPSElement reply = new MutableTPSElement("proxmatch-reply");
		if ("proxpoi".equals(type)) {
			poi(query, reply, false);
		} else if ("fuel".equals(type)) {
			poi(query, reply, true);
		} else if ("event".equals(type)) {
			event(query, reply);
		} else if ("weather".equals(type)) {
			weather(query, reply);
		} else {
			traffic(query, reply);
		}
		return reply;
	}

	// ---- query reading

	/** lat, lon of the query's position; 0, 0 when it has none. */
	static double[] position(TPSElement query) {
		TPSElement pos = tpschild.getone(query, "position");
		TPSElement point = pos == null ? null : tpschild.getone(pos, "point");
		if (point == null)
			return new double[] { 0, 0 };
		return new double[] { tpsdouble.get(point, "lat"), tpsdouble.get(point, "lon") };
	}

	/** Values of the filter pairs with the key. */
	static Vector values(TPSElement query, String key) {
		Vector v = new Vector();
		TPSElement filter = tpschild.getone(query, "search-filter");
		if (filter == null)
			return v;
		Enumeration e = filter.enumChildren("pair");
		while (e.hasMoreElements()) {
			TPSElement p = (TPSElement) e.nextElement();
			if (key.equals(tpsstr.getsafe(p, "key")))
				v.addElement(tpsstr.getsafe(p, "value"));
		}
		return v;
	}

	static String value(TPSElement query, String key) {
		Vector v = values(query, key);
		return v.isEmpty() ? null : (String) v.elementAt(0);
	}

	/** Whether the place lies in the query's box, if it has one. */
	private static boolean inBox(TPSElement query, double lat, double lon) {
		TPSElement box = tpschild.getone(query, "box");
		if (box == null)
			return true;
		Enumeration e = box.enumChildren("point");
		TPSElement a = (TPSElement) e.nextElement();
		TPSElement b = (TPSElement) e.nextElement();
		double lat1 = tpsdouble.get(a, "lat"), lon1 = tpsdouble.get(a, "lon");
		double lat2 = tpsdouble.get(b, "lat"), lon2 = tpsdouble.get(b, "lon");
		return lat >= Math.min(lat1, lat2) && lat <= Math.max(lat1, lat2) && lon >= Math.min(lon1, lon2)
				&& lon <= Math.max(lon1, lon2);
	}

	/**
	 * @return {start, end} of the slice the query asks for among total results
	 */
	static int[] slice(TPSElement query, int total) {
		int n = query.hasAttr("n") ? (int) tpsuint.get(query, "n") : 10;
		if (n <= 0)
			n = 10;
		int start = 0;
		TPSElement iter = tpschild.getone(query, "iter-command");
		if (iter != null && iter.getAttr("state") != null && iter.getAttr("state").length == 4) {
			byte[] s = iter.getAttr("state");
			int prev = ((s[0] & 0xFF) << 24) | ((s[1] & 0xFF) << 16) | ((s[2] & 0xFF) << 8) | (s[3] & 0xFF);
			String command = tpsstr.getsafe(iter, "command");
			if ("next".equals(command))
				start = prev + n;
			else if ("prev".equals(command))
				start = Math.max(0, prev - n);
		}
		start = Math.min(start, total);
		return new int[] { start, Math.min(total, start + n) };
	}

	/** Adds "iter-result" for the slice. */
	static void iterResult(MutableTPSElement reply, int[] slice, int total) {
		MutableTPSElement iter = new MutableTPSElement("iter-result", reply);
		int s = slice[0];
		iter.setAttr("state", new byte[] { (byte) (s >> 24), (byte) (s >> 16), (byte) (s >> 8), (byte) s });
		if (slice[1] < total)
			new MutableTPSElement("more", iter);
	}

	/** Sorts the places by distance from lat/lon (insertion sort; the data set is small). */
	private static void sortByDistance(Vector places, double lat, double lon) {
		for (int i = 1; i < places.size(); i++) {
			StubPlace p = (StubPlace) places.elementAt(i);
			double d = PlaceData.distance(lat, lon, p.lat, p.lon);
			int j = i - 1;
			while (j >= 0) {
				StubPlace q = (StubPlace) places.elementAt(j);
				if (PlaceData.distance(lat, lon, q.lat, q.lon) <= d)
					break;
				j--;
			}
			places.removeElementAt(i);
			places.insertElementAt(p, j + 1);
		}
	}

	private static MutableTPSElement proxmatch(MutableTPSElement reply, StubPlace p, double[] pos) {
		MutableTPSElement m = new MutableTPSElement("proxmatch", reply);
		tpsfloat.set(m, "distance", (float) PlaceData.distance(pos[0], pos[1], p.lat, p.lon));
		return m;
	}

	// ---- local and fuel search

	private void poi(TPSElement query, MutableTPSElement reply, boolean fuel) {
		double[] pos = position(query);
		Vector categories = values(query, "category");
		String name = value(query, "name");
		Vector found = new Vector();
		for (int i = 0; i < PlaceData.PLACES.length; i++) {
			StubPlace p = PlaceData.PLACES[i];
			if (fuel ? p.fuelPrices == null : !categories.isEmpty() && !categories.contains(p.categoryCode))
				continue;
			if (name != null && p.name.toLowerCase().indexOf(name.toLowerCase()) < 0
					&& p.categoryName.toLowerCase().indexOf(name.toLowerCase()) < 0)
				continue;
			if (inBox(query, p.lat, p.lon))
				found.addElement(p);
		}
		sortByDistance(found, pos[0], pos[1]);
		if ("r".equals(tpsstr.getsafe(query, "sort-by")) && name != null) {
			// relevance: names that start with the text come first
			Vector first = new Vector();
			for (int i = found.size() - 1; i >= 0; i--) {
				StubPlace p = (StubPlace) found.elementAt(i);
				if (p.name.toLowerCase().startsWith(name.toLowerCase())) {
					found.removeElementAt(i);
					first.insertElementAt(p, 0);
				}
			}
			for (int i = first.size() - 1; i >= 0; i--)
				found.insertElementAt(first.elementAt(i), 0);
		}
		int fuelIndex = 0;
		String fuelType = value(query, "fuel-type");
		for (int i = 0; i < PlaceData.FUEL_CODES.length; i++) {
			if (PlaceData.FUEL_CODES[i].equals(fuelType))
				fuelIndex = i;
		}
		int[] slice = slice(query, found.size());
		for (int i = slice[0]; i < slice[1]; i++) {
			StubPlace p = (StubPlace) found.elementAt(i);
			MutableTPSElement place = PlaceData.place(p, proxmatch(reply, p, pos));
			if (fuel)
				fuelProduct(place, p.fuelPrices[fuelIndex], fuelIndex);
		}
		iterResult(reply, slice, found.size());
		if (fuel && found.size() > 0) {
			double sum = 0, low = Double.MAX_VALUE;
			for (int i = 0; i < found.size(); i++) {
				double v = ((StubPlace) found.elementAt(i)).fuelPrices[fuelIndex];
				sum += v;
				low = Math.min(low, v);
			}
			MutableTPSElement summary = new MutableTPSElement("fuel-price-summary", reply);
			new MutableTPSElement("average",
					fuelProduct(summary, Math.round(sum / found.size() * 100) / 100.0, fuelIndex));
			new MutableTPSElement("low", fuelProduct(summary, low, fuelIndex));
		}
		if (!fuel) {
			MutableTPSElement cookie = new MutableTPSElement("search-event-cookie", reply);
			tpsstr.set(cookie, "provider-id", "stub");
			cookie.setAttr("state", String.valueOf(found.size()).getBytes());
			if (found.isEmpty() && name != null && tpschild.exists(query, "want-spelling-suggestion"))
				suggest(reply, name);
		}
	}

	private static MutableTPSElement fuelProduct(MutableTPSElement parent, double price, int index) {
		MutableTPSElement product = new MutableTPSElement("fuel-product", parent);
		MutableTPSElement pe = new MutableTPSElement("price", product);
		tpsdouble.set(pe, "value", price);
		tpsstr.set(pe, "currency", "USD");
		tpsstr.set(product, "units", "gallon");
		MutableTPSElement type = new MutableTPSElement("fuel-type", product);
		tpsstr.set(type, "code", PlaceData.FUEL_CODES[index]);
		tpsstr.set(type, "type-name", PlaceData.FUEL_NAMES[index]);
		tpsstr.set(type, "product-name", PlaceData.FUEL_NAMES[index]);
		return product;
	}

	/** Suggests the place name nearest to the text, if it is at most 3 edits away. */
	private static void suggest(MutableTPSElement reply, String text) {
		String best = null;
		int bestDistance = 4;
		for (int i = 0; i < PlaceData.PLACES.length; i++) {
			String n = PlaceData.PLACES[i].name;
			String[] words = n.split(" ");
			for (int w = 0; w < words.length; w++) {
				int d = edits(text.toLowerCase(), words[w].toLowerCase());
				if (d < bestDistance) {
					bestDistance = d;
					best = words[w];
				}
			}
		}
		if (best != null) {
			MutableTPSElement s = new MutableTPSElement("spelling-suggestion", reply);
			MutableTPSElement filter = new MutableTPSElement("search-filter", s);
			MutableTPSElement pair = new MutableTPSElement("pair", filter);
			tpsstr.set(pair, "key", "name");
			tpsstr.set(pair, "value", best);
		}
	}

	private static int edits(String a, String b) {
		int[] prev = new int[b.length() + 1];
		int[] cur = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++)
			prev[j] = j;
		for (int i = 1; i <= a.length(); i++) {
			cur[0] = i;
			for (int j = 1; j <= b.length(); j++) {
				int c = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
				cur[j] = Math.min(Math.min(cur[j - 1] + 1, prev[j] + 1), prev[j - 1] + c);
			}
			int[] t = prev;
			prev = cur;
			cur = t;
		}
		return prev[b.length()];
	}

	// ---- events, movies, theaters

	private static StubPlace placeById(int id) {
		for (int i = 0; i < PlaceData.PLACES.length; i++) {
			if (PlaceData.PLACES[i].id == id)
				return PlaceData.PLACES[i];
		}
		return null;
	}

	private static MutableTPSElement filterElement(MutableTPSElement parent, String[][] pairs) {
		MutableTPSElement filter = new MutableTPSElement("search-filter", parent);
		for (int i = 0; i < pairs.length; i++) {
			MutableTPSElement pair = new MutableTPSElement("pair", filter);
			tpsstr.set(pair, "key", pairs[i][0]);
			tpsstr.set(pair, "value", pairs[i][1]);
		}
		return filter;
	}

	/** An "event" (content plus one performance tonight) under a place. */
	private static void eventElement(MutableTPSElement place, String name, String[][] filter, long start) {
		MutableTPSElement event = new MutableTPSElement("event", place);
		MutableTPSElement content = new MutableTPSElement("event-content", event);
		tpsstr.set(content, "name", name);
		filterElement(content, filter);
		MutableTPSElement perf = new MutableTPSElement("event-performance", event);
		tpsuint.set(perf, "start-time", start);
		tpsuint.set(perf, "end-time", start + 2 * 3600);
		tpsstr.set(perf, "utc-offset", "0");
	}

	/** Whether the event's name holds the query's "name" (any case), if it has one. */
	private static boolean named(TPSElement query, String name) {
		String asked = value(query, "name");
		return asked == null || name.toLowerCase().indexOf(asked.toLowerCase()) >= 0;
	}

	private void event(TPSElement query, MutableTPSElement reply) {
		double[] pos = position(query);
		long start = value(query, "start-time") != null ? Long.parseLong(value(query, "start-time"))
				: System.currentTimeMillis() / 1000 - GPS_EPOCH;
		long evening = start - start % 86400 + 19 * 3600;
		if ("movie".equals(value(query, "search-type"))) {
			String movie = value(query, "movie-id");
			if (movie == null) {
				// the movies showing (or coming) that match the name and genre, by title or rating
				String name = value(query, "name");
				String genre = value(query, "movie-genre");
				String showing = "ComingSoon".equals(value(query, "movie-showing")) ? "soon" : "now";
				Vector found = new Vector();
				for (int i = 0; i < MOVIES.length; i++) {
					if (showing.equals(MOVIES[i][4]) && (genre == null || "All".equals(genre) || genre.equals(MOVIES[i][3]))
							&& (name == null || MOVIES[i][0].toLowerCase().indexOf(name.toLowerCase()) >= 0))
						found.addElement(Integer.valueOf(i));
				}
				final boolean byRating = "rating".equals(value(query, "sort-by"));
				java.util.Collections.sort(found, new java.util.Comparator() {
					public int compare(Object a, Object b) {
						String[] x = MOVIES[((Integer) a).intValue()], y = MOVIES[((Integer) b).intValue()];
						return byRating ? Integer.parseInt(y[2]) - Integer.parseInt(x[2]) : x[0].compareTo(y[0]);
					}
				});
				int[] slice = slice(query, found.size());
				for (int f = slice[0]; f < slice[1]; f++) {
					int i = ((Integer) found.elementAt(f)).intValue();
					MutableTPSElement content = new MutableTPSElement("event-content", reply);
					tpsstr.set(content, "name", MOVIES[i][0]);
					MutableTPSElement rating = new MutableTPSElement("rating", content);
					tpsuint.set(rating, "star", Integer.parseInt(MOVIES[i][2]));
					tpsstr.set(rating, "mpaa", MOVIES[i][1]);
					MutableTPSElement text = new MutableTPSElement("formatted-text", content);
					tpsstr.set(new MutableTPSElement("text", text), "data", MOVIES[i][3] + ". " + MOVIES[i][5]);
					filterElement(content, new String[][] { { "search-type", "movie" },
							{ "movie-id", String.valueOf(i + 1) } });
				}
				iterResult(reply, slice, found.size());
			} else {
				// the theaters showing the movie
				Vector theaters = new Vector();
				for (int i = 0; i < PlaceData.PLACES.length; i++) {
					if ("AM".equals(PlaceData.PLACES[i].categoryCode))
						theaters.addElement(PlaceData.PLACES[i]);
				}
				sortByDistance(theaters, pos[0], pos[1]);
				int m = Integer.parseInt(movie) - 1;
				if (!"now".equals(MOVIES[m][4]))
					theaters.removeAllElements();
				int[] slice = slice(query, theaters.size());
				for (int i = slice[0]; i < slice[1]; i++) {
					StubPlace p = (StubPlace) theaters.elementAt(i);
					MutableTPSElement place = PlaceData.place(p, proxmatch(reply, p, pos));
					eventElement(place, MOVIES[m][0], new String[][] { { "movie-id", movie } }, evening);
				}
				iterResult(reply, slice, theaters.size());
			}
			return;
		}
		Vector categories = values(query, "event-category");
		if (categories.isEmpty()) {
			// one summary per category that has events of the asked event types, after an "All"
			// summary (its header) whose filter names all of them
			Vector types = values(query, "event-type");
			String name = value(query, "name");
			Vector all = new Vector();
			int total = 0;
			Vector summaries = new Vector();
			for (int c = 0; c < EVENT_CATEGORIES.length; c++) {
				boolean asked = types.isEmpty() || types.contains("All");
				for (int t = 0; !asked && t < types.size(); t++) {
					asked = EVENT_CATEGORIES[c][0].startsWith((String) types.elementAt(t));
				}
				if (!asked)
					continue;
				int count = 0;
				for (int i = 0; i < EVENTS.length; i++) {
					if (EVENT_CATEGORIES[c][0].equals(EVENTS[i][1]) && named(query, (String) EVENTS[i][0]))
						count++;
				}
				if (count == 0)
					continue;
				total += count;
				all.addElement(new String[] { "event-category", EVENT_CATEGORIES[c][0] });
				summaries.addElement(new Object[] { EVENT_CATEGORIES[c], Integer.valueOf(count) });
			}
			if (total > 0)
				summaries.insertElementAt(new Object[] { new String[] { "All", "All" }, Integer.valueOf(total) }, 0);
			for (int k = 0; k < summaries.size(); k++) {
				String[] category = (String[]) ((Object[]) summaries.elementAt(k))[0];
				MutableTPSElement summary = new MutableTPSElement("proxmatch-summary", reply);
				tpsuint.set(summary, "count", ((Integer) ((Object[]) summaries.elementAt(k))[1]).intValue());
				tpsuint.set(summary, "time", start);
				tpsstr.set(summary, "utc-offset", "0");
				MutableTPSElement cat = new MutableTPSElement("category", summary);
				tpsstr.set(cat, "code", category[0]);
				tpsstr.set(cat, "name", category[1]);
				Vector pairs = new Vector();
				if (k == 0) {
					pairs.addAll(all);
				} else {
					pairs.addElement(new String[] { "event-category", category[0] });
				}
				// the name asked stays in the summary's filter, so its events are found again
				if (name != null)
					pairs.addElement(new String[] { "name", name });
				String[][] filter = new String[pairs.size()][];
				pairs.copyInto(filter);
				filterElement(summary, filter);
			}
			iterResult(reply, new int[] { 0, 0 }, 0);
			return;
		}
		// the venues with events of the category
		Vector venues = new Vector();
		for (int i = 0; i < EVENTS.length; i++) {
			if (categories.contains(EVENTS[i][1]) && named(query, (String) EVENTS[i][0])) {
				StubPlace p = placeById(((Integer) EVENTS[i][2]).intValue());
				if (!venues.contains(p))
					venues.addElement(p);
			}
		}
		sortByDistance(venues, pos[0], pos[1]);
		int[] slice = slice(query, venues.size());
		for (int v = slice[0]; v < slice[1]; v++) {
			StubPlace p = (StubPlace) venues.elementAt(v);
			MutableTPSElement place = PlaceData.place(p, proxmatch(reply, p, pos));
			for (int i = 0; i < EVENTS.length; i++) {
				if (categories.contains(EVENTS[i][1]) && named(query, (String) EVENTS[i][0])
						&& ((Integer) EVENTS[i][2]).intValue() == p.id)
					eventElement(place, (String) EVENTS[i][0],
							new String[][] { { "event-category", (String) EVENTS[i][1] } }, evening);
			}
		}
		iterResult(reply, slice, venues.size());
	}

	// ---- weather

	/**
	 * The weather at the nearest town of the data set, derived from the position so that
	 * different places differ: temperature falls with latitude, conditions follow the day.
	 */
	private void weather(TPSElement query, MutableTPSElement reply) {
		double[] pos = position(query);
		StubPlace nearest = null;
		for (int i = 0; i < PlaceData.PLACES.length; i++) {
			StubPlace p = PlaceData.PLACES[i];
			if (nearest == null || PlaceData.distance(pos[0], pos[1], p.lat, p.lon)
					< PlaceData.distance(pos[0], pos[1], nearest.lat, nearest.lon))
				nearest = p;
		}
		String daysValue = value(query, "forecast-days");
		int days = daysValue == null ? 3 : Integer.parseInt(daysValue);
		float base = (float) (35 - Math.abs(pos[0]) / 2);
		long today = (System.currentTimeMillis() / 1000 - GPS_EPOCH) / 86400 * 86400;
		MutableTPSElement m = new MutableTPSElement("proxmatch", reply);
		tpsfloat.set(m, "distance", (float) PlaceData.distance(pos[0], pos[1], nearest.lat, nearest.lon));
		MutableTPSElement place = new MutableTPSElement("place", m);
		tpsstr.set(place, "name", nearest.city);
		PlaceData.location(nearest, place);
		MutableTPSElement now = new MutableTPSElement("weather-conditions", place);
		tpsstr.set(now, "utc-offset", "0");
		tpsuint.set(now, "condition-code", (today / 86400) % 4 + 1);
		tpsfloat.set(now, "temperature", base);
		tpsfloat.set(now, "max-temp", base + 5);
		tpsfloat.set(now, "min-temp", base - 6);
		tpsfloat.set(now, "wind-speed", 10);
		tpsfloat.set(now, "wind-direction", 270);
		tpsfloat.set(now, "relative-humidity", 55);
		for (int d = 0; d < days; d++) {
			MutableTPSElement f = new MutableTPSElement("weather-forecast", place);
			tpsuint.set(f, "date", today + d * 86400L);
			tpsuint.set(f, "condition-code", (today / 86400 + d) % 4 + 1);
			tpsfloat.set(f, "high-temp", base + 5 - d);
			tpsfloat.set(f, "low-temp", base - 6 - d);
			tpsfloat.set(f, "precipitation-probability", (d * 20) % 100);
			tpsstr.set(f, "sunrise", "06:30");
			tpsstr.set(f, "sunset", "19:30");
		}
		iterResult(reply, new int[] { 0, 1 }, 1);
	}

	// ---- traffic

	private void traffic(TPSElement query, MutableTPSElement reply) {
		double[] pos = position(query);
		String severity = value(query, "severity");
		int least = severity == null ? 0 : Integer.parseInt(severity);
		Vector found = new Vector();
		for (int i = 0; i < INCIDENTS.length; i++) {
			double lat = ((Double) INCIDENTS[i][0]).doubleValue();
			double lon = ((Double) INCIDENTS[i][1]).doubleValue();
			if (((Integer) INCIDENTS[i][3]).intValue() >= least && inBox(query, lat, lon))
				found.addElement(INCIDENTS[i]);
		}
		int[] slice = slice(query, found.size());
		long now = System.currentTimeMillis() / 1000 - GPS_EPOCH;
		for (int i = slice[0]; i < slice[1]; i++) {
			Object[] inc = (Object[]) found.elementAt(i);
			double lat = ((Double) inc[0]).doubleValue();
			double lon = ((Double) inc[1]).doubleValue();
			MutableTPSElement m = new MutableTPSElement("proxmatch", reply);
			tpsfloat.set(m, "distance", (float) PlaceData.distance(pos[0], pos[1], lat, lon));
			MutableTPSElement place = new MutableTPSElement("place", m);
			tpsstr.set(place, "name", (String) inc[4]);
			MutableTPSElement loc = new MutableTPSElement("location", place);
			MutableTPSElement addr = new MutableTPSElement("address", loc);
			tpsstr.set(addr, "type", "street");
			tpsstr.set(addr, "str", (String) inc[4]);
			MutableTPSElement point = new MutableTPSElement("point", loc);
			tpsdouble.set(point, "lat", lat);
			tpsdouble.set(point, "lon", lon);
			MutableTPSElement ti = new MutableTPSElement("traffic-incident", place);
			tpsuint.set(ti, "type", ((Integer) inc[2]).intValue());
			tpsuint.set(ti, "criticality", ((Integer) inc[3]).intValue());
			tpsstr.set(ti, "utc-offset", "0");
			tpsuint.set(ti, "entry-time", now - 1800);
			tpsuint.set(ti, "start-time", now - 1800);
			tpsuint.set(ti, "end-time", now + 3600);
			tpsstr.set(ti, "road", (String) inc[4]);
			tpsstr.set(ti, "description", (String) inc[5]);
		}
		iterResult(reply, slice, found.size());
	}
}
