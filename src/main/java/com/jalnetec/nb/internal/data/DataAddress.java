/*
 * Converts a street address in both directions between a Location and a TPS "address" element that
 * uses short attribute names. All ten public fields are carried in each direction, and both
 * directions use the same attribute name for each field, so a value written by toTPS is read back
 * into the same field.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.Location;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.util.StringUtil;

public class DataAddress {

	public static final String INTERSECT_TYPE = "intersect";
	public static final String AIRPORT_TYPE = "airport";
	public static final String STREET_TYPE = "street";

	public String type;
	public String streetNumber;
	public String street;
	public String crossStreet;
	public String city;
	public String county;
	public String state;
	public String postal;
	public String country;
	public String airport;

	/**
	 * Type is chosen in this order: location type 3 gives airport whatever the cross street is;
	 * otherwise a non-empty cross street gives intersect, and a null or "" cross street gives
	 * street.
	 */
	public DataAddress(Location loc) {

		// location type 3 is an airport
		if (loc.getType() == 3) {
			type = AIRPORT_TYPE;
		} else {
			if (loc.getCrossStreet() != null && !loc.getCrossStreet().equals("")) {
				type = INTERSECT_TYPE;
			} else {
				type = STREET_TYPE;
			}
		}
		streetNumber = StringUtil.safeString(loc.getAddress());
		street = StringUtil.safeString(loc.getStreet());
		crossStreet = StringUtil.safeString(loc.getCrossStreet());
		city = StringUtil.safeString(loc.getCity());
		county = StringUtil.safeString(loc.getCounty());
		state = StringUtil.safeString(loc.getState());
		postal = StringUtil.safeString(loc.getPostalCode());
		country = StringUtil.safeString(loc.getCountry());
		airport = StringUtil.safeString(loc.getAirport());
	}

	public DataAddress(TPSElement addrElement) {
		// Type is copied as received and is not derived again from the cross street.
		type = tpsstr.getsafe(addrElement, "type");
		streetNumber = tpsstr.getsafe(addrElement, "sa");
		street = tpsstr.getsafe(addrElement, "str");
		crossStreet = tpsstr.getsafe(addrElement, "xstr");
		city = tpsstr.getsafe(addrElement, "city");
		county = tpsstr.getsafe(addrElement, "county");
		state = tpsstr.getsafe(addrElement, "state");
		postal = tpsstr.getsafe(addrElement, "postal");
		country = tpsstr.getsafe(addrElement, "country");
		airport = tpsstr.getsafe(addrElement, "airport");
	}

	public MutableTPSElement toTPS() {

		MutableTPSElement addrElement = new MutableTPSElement("address");

		// Attributes are written in a different order from the fields, but every field is written
		// once.
		tpsstr.set(addrElement, "type", type);
		tpsstr.set(addrElement, "sa", streetNumber);
		tpsstr.set(addrElement, "xstr", crossStreet);
		tpsstr.set(addrElement, "str", street);
		tpsstr.set(addrElement, "city", city);
		tpsstr.set(addrElement, "state", state);
		tpsstr.set(addrElement, "postal", postal);
		tpsstr.set(addrElement, "airport", airport);
		tpsstr.set(addrElement, "county", county);
		tpsstr.set(addrElement, "country", country);

		return addrElement;
	}
}
