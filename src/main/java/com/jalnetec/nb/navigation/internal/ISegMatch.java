package com.jalnetec.nb.navigation.internal;

/**
 * One candidate match of a GPS fix onto a route segment.
 */
public interface ISegMatch {

	public long getTime();

	public void setTime(long time);

	public double getTravelSpeed();

	public void setTravelSpeed(double travelSpeed);

	public int getManeuver();

	public void setManeuver(int maneuver);

	public int getSegment();

	public void setSegment(int segment);

	/**
	 * @return the distance from the projected point to the end of the segment
	 */
	public double getRemain();

	public void setRemain(double remain);

	/**
	 * @return the distance from the fix to the segment
	 */
	public double getDistance();

	public void setDistance(double distance);

	public double getProjLat();

	public void setProjLat(double projLat);

	public double getProjLon();

	public void setProjLon(double projLon);

	public double getHeading();

	public void setHeading(double heading);

	public boolean getDirMatch();

	public void setDirMatch(boolean dirMatch);

	/**
	 * @return 1 segment match, 2 turn match, 3 and 4 the weaker kinds
	 */
	public short getMatchType();

	public void setMatchType(short matchType);
}
