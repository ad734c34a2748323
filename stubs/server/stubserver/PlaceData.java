/*
 * Holds a fixed array of places and helpers shared by other stubs. The distance helper measures
 * meters on a sphere of radius 6371 km. The location and place helpers attach address-and-point
 * and place-category-phone elements under a given parent. The short constructor gives a
 * non-airport an empty airport code. The airport constructor fixes category TA, no street number
 * and no fuel prices. Every place gets country USA, and every phone element carries country 1 and
 * area 949.
 */
package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsstr;

/**
 * Stand-in for the server's place database: a small made-up town of places with names,
 * categories, addresses, phone numbers and coordinates, and fuel prices for its gas stations.
 * Searches, geocoding and reverse geocoding of the stub server read it.
 */
final class PlaceData {

	/** One place of the data set. */
	static final class StubPlace {
		final int id;

		final String name;

		final String categoryCode;

		final String categoryName;

		final String streetNumber;

		final String street;

		final String city;

		final String state;

		final String postal;

		final String country;

		final double lat;

		final double lon;

		final String phone;

		/** The airport's code; "" when not an airport. */
		final String airport;

		/** Regular, midgrade, premium, diesel prices; null when not a gas station. */
		final double[] fuelPrices;

		StubPlace(int id, String name, String categoryCode, String categoryName,
				String streetNumber, String street, String city, String state, String postal,
				double lat, double lon, String phone, double[] fuelPrices) {
			this(id, name, categoryCode, categoryName, streetNumber, street, city, state, postal, lat,
					lon, phone, fuelPrices, "");
		}

		/** An airport (category "TA"), with its code as in the airports fileset. */
		StubPlace(int id, String airport, String name, String street, String city, String state,
				String postal, double lat, double lon, String phone) {
			this(id, name, "TA", "Airports", "", street, city, state, postal, lat, lon, phone, null,
					airport);
		}

		private StubPlace(int id, String name, String categoryCode, String categoryName,
				String streetNumber, String street, String city, String state, String postal,
				double lat, double lon, String phone, double[] fuelPrices, String airport) {
			this.id = id;
			this.name = name;
			this.categoryCode = categoryCode;
			this.categoryName = categoryName;
			this.streetNumber = streetNumber;
			this.street = street;
			this.city = city;
			this.state = state;
			this.postal = postal;
			this.country = "USA";
			this.lat = lat;
			this.lon = lon;
			this.phone = phone;
			this.fuelPrices = fuelPrices;
			this.airport = airport;
		}
	}

	static final String[] FUEL_CODES = { "r", "m", "p", "d" };

	static final String[] FUEL_NAMES = { "Regular", "Midgrade", "Premium", "Diesel" };

	static final StubPlace[] PLACES = {
		new StubPlace(1, "Main Street Diner", "AE", "Restaurants", "120", "Main St", "Lakeview",
				"CA", "92001", 33.6010, -117.7010, "5550101", null),
		new StubPlace(2, "Corner Coffee", "AE", "Restaurants", "8", "Oak Ave", "Lakeview", "CA",
				"92001", 33.6032, -117.6985, "5550102", null),
		new StubPlace(3, "Harbor Pizza", "AE", "Restaurants", "45", "Harbor Blvd", "Lakeview",
				"CA", "92002", 33.5951, -117.7102, "5550103", null),
		new StubPlace(4, "City Gas", "ACC", "Gas Stations", "300", "Main St", "Lakeview", "CA",
				"92001", 33.6025, -117.7040, "5550104", new double[] { 3.49, 3.69, 3.89, 3.99 }),
		new StubPlace(5, "Valley Fuel", "ACC", "Gas Stations", "77", "Valley Rd", "Lakeview", "CA",
				"92003", 33.6120, -117.6900, "5550105", new double[] { 3.39, 3.59, 3.79, 3.95 }),
		new StubPlace(6, "Hilltop Station", "ACC", "Gas Stations", "5", "Hill St", "Ridgefield",
				"CA", "92010", 33.6400, -117.6600, "5550106", new double[] { 3.59, 3.79, 3.99, 4.09 }),
		new StubPlace(7, "Central Library", "SC", "Libraries", "1", "Library Way", "Lakeview",
				"CA", "92001", 33.6005, -117.7000, "5550107", null),
		new StubPlace(8, "Lakeview Hotel", "ABMD", "Hotels", "200", "Lake Dr", "Lakeview", "CA",
				"92002", 33.5980, -117.7060, "5550108", null),
		new StubPlace(9, "Grand Cinema", "AM", "Movie Theaters", "90", "Oak Ave", "Lakeview",
				"CA", "92001", 33.6040, -117.6970, "5550109", null),
		new StubPlace(10, "LVA", "Lakeview Regional Airport", "Airport Rd", "Lakeview", "CA", "92004",
				33.6200, -117.7300, "5550110"),
		new StubPlace(11, "Lakeview Bank ATM", "AAMC", "ATMs", "2", "Lake Dr", "Lakeview",
				"CA", "92002", 33.5975, -117.7040, "5550211", null),
		new StubPlace(12, "Oak Avenue ATM", "AAMC", "ATMs", "50", "Oak Ave", "Lakeview",
				"CA", "92001", 33.6035, -117.6990, "5550212", null),
		new StubPlace(13, "Harbor Credit Union ATM", "AAMC", "ATMs", "70", "Harbor Blvd", "Lakeview",
				"CA", "92002", 33.5950, -117.7090, "5550213", null),
		new StubPlace(14, "Valley Savings ATM", "AAMC", "ATMs", "120", "Valley Rd", "Lakeview",
				"CA", "92003", 33.6090, -117.6930, "5550214", null),
		new StubPlace(15, "Elm Street ATM", "AAMC", "ATMs", "18", "Elm St", "Lakeview",
				"CA", "92001", 33.6065, -117.7055, "5550215", null),
		new StubPlace(16, "Garden Way ATM", "AAMC", "ATMs", "9", "Garden Way", "Lakeview",
				"CA", "92003", 33.5965, -117.6965, "5550216", null),
		new StubPlace(17, "Pier Road ATM", "AAMC", "ATMs", "3", "Pier Rd", "Lakeview",
				"CA", "92002", 33.5925, -117.7145, "5550217", null),
		new StubPlace(18, "Bay Street ATM", "AAMC", "ATMs", "4", "Bay St", "Lakeview",
				"CA", "92001", 33.6040, -117.7020, "5550218", null),
		new StubPlace(19, "Hilltop ATM", "AAMC", "ATMs", "20", "Hill St", "Ridgefield",
				"CA", "92010", 33.6380, -117.6620, "5550219", null),
		new StubPlace(20, "Cedar Street ATM", "AAMC", "ATMs", "11", "Cedar St", "Lakeview",
				"CA", "92001", 33.6020, -117.7080, "5550220", null),
		new StubPlace(21, "Sunset ATM", "AAMC", "ATMs", "300", "Sunset Blvd", "Lakeview",
				"CA", "92003", 33.5990, -117.6930, "5550221", null),
		new StubPlace(22, "Lakeview Mall ATM", "AAMC", "ATMs", "500", "Lake Dr", "Lakeview",
				"CA", "92002", 33.5960, -117.7030, "5550222", null),
		// the other airports of the airports fileset (airport.db)
		new StubPlace(23, "RDF", "Ridgefield Municipal Airport", "Field Rd", "Ridgefield", "CA",
				"92010", 33.6550, -117.6400, "5550123"),
		new StubPlace(24, "CVX", "Cedar Valley Airport", "Valley Airport Rd", "Cedar Valley", "NV",
				"", 36.1000, -115.2000, "5550124"),
	};

	private PlaceData() {
	}

	/**
	 * @return the great-circle distance in meters
	 */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		// Haversine formula, traced for a 0.001 degree latitude step: dLat is 1.745e-5 rad, so
		// sqrt(a) is about 8.73e-6, and 2 * 6371000 * 8.73e-6 gives about 111 m.
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * The "location" element of a place (name, address, point).
	 */
	static MutableTPSElement location(StubPlace p, MutableTPSElement parent) {
		MutableTPSElement loc = new MutableTPSElement("location", parent);
		tpsstr.set(loc, "name", p.name);
		MutableTPSElement addr = new MutableTPSElement("address", loc);
		tpsstr.set(addr, "type", "street");
		tpsstr.set(addr, "sa", p.streetNumber);
		tpsstr.set(addr, "str", p.street);
		tpsstr.set(addr, "xstr", "");
		tpsstr.set(addr, "city", p.city);
		tpsstr.set(addr, "county", "");
		tpsstr.set(addr, "state", p.state);
		tpsstr.set(addr, "postal", p.postal);
		tpsstr.set(addr, "country", p.country);
		tpsstr.set(addr, "airport", p.airport);
		MutableTPSElement point = new MutableTPSElement("point", loc);
		tpsdouble.set(point, "lat", p.lat);
		tpsdouble.set(point, "lon", p.lon);
		return loc;
	}

	/**
	 * The "place" element of a place: name, id, location, category, phone.
	 */
	static MutableTPSElement place(StubPlace p, MutableTPSElement parent) {
		MutableTPSElement place = new MutableTPSElement("place", parent);
		tpsstr.set(place, "name", p.name);
		tpsstr.set(place, "id", String.valueOf(p.id));
		location(p, place);
		MutableTPSElement cat = new MutableTPSElement("category", place);
		tpsstr.set(cat, "code", p.categoryCode);
		tpsstr.set(cat, "name", p.categoryName);
		MutableTPSElement phone = new MutableTPSElement("phone", place);
		tpsstr.set(phone, "kind", "primary");
		tpsstr.set(phone, "country", "1");
		tpsstr.set(phone, "area", "949");
		tpsstr.set(phone, "number", p.phone);
		return place;
	}
}
