package com.jalnetec.nb.data;

/**
 * A traffic incident: a place with the incident's type, severity, road, description and times,
 * and, once matched to a route, its maneuver and distances along the route. The public flag is
 * set by the navigation announcer once the incident has been announced.
 */
public class TrafficIncidentPlace extends Place {

	public boolean announced;

	private int incidentType;

	private int type;

	private int severity;

	private String road;

	private String description;

	private long startTime;

	private long endTime;

	private long entryTime;

	private long databaseEntryTime;

	private double distanceFromStartOfTrip;

	private double distanceFromStartOfMan;

	private int manNumber;

	private boolean old;

	public int getIncidentType() {
		return incidentType;
	}

	public void setIncidentType(int incidentType) {
		this.incidentType = incidentType;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public String getRoad() {
		return road;
	}

	public void setRoad(String road) {
		this.road = road;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getEntryTime() {
		return entryTime;
	}

	public void setEntryTime(long entryTime) {
		this.entryTime = entryTime;
	}

	public long getDatabaseEntryTime() {
		return databaseEntryTime;
	}

	public void setDatabaseEntryTime(long databaseEntryTime) {
		this.databaseEntryTime = databaseEntryTime;
	}

	/**
	 * @return the distance from the start of the trip, 0 until the incident is matched to a
	 *         maneuver
	 */
	public double getDistanceFromStartOfTrip() {
		return distanceFromStartOfTrip;
	}

	public void setDistanceFromStartOfTrip(double distanceFromStartOfTrip) {
		this.distanceFromStartOfTrip = distanceFromStartOfTrip;
	}

	public double getDistanceFromStartOfMan() {
		return distanceFromStartOfMan;
	}

	public void setDistanceFromStartOfMan(double distanceFromStartOfMan) {
		this.distanceFromStartOfMan = distanceFromStartOfMan;
	}

	public int getManNumber() {
		return manNumber;
	}

	public void setManNumber(int manNumber) {
		this.manNumber = manNumber;
	}

	/**
	 * @param old true when the reply marked the incidents as already known (age 0)
	 */
	public void setOld(boolean old) {
		this.old = old;
	}
}
