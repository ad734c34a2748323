package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.TrafficRegion;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsstr;

/**
 * A stretch of a maneuver covered by one traffic flow location, read from a "traffic-region"
 * element: the location code (attribute location), where it starts in the maneuver (start,
 * meters) and its length (length, meters). Speeds, color, type, age and report time come from
 * the traffic flow (optional attributes speed, free-flow-speed and color give the first values).
 * The delay and congestion status follow from the speeds. Two regions are equal when they cover
 * the same location at the same place of the same maneuver.
 */
public class DataTrafficRegion implements TrafficRegion {

	private String location;

	private double start;

	private double length;

	private double tripOffset;

	private int maneuverNumber;

	private double speed;

	private double freeFlowSpeed;

	private String color;

	private int type;

	private int age;

	private long reportedTime;

	private double delay;

	private int congestionStatus;

	private boolean announced;

	private boolean inCongAnnounced;

	/**
	 * @param distanceFromStartOfTrip where the maneuver starts in the trip, in meters
	 * @param manNum the maneuver's index in the route
	 */
	public DataTrafficRegion(TPSElement e, double distanceFromStartOfTrip, int manNum) {
		location = tpsstr.getsafe(e, "location");
		start = tpsdouble.get(e, "start");
		length = tpsdouble.get(e, "length");
		tripOffset = distanceFromStartOfTrip;
		maneuverNumber = manNum;
		speed = e.hasAttr("speed") ? tpsdouble.get(e, "speed") : 0;
		freeFlowSpeed = e.hasAttr("free-flow-speed") ? tpsdouble.get(e, "free-flow-speed") : 0;
		// Without a color the region counts as free flowing until the flow says otherwise.
		color = e.hasAttr("color") ? tpsstr.get(e, "color") : "G";
		updateSpeeds();
	}

	/**
	 * Recomputes the delay and congestion status from the current speeds. The delay is the time
	 * lost against free flow over the region (0 when either speed is unknown or the traffic is
	 * not slower); the status is 2 below a quarter of the free-flow speed, 1 below half of it,
	 * else 0.
	 */
	public void updateSpeeds() {
		delay = 0;
		congestionStatus = 0;
		if (speed > 0 && freeFlowSpeed > 0) {
			if (speed < freeFlowSpeed) {
				delay = length / speed - length / freeFlowSpeed;
			}
			double ratio = speed / freeFlowSpeed;
			if (ratio < 0.25) {
				congestionStatus = 2;
			} else if (ratio < 0.5) {
				congestionStatus = 1;
			}
		}
	}

	/**
	 * @return the traffic flow location code of the region
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @return where the region starts, in meters from the start of its maneuver
	 */
	public double getStart() {
		return start;
	}

	public double getLength() {
		return length;
	}

	/**
	 * @return where the region starts, in meters from the start of the trip
	 */
	public double getDistanceFromStart() {
		return tripOffset + start;
	}

	/**
	 * @return the same as {@link #getDistanceFromStart()}
	 */
	public double getStartFromTrip() {
		return tripOffset + start;
	}

	/**
	 * @return the length of this region's congestion
	 */
	public double getTotalCongestionLength() {
		return length;
	}

	public int getManeuverNumber() {
		return maneuverNumber;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public double getFreeFlowSpeed() {
		return freeFlowSpeed;
	}

	public void setFreeFlowSpeed(double freeFlowSpeed) {
		this.freeFlowSpeed = freeFlowSpeed;
	}

	/**
	 * @return the flow color, "G" for free flow
	 */
	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * @return 1 for real-time, 0 for historical flow
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public long getReportedTime() {
		return reportedTime;
	}

	public void setReportedTime(long reportedTime) {
		this.reportedTime = reportedTime;
	}

	/**
	 * @return the delay in seconds, as of the last {@link #updateSpeeds()}
	 */
	public double getDelay() {
		return delay;
	}

	/**
	 * @return 0 light, 1 medium or 2 heavy congestion, as of the last {@link #updateSpeeds()}
	 */
	public int getCongestionStatus() {
		return congestionStatus;
	}

	public boolean isAnnounced() {
		return announced;
	}

	public void setAnnounced(boolean announced) {
		this.announced = announced;
	}

	public boolean isInCongAnnounced() {
		return inCongAnnounced;
	}

	public void setInCongAnnounced(boolean inCongAnnounced) {
		this.inCongAnnounced = inCongAnnounced;
	}

	public boolean equals(Object o) {
		if (!(o instanceof DataTrafficRegion)) {
			return false;
		}
		DataTrafficRegion r = (DataTrafficRegion) o;
		return r.maneuverNumber == maneuverNumber && r.start == start && r.length == length
				&& r.location.equals(location);
	}

	public int hashCode() {
		return location.hashCode() * 31 + maneuverNumber;
	}
}
