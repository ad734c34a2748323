/*
 * Describes a place as one of the kinds named by the type constants, holding address parts, an
 * airport code, free-form text and coordinates. The mode setters such as setAddress,
 * setIntersection, setLatLon and setMyGPS call clear() first and then set type, so each one starts
 * from an empty record; the single-field setters change one value and leave type alone. The string
 * fields start empty, and the comparison methods call methods on every one of them, so they depend
 * on no field being null. LocationUtil writes the public distance field while filtering airports
 * and sorts on it.
 */
package com.jalnetec.nb.data;

import com.jalnetec.util.StringUtil;

public class Location {

	/**
	 * Kind codes stored in type; setType accepts any int, so nothing checks that type stays in
	 * this range.
	 */
	public static final int NONE = 0;
	public static final int ADDRESS = 1;
	public static final int INTERSECTION = 2;
	public static final int AIRPORT = 3;
	public static final int LAT_LON = 4;
	public static final int MY_GPS = 5;
	public static final int ALONG_ROUTE = 6;
	public static final int ALONG_ROUTE_GPS = 7;
	public static final int IN_MY_DIRECTION = 8;
	public static final int FREE_FORM = 9;
	public static final int ROUTE_DESTINATION = 10;

	/**
	 * Scratch value that LocationUtil.getAirportsInRange sets to the distance from a fix and that
	 * its sort reads; copy, equals and hashCode ignore it.
	 */
	public double distance;
	private String areaName = "";
	private String address = "";
	private String street1 = "";
	private String street2 = "";
	private String city = "";
	private String state = "";
	private String county = "";
	private String postal = "";
	private String country = "";
	private String airport = "";
	/**
	 * -999 marks an unknown coordinate, and clear() restores it.
	 */
	private double latitude = -999;
	private double longitude = -999;
	private int type;
	private int tx;
	private int ty;
	private int tz;

	// user entered free-form address
	private String freeform = "";

	public Location() {
		clear();
	}

	/**
	 * Does not call clear, but the field initializers already give empty strings and -999. setType
	 * follows because setAirport leaves the type unchanged when the code is empty.
	 */
	public Location(String airportCode) {
		setAirport(airportCode);
		setType(AIRPORT);
	}

	/**
	 * setFreeform calls clear, which empties country, so country has to be set after it, as here.
	 */
	public Location(String freeform, String country) {
		setFreeform(freeform);
		setCountry(country);
		setType(FREE_FORM);
	}

	/**
	 * setIntersection throws IllegalArgumentException for a null street1 or street2, and it
	 * already sets type to INTERSECTION.
	 */
	public Location(String street1, String street2, String city, String county, String state, String postal, String country) {
		setIntersection(street1, street2, city, county, state, postal, country);
		setType(INTERSECTION);
	}

	public Location(String areaName, String address, String street1, String city, String county, String state, String postal, String country) {
		setAddress(areaName, address, street1, city, county, state, postal, country);
		setType(ADDRESS);
	}

	/**
	 * Leaves freeform, distance, tx, ty and tz as they were; only type, the address strings,
	 * airport and coordinates are reset.
	 */
	private void clear() {
		type = NONE;
		areaName = "";
		address = "";
		street1 = "";
		street2 = "";
		city = "";
		county = "";
		state = "";
		postal = "";
		country = "";
		airport = "";
		latitude = -999;
		longitude = -999;
	}

	/**
	 * Checks only the fields that are non-empty in this object, ignoring case, so empty fields act
	 * as wildcards and the test is one-sided. Example: if this has only city Boston, a target with
	 * city BOSTON and street Main is not different, yet the reverse call reports different. Type,
	 * coordinates and freeform are not checked.
	 */
	public boolean IsDifferent(Location rTo) {
		boolean different = false;

		if (areaName.length() != 0 && !rTo.areaName.equalsIgnoreCase(areaName)) {
			different = true;
		} else if (address.length() != 0 && !rTo.address.equalsIgnoreCase(address)) {
			different = true;
		} else if (street1.length() != 0 && !rTo.street1.equalsIgnoreCase(street1)) {
			different = true;
		} else if (street2.length() != 0 && !rTo.street2.equalsIgnoreCase(street2)) {
			different = true;
		} else if (city.length() != 0 && !rTo.city.equalsIgnoreCase(city)) {
			different = true;
		} else if (county.length() != 0 && !rTo.county.equalsIgnoreCase(county)) {
			different = true;
		} else if (state.length() != 0 && !rTo.state.equalsIgnoreCase(state)) {
			different = true;
		} else if (postal.length() != 0 && !rTo.postal.equalsIgnoreCase(postal)) {
			different = true;
		} else if (country.length() != 0 && !rTo.country.equalsIgnoreCase(country)) {
			different = true;
		} else if (airport.length() != 0 && !rTo.airport.equalsIgnoreCase(airport)) {
			different = true;
		}

		return different;
	}

	/**
	 * Builds from a cleared Location and copies type, the ten strings and the coordinates; in the
	 * copy, freeform, distance, tx, ty and tz stay at their defaults.
	 */
	public synchronized Location copy() {
		Location loc = new Location();
		loc.type = type;
		loc.areaName = new String(areaName);
		loc.address = new String(address);
		loc.street1 = new String(street1);
		loc.street2 = new String(street2);
		loc.city = new String(city);
		loc.county = new String(county);
		loc.state = new String(state);
		loc.postal = new String(postal);
		loc.country = new String(country);
		loc.airport = new String(airport);
		loc.latitude = latitude;
		loc.longitude = longitude;
		return loc;
	}

	public boolean equals(Object l) {
		// Requires exactly the same class, so an instance of a subclass never equals a Location.
		if (l == null || !l.getClass().equals(getClass())) {
			return false;
		}
		Location test = (Location) l;
		if (test.type != type) {
			return false;
		}
		if (!test.areaName.equals(areaName)) {
			return false;
		}
		if (!test.address.equals(address)) {
			return false;
		}
		if (!test.street1.equals(street1)) {
			return false;
		}
		if (!test.street2.equals(street2)) {
			return false;
		}
		if (!test.city.equals(city)) {
			return false;
		}
		if (!test.county.equals(county)) {
			return false;
		}
		if (!test.state.equals(state)) {
			return false;
		}
		if (!test.postal.equals(postal)) {
			return false;
		}
		if (!test.country.equals(country)) {
			return false;
		}
		if (!test.airport.equals(airport)) {
			return false;
		}
		// Comparing bits makes NaN equal to NaN but 0.0 unequal to -0.0, which matches hashCode.
		if (Double.doubleToLongBits(test.latitude) != Double.doubleToLongBits(latitude)) {
			return false;
		}
		if (Double.doubleToLongBits(test.longitude) != Double.doubleToLongBits(longitude)) {
			return false;
		}
		return true;
	}

	public String getAddress() {
		return address;
	}

	public String getAirport() {
		return airport;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getCounty() {
		return county;
	}

	public String getCrossStreet() {
		return street2;
	}

	public String getFreeform() {
		return freeform;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getPostalCode() {
		return postal;
	}

	public String getState() {
		return state;
	}

	public String getStreet() {
		return street1;
	}

	public int getTx() {
		return tx;
	}

	public int getTy() {
		return ty;
	}

	public int getType() {
		return type;
	}

	public int getTz() {
		return tz;
	}

	/**
	 * Hashes exactly the fields that equals compares, so equal locations hash alike, and the int
	 * arithmetic wraps on overflow. Each double is folded by XOR of its high and low 32 bits.
	 */
	public int hashCode() {
		int seed = 8;
		int prime = 37;
		seed = seed * prime + type;
		seed = seed * prime + areaName.hashCode();
		seed = seed * prime + address.hashCode();
		seed = seed * prime + street1.hashCode();
		seed = seed * prime + street2.hashCode();
		seed = seed * prime + city.hashCode();
		seed = seed * prime + county.hashCode();
		seed = seed * prime + state.hashCode();
		seed = seed * prime + postal.hashCode();
		seed = seed * prime + country.hashCode();
		seed = seed * prime + airport.hashCode();

		long doubleValue = Double.doubleToLongBits(latitude);
		seed = seed * prime + (int) (doubleValue ^ (doubleValue >>> 32));
		doubleValue = Double.doubleToLongBits(longitude);
		seed = seed * prime + (int) (doubleValue ^ (doubleValue >>> 32));

		return seed;
	}

	/**
	 * Compares the ten strings only, with case, and ignores type and coordinates, so two ADDRESS
	 * records with the same text but different coordinates match. A null argument throws
	 * NullPointerException.
	 */
	public boolean sameLocation(Location test) {
		if (!test.areaName.equals(areaName)) {
			return false;
		}
		if (!test.address.equals(address)) {
			return false;
		}
		if (!test.street1.equals(street1)) {
			return false;
		}
		if (!test.street2.equals(street2)) {
			return false;
		}
		if (!test.city.equals(city)) {
			return false;
		}
		if (!test.county.equals(county)) {
			return false;
		}
		if (!test.state.equals(state)) {
			return false;
		}
		if (!test.postal.equals(postal)) {
			return false;
		}
		if (!test.country.equals(country)) {
			return false;
		}
		if (!test.airport.equals(airport)) {
			return false;
		}
		return true;
	}

	/**
	 * Replaces only the address text; type and all other fields stay unchanged.
	 */
	public void setAddress(String a) {
		address = StringUtil.safeString(a);
	}

	public void setAddress(String areaName, String address, String street, String city, String county, String state, String postal, String country) {
		// clear runs first, so the coordinates go back to -999; the overload below keeps them
		// instead.
		clear();
		type = ADDRESS;
		this.areaName = StringUtil.safeString(areaName);
		this.address = StringUtil.safeString(address);
		this.street1 = StringUtil.safeString(street);
		this.city = StringUtil.safeString(city);
		this.county = StringUtil.safeString(county);
		this.state = StringUtil.safeString(state);
		this.postal = StringUtil.safeString(postal);
		this.country = StringUtil.safeString(country);
	}

	public void setAddress(String areaName, String address, String street, String city, String county, String state, String postal, String country,
			double latitude, double longitude) {
		clear();
		type = ADDRESS;
		this.areaName = StringUtil.safeString(areaName);
		this.address = StringUtil.safeString(address);
		this.street1 = StringUtil.safeString(street);
		this.city = StringUtil.safeString(city);
		this.county = StringUtil.safeString(county);
		this.state = StringUtil.safeString(state);
		this.postal = StringUtil.safeString(postal);
		this.country = StringUtil.safeString(country);
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Null is rejected outright. An empty code is stored but keeps the previous type, and no other
	 * field is cleared.
	 */
	public void setAirport(String airportCode) {
		if (airportCode == null) {
			throw new IllegalArgumentException("airportCode is null");
		}
		this.airport = StringUtil.safeString(airportCode);
		if (airportCode.length() > 0) {
			type = AIRPORT;
		}
	}

	public void setAirport(String airportCode, String name) {
		if (airportCode == null) {
			throw new IllegalArgumentException("airportCode is null");
		}
		// Unlike the one-argument form, this resets every other field and stores the code and name
		// as given, without safeString.
		clear();
		type = AIRPORT;
		airport = airportCode;
		this.areaName = name;
	}

	public void setAirport(String airportCode, String name, String city, String state, String country, double latitude, double longitude) {
		if (airportCode == null) {
			throw new IllegalArgumentException("airportCode is null");
		}
		// After clear, each string is stored as given, without safeString.
		clear();
		type = AIRPORT;
		airport = airportCode;
		this.areaName = name;
		this.city = city;
		this.state = state;
		this.country = country;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public void setAlongMyRoute() {
		// Like setMyGPS, setInMyDirection and setAtMyDestination, this leaves only the type set.
		clear();
		type = ALONG_ROUTE;
	}

	public void setAlongMyRouteGPS() {
		clear();
		type = ALONG_ROUTE_GPS;
	}

	public void setAreaName(String areaName) {
		this.areaName = StringUtil.safeString(areaName);
	}

	public void setAtMyDestination() {
		clear();
		type = ROUTE_DESTINATION;
	}

	public void setCity(String city) {
		this.city = StringUtil.safeString(city);
	}

	public void setCountry(String country) {
		this.country = StringUtil.safeString(country);
	}

	public void setCounty(String county) {
		this.county = StringUtil.safeString(county);
	}

	public void setCrossStreet(String street) {
		street2 = StringUtil.safeString(street);
	}

	public void setFreeform(String freeform) {
		// clear runs before the text is stored, so country and any other field set earlier are
		// lost; set them afterwards.
		clear();
		type = FREE_FORM;
		this.freeform = freeform;
	}

	public void setInMyDirection() {
		clear();
		type = IN_MY_DIRECTION;
	}

	public void setIntersection(String street1, String street2, String city, String county, String state, String postal, String country) {
		// Both null checks run before clear, so a rejected call leaves the object unchanged.
		if (street1 == null) {
			throw new IllegalArgumentException("street1 is null");
		}
		if (street2 == null) {
			throw new IllegalArgumentException("street2 is null");
		}
		clear();
		type = INTERSECTION;
		// The streets are stored as given, while the remaining parts go through safeString.
		this.street1 = street1;
		this.street2 = street2;
		this.city = StringUtil.safeString(city);
		this.county = StringUtil.safeString(county);
		this.state = StringUtil.safeString(state);
		this.postal = StringUtil.safeString(postal);
		this.country = StringUtil.safeString(country);
	}

	public void setIntersection(String street1, String street2, String city, String county, String state, String postal, String country, double latitude,
			double longitude) {
		setIntersection(street1, street2, city, county, state, postal, country);
		// The coordinates are set after the delegate call because its clear resets them to -999.
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public void setLatLon(double lat, double lon) {
		clear();
		type = LAT_LON;
		latitude = lat;
		longitude = lon;
	}

	public void setLatitude(double latitude) {
		// Changes only the latitude; unlike setLatLon, type stays as it was.
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setMyGPS() {
		clear();
		type = MY_GPS;
	}

	public void setPostal(String postal) {
		this.postal = StringUtil.safeString(postal);
	}

	public void setState(String state) {
		this.state = StringUtil.safeString(state);
	}

	public void setStreet(String street) {
		street1 = StringUtil.safeString(street);
	}

	public void setTx(int tx) {
		this.tx = tx;
	}

	public void setTy(int ty) {
		this.ty = ty;
	}

	public void setType(int type) {
		// No range check: any int is stored.
		this.type = type;
	}

	public void setTz(int tz) {
		this.tz = tz;
	}

	public String toString() {
		// Leaves out county, postal, airport and freeform, and ends with a trailing space.
		return areaName + " " + address + " " + street1 + " " + street2 + " " + city + " " + state + " " + country + " " + latitude + " " + longitude + " ";
	}

	public void updateLatLon(double latitude, double longitude) {
		// Same as calling setLatitude and setLongitude: type and the address fields stay.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
