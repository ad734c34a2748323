package com.jalnetec.nb.data;

/**
 * Where a GPS fix lies on the route: the closest maneuver and segment, the fix projected onto
 * the route, and the distances and times left from there. A closest maneuver or segment of -1 and
 * match type 0 mean no position.
 */
public interface IRoutePosition {

	/** Back to "no position". */
	public void clear();

	/** Takes every value of src. */
	public void copy(IRoutePosition src);

	public long getTime();

	public void setTime(long time);

	public int getClosestManeuver();

	public void setClosestManeuver(int closestManeuver);

	public int getClosestSegment();

	public void setClosestSegment(int closestSegment);

	public short getMatchType();

	public void setMatchType(short matchType);

	public double getSegmentRemain();

	public void setSegmentRemain(double segmentRemain);

	public double getSegmentDistance();

	public void setSegmentDistance(double segmentDistance);

	public double getSegmentHeading();

	public void setSegmentHeading(double segmentHeading);

	public double getProjLat();

	public void setProjLat(double projLat);

	public double getProjLon();

	public void setProjLon(double projLon);

	public double getEstSpeedAlongRoute();

	public void setEstSpeedAlongRoute(double estSpeedAlongRoute);

	public double getManeuverBaseSpeed();

	public void setManeuverBaseSpeed(double maneuverBaseSpeed);

	public double getManeuverDistanceRemaining();

	public void setManeuverDistanceRemaining(double maneuverDistanceRemaining);

	public double getManeuverMaxInstDistance();

	public void setManeuverMaxInstDistance(double maneuverMaxInstDistance);

	public double getTripDistanceAfter();

	public void setTripDistanceAfter(double tripDistanceAfter);

	public long getTripTimeAfter();

	public void setTripTimeAfter(long tripTimeAfter);

	public boolean isValidHeading();

	public void setValidHeading(boolean validHeading);

	public boolean isWrongWay();

	public void setWrongWay(boolean wrongWay);
}
