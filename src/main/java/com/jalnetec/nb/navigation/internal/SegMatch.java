/*
 * Stores one candidate match as eleven plain fields behind the ISegMatch accessors, with no checks
 * on what is set. It has no constructor or clear, so a new instance holds Java defaults: maneuver
 * and segment are 0, which are real indexes, unlike RoutePosition's -1. An instance that is filled
 * again keeps any field that is not set again.
 */
package com.jalnetec.nb.navigation.internal;

/**
 * Plain holder of one segment match; PositionProcessor keeps a preallocated array of them.
 */
public class SegMatch implements ISegMatch {

	private long time;
	private double travelSpeed;
	private int maneuver;
	private int segment;
	private double remain;
	private double distance;
	private double projLat;
	private double projLon;
	private double heading;
	private boolean dirMatch;
	/**
	 * Defaults to 0, which is outside the 1 to 4 kinds that ISegMatch lists, so an unset type can
	 * be told apart from a real match.
	 */
	private short matchType;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public double getTravelSpeed() {
		return travelSpeed;
	}

	public void setTravelSpeed(double travelSpeed) {
		this.travelSpeed = travelSpeed;
	}

	public int getManeuver() {
		return maneuver;
	}

	public void setManeuver(int maneuver) {
		this.maneuver = maneuver;
	}

	public int getSegment() {
		return segment;
	}

	public void setSegment(int segment) {
		this.segment = segment;
	}

	public double getRemain() {
		return remain;
	}

	public void setRemain(double remain) {
		this.remain = remain;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getProjLat() {
		return projLat;
	}

	public void setProjLat(double projLat) {
		this.projLat = projLat;
	}

	public double getProjLon() {
		return projLon;
	}

	public void setProjLon(double projLon) {
		this.projLon = projLon;
	}

	public double getHeading() {
		return heading;
	}

	public void setHeading(double heading) {
		this.heading = heading;
	}

	public boolean getDirMatch() {
		return dirMatch;
	}

	public void setDirMatch(boolean dirMatch) {
		this.dirMatch = dirMatch;
	}

	public short getMatchType() {
		return matchType;
	}

	public void setMatchType(short matchType) {
		this.matchType = matchType;
	}
}
