package com.jalnetec.nb.data;

import java.util.Vector;

/**
 * Place represents static content and attributes of a place: its name, location (address and
 * geocode), categories, phone numbers and extra details, with the ids and modification times
 * used when it is stored and synchronised.
 */
public class Place {

	/*=======================================================================
	 * VARIABLES
	 *=======================================================================*/

	private String name;

	private int id;

	private int serverID;

	private long serverModTime;

	private long clientModTime;

	private Location location;

	private Vector categories = new Vector(1);

	private Vector phoneNumbers = new Vector(1);

	private Vector placeDetails = new Vector(1);

	/*=======================================================================
	 * CONSTRUCTORS
	 *=======================================================================*/

	/**
	 * An unnamed place at an empty location.
	 */
	public Place() {
		this("", new Location());
	}

	public Place(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	/*=======================================================================
	 * METHODS
	 *=======================================================================*/

	/**
	 * Makes this place a copy of p: name, ids, times and a copy of its location. The category,
	 * phone number and detail lists are new lists holding the same elements; the fields of a
	 * subclass are not copied.
	 */
	public void copy(Place p) {
		name = p.name;
		id = p.id;
		serverID = p.serverID;
		serverModTime = p.serverModTime;
		clientModTime = p.clientModTime;
		location = (p.location == null) ? null : p.location.copy();
		categories = copyOf(p.categories);
		phoneNumbers = copyOf(p.phoneNumbers);
		placeDetails = copyOf(p.placeDetails);
	}

	private static Vector copyOf(Vector v) {
		Vector r = new Vector(v.size());
		for (int i = 0; i < v.size(); i++) {
			r.addElement(v.elementAt(i));
		}
		return r;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getServerID() {
		return serverID;
	}

	public void setServerID(int serverID) {
		this.serverID = serverID;
	}

	public long getServerModTime() {
		return serverModTime;
	}

	public void setServerModTime(long serverModTime) {
		this.serverModTime = serverModTime;
	}

	public long getClientModTime() {
		return clientModTime;
	}

	public void setClientModTime(long clientModTime) {
		this.clientModTime = clientModTime;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * Replaces the location with a refined one (e.g. the destination a route reply returns),
	 * keeping every other field of the place.
	 */
	public void updateLocation(Location location) {
		this.location = location;
	}

	public void addCategory(Category category) {
		categories.addElement(category);
	}

	public Category getCategory(int i) throws IndexOutOfBoundsException {
		return (Category) categories.elementAt(i);
	}

	public int getCategoriesCount() {
		return categories.size();
	}

	public void clearCategories() {
		categories.removeAllElements();
	}

	public void addPhoneNumber(PhoneNumber phoneNumber) {
		phoneNumbers.addElement(phoneNumber);
	}

	public PhoneNumber getPhoneNumber(int i) throws IndexOutOfBoundsException {
		return (PhoneNumber) phoneNumbers.elementAt(i);
	}

	public int getPhoneNumberCount() {
		return phoneNumbers.size();
	}

	public void addPlaceDetail(Pair detail) {
		placeDetails.addElement(detail);
	}

	public Pair getPlaceDetail(int i) throws IndexOutOfBoundsException {
		return (Pair) placeDetails.elementAt(i);
	}

	public int getPlaceDetailsCount() {
		return placeDetails.size();
	}
}
