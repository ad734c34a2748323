/*
 * Mutable record of a fix's place on the route, filled field by field through setters, reset by
 * clear and duplicated by copy. Every field is a primitive, so copy yields an independent snapshot
 * that later changes to its source do not reach. clear and copy each assign every field, which
 * keeps an instance from mixing values of two positions.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.IRoutePosition;

/**
 * Where a fix lies on the route: closest maneuver and segment, the projected point and the
 * distances and times left from there. -1 in closestManeuver/closestSegment and matchType 0 mean
 * no position.
 */
public class RoutePosition implements IRoutePosition {

	private long time;
	private int closestManeuver;
	private int closestSegment;
	/**
	 * A short, like ISegMatch's matchType, so a segment match's type can be stored here without a
	 * cast.
	 */
	private short matchType;
	private double segmentRemain;
	private double segmentDistance;
	private double segmentHeading;
	private double projLat;
	private double projLon;
	private double estSpeedAlongRoute;
	private double maneuverBaseSpeed;
	private double maneuverDistanceRemaining;
	private double maneuverMaxInstDistance;
	private double tripDistanceAfter;
	private long tripTimeAfter;
	private boolean validHeading;
	private boolean wrongWay;

	/**
	 * Starts in the no-position state through clear; with Java's defaults alone, closestManeuver
	 * and closestSegment would be 0, which is a real index.
	 */
	public RoutePosition() {
		clear();
	}

	/**
	 * Back to "no position".
	 */
	public void clear() {
		// A cleared instance reports time 0 together with matchType 0.
		time = 0;
		closestManeuver = -1;
		closestSegment = -1;
		matchType = 0;
		segmentRemain = 0.0;
		segmentDistance = 0.0;
		segmentHeading = 0.0;
		projLat = 0.0;
		projLon = 0.0;
		estSpeedAlongRoute = 0.0;
		maneuverBaseSpeed = 0.0;
		maneuverDistanceRemaining = 0.0;
		maneuverMaxInstDistance = 0.0;
		tripDistanceAfter = 0.0;
		tripTimeAfter = 0;
		validHeading = false;
		wrongWay = false;
	}

	/**
	 * Overwrites all seventeen fields from src through its getters, so any IRoutePosition
	 * implementation works as a source. A null src throws at the first getter before any field
	 * changes. A field added to this class must be added here and in clear too, or copies would
	 * keep stale values.
	 */
	public void copy(IRoutePosition src) {
		time = src.getTime();
		// Each value is read through the interface rather than from src's fields, so src may be a
		// different class; passing this object itself leaves every field unchanged.
		closestManeuver = src.getClosestManeuver();
		closestSegment = src.getClosestSegment();
		matchType = src.getMatchType();
		segmentRemain = src.getSegmentRemain();
		segmentDistance = src.getSegmentDistance();
		segmentHeading = src.getSegmentHeading();
		projLat = src.getProjLat();
		projLon = src.getProjLon();
		estSpeedAlongRoute = src.getEstSpeedAlongRoute();
		maneuverBaseSpeed = src.getManeuverBaseSpeed();
		maneuverDistanceRemaining = src.getManeuverDistanceRemaining();
		maneuverMaxInstDistance = src.getManeuverMaxInstDistance();
		tripDistanceAfter = src.getTripDistanceAfter();
		tripTimeAfter = src.getTripTimeAfter();
		validHeading = src.isValidHeading();
		wrongWay = src.isWrongWay();
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getClosestManeuver() {
		return closestManeuver;
	}

	/**
	 * Setters store values as given with no range check, so -1 can be set back explicitly to mark
	 * that there is no maneuver.
	 */
	public void setClosestManeuver(int closestManeuver) {
		this.closestManeuver = closestManeuver;
	}

	public int getClosestSegment() {
		return closestSegment;
	}

	public void setClosestSegment(int closestSegment) {
		this.closestSegment = closestSegment;
	}

	public short getMatchType() {
		return matchType;
	}

	public void setMatchType(short matchType) {
		this.matchType = matchType;
	}

	public double getSegmentRemain() {
		return segmentRemain;
	}

	public void setSegmentRemain(double segmentRemain) {
		this.segmentRemain = segmentRemain;
	}

	public double getSegmentDistance() {
		return segmentDistance;
	}

	public void setSegmentDistance(double segmentDistance) {
		this.segmentDistance = segmentDistance;
	}

	public double getSegmentHeading() {
		return segmentHeading;
	}

	public void setSegmentHeading(double segmentHeading) {
		this.segmentHeading = segmentHeading;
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

	public double getEstSpeedAlongRoute() {
		return estSpeedAlongRoute;
	}

	public void setEstSpeedAlongRoute(double estSpeedAlongRoute) {
		this.estSpeedAlongRoute = estSpeedAlongRoute;
	}

	public double getManeuverBaseSpeed() {
		return maneuverBaseSpeed;
	}

	public void setManeuverBaseSpeed(double maneuverBaseSpeed) {
		this.maneuverBaseSpeed = maneuverBaseSpeed;
	}

	public double getManeuverDistanceRemaining() {
		return maneuverDistanceRemaining;
	}

	public void setManeuverDistanceRemaining(double maneuverDistanceRemaining) {
		this.maneuverDistanceRemaining = maneuverDistanceRemaining;
	}

	public double getManeuverMaxInstDistance() {
		return maneuverMaxInstDistance;
	}

	public void setManeuverMaxInstDistance(double maneuverMaxInstDistance) {
		this.maneuverMaxInstDistance = maneuverMaxInstDistance;
	}

	public double getTripDistanceAfter() {
		return tripDistanceAfter;
	}

	public void setTripDistanceAfter(double tripDistanceAfter) {
		this.tripDistanceAfter = tripDistanceAfter;
	}

	public long getTripTimeAfter() {
		return tripTimeAfter;
	}

	public void setTripTimeAfter(long tripTimeAfter) {
		this.tripTimeAfter = tripTimeAfter;
	}

	public boolean isValidHeading() {
		return validHeading;
	}

	public void setValidHeading(boolean validHeading) {
		this.validHeading = validHeading;
	}

	public boolean isWrongWay() {
		return wrongWay;
	}

	public void setWrongWay(boolean wrongWay) {
		this.wrongWay = wrongWay;
	}
}
