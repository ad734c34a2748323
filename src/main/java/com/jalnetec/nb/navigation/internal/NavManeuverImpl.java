/*
 * Builds one navigation maneuver from a parsed TPS element by reading its attributes and child
 * elements. It keeps the maneuver's traffic regions ordered by distance from start and its traffic
 * incidents ordered by distance from the start of the maneuver. updateTrafficFlows and
 * updateSpeeds recompute actual time, free-flow time, delay and delay percentage from those
 * regions. A maneuver can also hold a collapsed maneuver that merges a list of maneuvers with
 * itself, and both update methods pass their call on to it, so setCollapsedManeuver should run
 * before traffic updates if the merged view is to stay current.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.data.DataPoint;
import com.jalnetec.nb.data.DataPolyLine;
import com.jalnetec.nb.data.DataRoadInfo;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.debug.NBQALogger;
import com.jalnetec.nb.internal.data.DataTrafficFlow;
import com.jalnetec.nb.internal.data.DataTrafficFlowItem;
import com.jalnetec.nb.internal.data.DataTrafficRegion;
import com.jalnetec.nb.internal.data.DataTurnMap;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.nb.navigation.NavOverheadSignInformation;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.util.Spatial;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Most fields are set once by the constructor, while the four timing fields change on every
 * traffic update, and collapsing copies field references rather than whole objects.
 */
public class NavManeuverImpl implements NavManeuver {

	/**
	 * Stays 0.0 until a traffic update, and getActualTripTime falls back to distance/speed while
	 * it is zero.
	 */
	private double actualTripTime;
	/**
	 * Built by setCollapsedManeuver; both update methods recurse into it when it is non-null.
	 */
	private NavManeuverImpl collapsedManeuver;
	private String command;
	private String countryCode;
	/**
	 * Holds pairs in order: a cross-street name String followed by its progress as a Float, so the
	 * size is twice the number of cross streets.
	 */
	private Vector crossStreets;
	private double currentHeading;
	private DataRoadInfo currentRoadInfo;
	/**
	 * Kept in the range 0 to 100, and stays 0 unless the delay is at least 60 and the free-flow
	 * time is positive.
	 */
	private double delayPerecentage;
	private DataPolyLine dataPolyLine;
	private DataTurnMap dataTurnMap;
	private double distance;
	private double distanceFromStartOfTrip;
	private double freeFlowTripTime;
	private DataRoadInfo intersectionRoadInfo;

	/**
	 * Overwritten by whichever current or turn road info child with country info is parsed last.
	 */
	private boolean isRightSideTraffic = true;
	/**
	 * Index of the first region updateSpeeds still checks; each region it finds fully passed moves
	 * this forward, so later calls skip it.
	 */
	private int lastRegionMatched = 0;
	private int manNumber;
	private double maxInstructionDistance;
	private NavOverheadSignInformationImpl navOverheadSignInformation;
	private DataPoint point;
	private double speed;
	private boolean stackAdvise;
	private double totalDelay;
	private Vector trafficIncidents;
	private Vector trafficRegions;
	private DataRoadInfo turnRoadInfo;

	/**
	 * Single-element output buffers for dataPolyLine.get in isPolylineComplete, shared by every
	 * instance because they are static.
	 */
	private static final double[] lat = new double[1];
	private static final double[] lon = new double[1];

	// Empty maneuver
	private NavManeuverImpl() {
	}

	/**
	 * prevDistance becomes this maneuver's offset from trip start, and it is passed with manNum
	 * into each traffic region so regions carry trip-level positions.
	 */
	public NavManeuverImpl(TPSElement tpsElement, double prevDistance, int manNum) {
		manNumber = manNum;
		distanceFromStartOfTrip = prevDistance;

		// An empty polyline is used when the attribute is absent, so later calls on dataPolyLine
		// have an object to work on.
		dataPolyLine = (tpsElement.hasAttr("polyline")) ? new DataPolyLine(tpsElement.getAttr("polyline")) : new DataPolyLine();

		distance = tpsfloat.get(tpsElement, "distance");
		speed = tpsfloat.get(tpsElement, "speed");
		currentHeading = tpsfloat.get(tpsElement, "current-heading");
		maxInstructionDistance = tpsfloat.get(tpsElement, "max-instruction-distance");
		command = tpsstr.get(tpsElement, "command");

		trafficRegions = new Vector();
		crossStreets = new Vector();
		// Child names are matched case-insensitively and unknown names are ignored; single-valued
		// children such as point keep the last one seen, while cross streets and traffic regions
		// accumulate.
		for (Enumeration e = tpsElement.enumChildren(); e.hasMoreElements();) {
			TPSElement child = (TPSElement) e.nextElement();

			String childName = child.getName();
			if (childName.equalsIgnoreCase("point")) {
				point = new DataPoint(child);
			} else if (childName.equalsIgnoreCase("current-roadinfo")) {
				currentRoadInfo = new DataRoadInfo(child);
				if (currentRoadInfo.getCountryInfo() != null) {
					isRightSideTraffic = currentRoadInfo.isRightSideTraffic();
					countryCode = currentRoadInfo.getCountryCode();
				}
			} else if (childName.equalsIgnoreCase("turn-roadinfo")) {
				turnRoadInfo = new DataRoadInfo(child);
				if (turnRoadInfo.getCountryInfo() != null) {
					isRightSideTraffic = turnRoadInfo.isRightSideTraffic();
					countryCode = turnRoadInfo.getCountryCode();
				}
			} else if (childName.equalsIgnoreCase("intersection-roadinfo")) {
				intersectionRoadInfo = new DataRoadInfo(child);
			} else if (childName.equalsIgnoreCase("stack-advise")) {
				stackAdvise = true;
			} else if (childName.equalsIgnoreCase("turn-map")) {
				dataTurnMap = new DataTurnMap(child);
			} else if (childName.equalsIgnoreCase("cross-street")) {
				// Name and progress are appended as two consecutive elements; see crossStreets.
				crossStreets.addElement(tpsstr.get(child, "name"));
				double progress = tpsfloat.get(child, "progress");
				crossStreets.addElement(new Float(progress));
			} else if (childName.equalsIgnoreCase("traffic-region")) {
				// Goes through addTrafficRegion so the list stays ordered no matter what order the
				// children arrive in.
				addTrafficRegion(new DataTrafficRegion(child, distanceFromStartOfTrip, manNum));
			} else if (childName.equalsIgnoreCase("realistic-sign")) {
				navOverheadSignInformation = new NavOverheadSignInformationImpl(child);
			}

		}

		// Guarantees a non-null turnRoadInfo after construction; currentRoadInfo and point get no
		// such default and can stay null.
		if (turnRoadInfo == null) {
			turnRoadInfo = new DataRoadInfo(null);

		}
		if (navOverheadSignInformation != null) {
			if (BuildConfig.QA_LOGGING) {
				NBQALogger.logRealisticSignInfo(navOverheadSignInformation.getOverheadSignName(), navOverheadSignInformation
						.getOverheadSignType(), navOverheadSignInformation.getOverheadSignDatasetId(), navOverheadSignInformation
						.getOverheadSignVersion(), manNum);
			}
		}
	}

	/**
	 * Insertion into a list sorted by distance from start: the new region goes before the first
	 * one that starts strictly later, so equal distances keep arrival order. Example: with regions
	 * at 0 and 500, a region at 300 is inserted at index 1.
	 */
	private void addTrafficRegion(DataTrafficRegion data) {
		int length = trafficRegions.size();
		for (int i = 0; i < length; i++) {
			DataTrafficRegion reg = (DataTrafficRegion) trafficRegions.elementAt(i);
			if (data.getDistanceFromStart() < reg.getDistanceFromStart()) {
				trafficRegions.insertElementAt(data, i);
				return;
			}
		}
		trafficRegions.addElement(data);
		if (BuildConfig.QA_LOGGING) {
			QALogger.logTrafficRegion(manNumber, data.getStart(), data.getLength(), data.getLocation());
		}
	}

	/**
	 * Field-by-field shallow copy: vectors, polyline, road infos and sign data are shared with the
	 * source until the caller replaces them.
	 */
	private NavManeuverImpl copy(NavManeuverImpl man) {
		NavManeuverImpl tempMan = new NavManeuverImpl();
		tempMan.point = man.point;
		tempMan.currentRoadInfo = man.currentRoadInfo;
		tempMan.turnRoadInfo = man.turnRoadInfo;
		tempMan.intersectionRoadInfo = man.intersectionRoadInfo;
		tempMan.stackAdvise = man.stackAdvise;
		tempMan.dataPolyLine = man.dataPolyLine;
		tempMan.distance = man.distance;
		tempMan.currentHeading = man.currentHeading;
		tempMan.speed = man.speed;
		tempMan.maxInstructionDistance = man.maxInstructionDistance;
		tempMan.command = man.command;
		tempMan.dataTurnMap = man.dataTurnMap;
		tempMan.trafficRegions = man.trafficRegions;
		tempMan.crossStreets = man.crossStreets;
		tempMan.actualTripTime = man.actualTripTime;
		tempMan.freeFlowTripTime = man.freeFlowTripTime;
		tempMan.totalDelay = man.totalDelay;
		tempMan.trafficIncidents = man.trafficIncidents;
		tempMan.distanceFromStartOfTrip = man.distanceFromStartOfTrip;
		tempMan.manNumber = man.manNumber;
		tempMan.delayPerecentage = man.delayPerecentage;
		tempMan.lastRegionMatched = man.lastRegionMatched;
		tempMan.isRightSideTraffic = man.isRightSideTraffic;
		tempMan.countryCode = man.countryCode;
		tempMan.navOverheadSignInformation = man.navOverheadSignInformation;
		tempMan.collapsedManeuver = man.collapsedManeuver;
		return tempMan;
	}

	/**
	 * Starts from a copy of firstManeuver, so its own distance, speed, trip times and delay seed
	 * the sums. Each maneuver in the vector then adds its values through its getters. Polylines,
	 * regions, incidents and cross streets are appended in vector order, with firstManeuver's
	 * appended last. Example: first distance 200, vector distances 100 and 300 give 600. Speed is
	 * summed the same way.
	 */
	private NavManeuverImpl getCollapsedManeuver(NavManeuverImpl firstManeuver, Vector vector) {

		NavManeuverImpl tempManeuver = copy(firstManeuver);
		// Fresh vectors are needed here because the copy still shares firstManeuver's lists, and
		// appending to them would change the original.
		tempManeuver.trafficRegions = new Vector();
		tempManeuver.trafficIncidents = new Vector();
		tempManeuver.crossStreets = new Vector();
		// Cleared so that the first vector element's polyline becomes the start of the joined
		// line.
		tempManeuver.dataPolyLine = null;
		int length = vector.size();
		for (int i = 0; i < length; i++) {
			NavManeuverImpl tempMan = (NavManeuverImpl) vector.elementAt(i);

			tempManeuver.actualTripTime += tempMan.getActualTripTime();
			tempManeuver.freeFlowTripTime += tempMan.getFreeFlowTripTime();
			tempManeuver.distance += tempMan.getDistance();
			tempManeuver.speed += tempMan.getSpeed();
			tempManeuver.totalDelay += tempMan.getTotalDelay();
			if (tempManeuver.dataPolyLine == null) {
				tempManeuver.dataPolyLine = tempMan.getDataPolyLine();
			} else {
				tempManeuver.dataPolyLine = tempManeuver.dataPolyLine.join(tempMan.getDataPolyLine());
			}
			Vector tempTrafficRegions = tempMan.getTrafficRegions();
			int trafficRegionsLength = -1;
			if (tempTrafficRegions != null && (trafficRegionsLength = tempTrafficRegions.size()) > 0) {
				for (int j = 0; j < trafficRegionsLength; j++) {
					tempManeuver.trafficRegions.addElement(tempTrafficRegions.elementAt(j));
				}
			}
			Vector tempTrafficIncidents = tempMan.getTrafficIncidents();
			int trafficIncidentsLength = -1;
			if (tempTrafficIncidents != null && (trafficIncidentsLength = tempTrafficIncidents.size()) > 0) {
				for (int k = 0; k < trafficIncidentsLength; k++) {
					tempManeuver.trafficIncidents.addElement((TrafficIncidentPlace) tempTrafficIncidents.elementAt(k));
				}
			}
			Vector tempCrossStreets = tempMan.getCrossStreets();
			int tempCrossStreetsLength = -1;
			if (tempCrossStreets != null && (tempCrossStreetsLength = tempCrossStreets.size()) > 0) {
				for (int l = 0; l < tempCrossStreetsLength; l++) {
					tempManeuver.crossStreets.addElement(tempCrossStreets.elementAt(l));
				}
			}
			// The merged maneuver takes its current road and trip offset from the vector's first
			// element; with an empty vector it keeps firstManeuver's own.
			if (i == 0) {
				tempManeuver.currentRoadInfo = tempMan.getCurrentRoadInfo();
				tempManeuver.distanceFromStartOfTrip = tempMan.getDistanceFromStartOfTrip();
			}
		}
		// firstManeuver's polyline is joined after all the others, or used alone when the vector
		// was empty.
		if (tempManeuver.dataPolyLine == null) {
			tempManeuver.dataPolyLine = firstManeuver.getDataPolyLine();
		} else {
			tempManeuver.dataPolyLine = tempManeuver.dataPolyLine.join(firstManeuver.getDataPolyLine());
		}
		Vector tempTrafficRegions = firstManeuver.getTrafficRegions();
		int trafficRegionsLength = -1;
		if (tempTrafficRegions != null && (trafficRegionsLength = tempTrafficRegions.size()) > 0) {
			for (int j = 0; j < trafficRegionsLength; j++) {
				tempManeuver.trafficRegions.addElement(tempTrafficRegions.elementAt(j));
			}
		}
		Vector tempTrafficIncidents = firstManeuver.getTrafficIncidents();
		int trafficIncidentsLength = -1;
		if (tempTrafficIncidents != null && (trafficIncidentsLength = tempTrafficIncidents.size()) > 0) {
			for (int k = 0; k < trafficIncidentsLength; k++) {
				tempManeuver.trafficIncidents.addElement((TrafficIncidentPlace) tempTrafficIncidents.elementAt(k));
			}
		}
		Vector tempCrossStreets = firstManeuver.getCrossStreets();
		int tempCrossStreetsLength = -1;
		if (tempCrossStreets != null && (tempCrossStreetsLength = tempCrossStreets.size()) > 0) {
			for (int l = 0; l < tempCrossStreetsLength; l++) {
				tempManeuver.crossStreets.addElement(tempCrossStreets.elementAt(l));
			}
		}
		return tempManeuver;
	}

	/**
	 * Estimate used when no traffic time is available, for example distance 1000 and speed 20 give
	 * 50. A zero speed yields 0.0 instead of dividing.
	 */
	private double getTime() {
		double time = 0.0;
		if (speed != 0.0) {
			time = distance / speed;
		}
		return time;

	}

	/**
	 * Creates the list on first use, then inserts before the first incident that lies strictly
	 * farther from the maneuver start, so ties keep arrival order.
	 */
	public void addTrafficIncident(TrafficIncidentPlace data) {
		if (trafficIncidents == null) {
			trafficIncidents = new Vector();
		}
		int length = trafficIncidents.size();
		boolean added = false;
		for (int i = 0; i < length; i++) {
			TrafficIncidentPlace vData = (TrafficIncidentPlace) trafficIncidents.elementAt(i);
			if (data.getDistanceFromStartOfMan() < vData.getDistanceFromStartOfMan()) {
				trafficIncidents.insertElementAt(data, i);
				added = true;
				break;
			}
		}
		if (!added) {
			trafficIncidents.addElement(data);
		}

		if (BuildConfig.QA_LOGGING) {
			NBQALogger.logTrafficEvent(0, data);
		}
	}

	/**
	 * Empties the vectors in place, which also empties them for any copy that still shares them.
	 * The turn map is dropped only when its roads vector exists.
	 */
	public void clear() {
		if (trafficRegions != null) {
			trafficRegions.removeAllElements();
		}
		if (crossStreets != null) {
			crossStreets.removeAllElements();
		}
		if (trafficIncidents != null) {
			trafficIncidents.removeAllElements();
		}
		if (dataTurnMap != null && dataTurnMap.vectorMap != null && dataTurnMap.vectorMap.roads != null) {
			dataTurnMap.vectorMap.roads.removeAllElements();
			dataTurnMap = null;
		}
	}

	public void clearAllTrafficIncidents() {
		if (trafficIncidents != null) {
			trafficIncidents.removeAllElements();
		}
	}

	/**
	 * Dereferences point, dataPolyLine and currentRoadInfo without checks, and prints
	 * distance/speed, which under Java double rules becomes Infinity or NaN when speed is 0.
	 */
	@Override
	public void dump(String pre) {
		System.out.println(pre + this.getClass().getName());
		System.out.println(pre + "  point.lat: " + point.latitude);
		System.out.println(pre + "  point.lon: " + point.longitude);
		System.out.println(pre + "  distance: " + distance);
		System.out.println(pre + "  stackAdvise: " + stackAdvise);
		System.out.println(pre + "  command: " + command);
		System.out.println(pre + "  speed: " + speed);
		System.out.println(pre + "  currentHeading: " + currentHeading);
		System.out.println(pre + "  maxInstructionDistance: " + maxInstructionDistance);
		System.out.println(pre + "  dataPolyLine.getNumSegments: " + dataPolyLine.getNumSegments());
		System.out.println(pre + "currentRoadInfo");
		System.out.println(pre + " Actual Time " + actualTripTime + "  " + (distance / speed));
		System.out.println(pre + " Free Flow Time " + freeFlowTripTime);
		currentRoadInfo.dump(pre + "  ");
		System.out.println(pre + "turnRoadInfo");
		if (turnRoadInfo == null) {
			System.out.println(pre + "  (null)");
		} else {
			turnRoadInfo.dump(pre + "  ");
		}
		System.out.println(pre + "interesctionRoadInfo");
		if (intersectionRoadInfo == null) {
			System.out.println(pre + "  (null)");
		} else {
			intersectionRoadInfo.dump(pre + "  ");
		}
	}

	@Override
	public double getActualTripTime() {
		// A partial maneuver always uses the distance/speed estimate, even after traffic updates.
		if ((isPartial()) | (actualTripTime == 0.0)) {
			return getTime();
		} else {
			return actualTripTime;
		}
	}

	/**
	 * Informational commands get null; otherwise the merged maneuver is returned, or this maneuver
	 * when nothing has been collapsed.
	 */
	public NavManeuver getCollapsedManeuver() {
		if (!NavUtil.isInformational(command)) {
			if (collapsedManeuver == null) {
				return this;
			}
			return collapsedManeuver;
		}
		return null;
	}

	@Override
	public String getCommand() {
		return command;
	}

	@Override
	public String getCountryCode() {
		return countryCode;
	}

	@Override
	public Vector getCrossStreets() {
		return crossStreets;
	}

	public double getCurrentHeading() {
		return currentHeading;
	}

	@Override
	public DataRoadInfo getCurrentRoadInfo() {
		return currentRoadInfo;
	}

	@Override
	public DataPolyLine getDataPolyLine() {
		return dataPolyLine;
	}

	@Override
	public double getDelayPercentage() {
		return delayPerecentage;
	}

	@Override
	public double getDistance() {
		return distance;
	}

	@Override
	public double getDistanceFromStartOfTrip() {
		return distanceFromStartOfTrip;
	}

	// Returns the start of a congested region only if the region right after it is congested too
	public double getDistanceToCongestion() {
		// Needs a non-null region list. Trace: colors G, Y at 100, R give 100, because Y sets the
		// candidate and R confirms it; G, Y, G, R gives 0.0, because the middle G resets the flag
		// and R is last.
		int length = trafficRegions.size();
		boolean found = false;
		double distance = 0.0;
		DataTrafficRegion reg = null;
		for (int i = 0; i < length; i++) {
			reg = (DataTrafficRegion) trafficRegions.elementAt(i);
			if (!reg.getColor().equalsIgnoreCase("G")) {
				if (found) {
					return distance;
				}
				distance = reg.getStart();
				found = true;
			} else {
				found = false;
			}
		}
		return 0.0;
	}

	@Override
	public double getFreeFlowTripTime() {
		// Same partial and zero fallback as getActualTripTime.
		if ((isPartial()) | (freeFlowTripTime == 0.0)) {
			return getTime();
		} else {
			return freeFlowTripTime;
		}
	}

	public DataRoadInfo getIntersectionRoadInfo() {
		return intersectionRoadInfo;
	}

	@Override
	public DataPoint getLastPoint() {
		// With no segments, a new DataPoint is returned without its coordinates being set;
		// otherwise the vertex at index numSegments-1 is returned.
		DataPoint lastPoint = new DataPoint();
		int numSegments = dataPolyLine.getNumSegments();
		if (numSegments > 0) {
			lastPoint.latitude = dataPolyLine.getLat(numSegments - 1);
			lastPoint.longitude = dataPolyLine.getLon(numSegments - 1);
		}
		return lastPoint;
	}

	@Override
	public short getManeuverType() {
		return NavUtil.getManeuverType(getCommand());
	}

	public double getMaxInstructionDistance() {
		return maxInstructionDistance;
	}

	/**
	 * Returns null when there is no region list; otherwise it returns non-green regions of type 1
	 * whose end (distance from start plus length) lies past nextShapePolyDist. Example: start 1000
	 * and length 200 are kept for 1100 but not for 1250.
	 */
	public Vector getNextCongestion(double nextShapePolyDist) {
		int length = -1;
		DataTrafficRegion reg = null;
		Vector vReg = null;
		if (trafficRegions != null) {
			length = trafficRegions.size();
			vReg = new Vector();
			for (int i = 0; i < length; i++) {
				reg = (DataTrafficRegion) trafficRegions.elementAt(i);
				if (!reg.getColor().equalsIgnoreCase("G")
						&& reg.getType() == 1) {
					if ((reg.getDistanceFromStart() + reg.getLength()) > nextShapePolyDist) {
						vReg.addElement(reg);
					}
				}
			}
		}
		return vReg;
	}

	@Override
	public NavOverheadSignInformation getOverheadSignInformation() {
		return navOverheadSignInformation;
	}

	@Override
	public DataPoint getPoint() {
		return point;
	}

	@Override
	public double getSpeed() {
		return speed;
	}

	@Override
	public boolean getStackAdvise() {
		return stackAdvise;
	}

	/**
	 * Reads vertex 0 of the polyline into one-element buffers and ignores the boolean result of
	 * get.
	 */
	public double getStartingHeading() {
		double lat[] = { 0.0 };
		double lon[] = { 0.0 };
		double alt[] = { 0.0 };
		double heading[] = { 0.0 };
		dataPolyLine.get(0, lat, lon, alt, heading);
		return heading[0];
	}

	public DataPoint getStartingPoint() {
		double lat[] = { 0.0 };
		double lon[] = { 0.0 };
		double alt[] = { 0.0 };
		double heading[] = { 0.0 };
		dataPolyLine.get(0, lat, lon, alt, heading);
		return new DataPoint(lat[0], lon[0]);
	}

	@Override
	public double getTotalDelay() {
		return totalDelay;
	}

	@Override
	public long getTotalDelayInMinutes() {
		// Whole minutes, rounded half up on the remainder: 89 gives 1 (remainder 29) and 90 gives
		// 2 (remainder 30).
		long time = (long) (totalDelay / 60);
		double mod = totalDelay % 60;
		if (mod >= 30.0) {
			time = time + 1;
		}
		return time;
	}

	/**
	 * Adds the lengths of the regions that follow reg until a green or non-type-1 region, and
	 * marks each of them announced so they are not reported again. Example: reg length 100, then Y
	 * type 1 length 50, then G, gives 150. When reg is not in the list, indexOf gives -1 and the
	 * walk starts at index 0.
	 */
	public double getTotalLengthOfSuccessiveCongestions(DataTrafficRegion reg) {
		int ind = trafficRegions.indexOf(reg);
		double congLength = reg.getLength();
		int length = trafficRegions.size();
		for (int i = ind + 1; i < length; i++) {
			DataTrafficRegion vReg = (DataTrafficRegion) trafficRegions.elementAt(i);
			if (vReg.getColor().equalsIgnoreCase("G")
					|| vReg.getType() != 1) {
				break;
			} else {
				congLength += vReg.getLength();
				vReg.setInCongAnnounced(true);
				vReg.setAnnounced(true);
			}
		}
		return congLength;
	}

	@Override
	public String getTrafficColor() {
		// Stays an empty string when every region is type 2 or there are none.
		String trafficColor = new String("");
		if (!hasNoTraffic()) {
			double delayPercentage = getDelayPercentage();
			trafficColor = NavUtil.getTrafficColor(delayPercentage);
		}
		return trafficColor;

	}

	@Override
	public Vector getTrafficIncidents() {
		return trafficIncidents;
	}

	public DataTrafficRegion getTrafficRegion(int index) {
		return (DataTrafficRegion) trafficRegions.elementAt(index);
	}

	public Vector getTrafficRegions() {
		return trafficRegions;
	}

	public int getTrafficRegionsCount() {
		// Null-safe, unlike getTrafficRegion, which throws for an out-of-range index.
		return (trafficRegions != null ? trafficRegions.size() : 0);
	}

	public DataTurnMap getTurnMap() {
		return dataTurnMap;
	}

	@Override
	public DataRoadInfo getTurnRoadInfo() {
		return turnRoadInfo;
	}

	/**
	 * Reads the list size before any null check, so it needs a region list. It returns true only
	 * when some region has traffic and some region is not green.
	 */
	public boolean hasCongestion() {
		boolean conCheck = false;
		int length = trafficRegions.size();
		if (!hasNoTraffic()) {
			for (int i = 0; i < length; i++) {
				DataTrafficRegion reg = (DataTrafficRegion) trafficRegions.elementAt(i);
				if (!reg.getColor().equalsIgnoreCase("G")) {
					conCheck = true;
					break;
				}
			}
		}
		return conCheck;
	}

	/**
	 * True for a null list, an empty list, or a list where every region is type 2.
	 */
	@Override
	public boolean hasNoTraffic() {
		if (trafficRegions != null) {
			int length = trafficRegions.size();
			for (int i = 0; i < length; i++) {
				DataTrafficRegion reg = (DataTrafficRegion) trafficRegions.elementAt(i);
				if (reg.getType() != 2) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Half-open range on trip distance: with offset 500 and distance 300, position 500 is inside
	 * and 800 is not.
	 */
	public boolean hasPoint(double position) {
		return distanceFromStartOfTrip <= position && position < distanceFromStartOfTrip + distance;
	}

	public boolean hasTrafficRegions() {

		if (trafficRegions == null || trafficRegions.size() <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Any command starting with "DT." counts except "DT.U", which isPartial takes first; a null
	 * command would throw here.
	 */
	@Override
	public boolean isDestinationManuever() {
		if (isPartial()) {
			return false;
		} else {
			return command.startsWith("DT.");
		}

	}

	@Override
	public boolean isPartial() {
		return ("DT.U".equals(command));
	}

	/**
	 * Complete means the last polyline vertex matches the maneuver point within a 0.0001
	 * tolerance, which needs point to be non-null; an empty polyline is never complete.
	 */
	@Override
	public boolean isPolylineComplete() {
		int numSegments = dataPolyLine.getNumSegments();
		if (numSegments == 0) {
			return false;
		} else if (dataPolyLine.get(numSegments - 1, lat, lon, null, null))
			return Spatial.compareLatLon(lat[0], lon[0], getPoint().latitude, getPoint().longitude, 0.0001);
		else
			return false;
	}

	@Override
	public boolean isRightSideTraffic() {
		return isRightSideTraffic;
	}

	/**
	 * Carries announcement flags from an older copy of this maneuver onto its regions, index by
	 * index, only where the regions compare equal, and stops at the end of the shorter list.
	 */
	void preserveTrafficStates(NavManeuverImpl man) {
		int length = man.trafficRegions.size();
		int size = trafficRegions.size();
		for (int i = 0; i < length; i++) {
			if (i < size) {
				DataTrafficRegion r1 = (DataTrafficRegion) man.trafficRegions.elementAt(i);
				DataTrafficRegion r2 = (DataTrafficRegion) trafficRegions.elementAt(i);
				if (r2.equals(r1)) {
					r2.setAnnounced(r1.isAnnounced());
					r2.setInCongAnnounced(r1.isInCongAnnounced());
				}
			} else {
				break;
			}
		}
	}

	/**
	 * Merges this maneuver with the given list; later traffic updates on this maneuver also
	 * refresh the merged one.
	 */
	public void setCollapsedManeuver(Vector vector) {
		collapsedManeuver = getCollapsedManeuver(this, vector);
	}

	public void setDistanceFromStartOfTrip(double distanceFromStartOfTrip) {
		this.distanceFromStartOfTrip = distanceFromStartOfTrip;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		// Lines are separated by carriage returns; the polyline is shown only when
		// isPolylineComplete holds.
		buf.append("Maneuver-" + manNumber + " " + command + '\r');
		buf.append("Current Road = " + currentRoadInfo + '\r');
		buf.append("Turn Road = " + turnRoadInfo + '\r');
		buf.append("distanceFromStartOfTrip=" + distanceFromStartOfTrip + ", distance=" + distance + ", speed=" + speed
				+ ", currentHeading=" + currentHeading + '\r');
		buf.append("actualTripTime=" + actualTripTime + ", freeFlowTripTime=" + freeFlowTripTime + '\r');
		if (isPolylineComplete()) {
			buf.append(dataPolyLine).append('\r');
		}
		if (navOverheadSignInformation != null) {
			buf.append("Realistic sign ID = " + navOverheadSignInformation.getOverheadSignName() + ", Sign Type = "
					+ navOverheadSignInformation.getOverheadSignType());
		}

		return buf.toString();
	}

	/**
	 * Regions that end before distance - position are skipped for good by advancing
	 * lastRegionMatched. A region that straddles that point counts only its remaining part.
	 * Example: distance 1000, position 400 gives 600, so a region starting at 500 with length 200
	 * contributes 100.
	 */
	public void updateSpeeds(double position) {

		actualTripTime = 0.0;
		freeFlowTripTime = 0.0;
		totalDelay = 0.0;
		delayPerecentage = 0;
		int length = trafficRegions.size();
		double minDistance = distance - position;

		for (int i = lastRegionMatched; i < length; i++) {
			DataTrafficRegion tRegion = (DataTrafficRegion) trafficRegions.elementAt(i);
			double region_length = 0;
			if ((tRegion.getStart() + tRegion.getLength()) < minDistance) {
				lastRegionMatched++;
				continue;
			} else if (tRegion.getStart() < minDistance) {
				double r_length = tRegion.getLength();
				region_length = r_length - (minDistance - tRegion.getStart());
			} else {
				region_length = tRegion.getLength();
			}
			// Regions with a zero speed or zero free-flow speed add nothing to either time.
			if ((tRegion.getSpeed() != 0) && (tRegion.getFreeFlowSpeed() != 0)) {
				actualTripTime += region_length / tRegion.getSpeed();
				freeFlowTripTime += region_length / tRegion.getFreeFlowSpeed();
			}
		}

		// check delay for maneuver
		if (actualTripTime > freeFlowTripTime) {
			// Example: actual 400 and free flow 300 give a delay of 100, which is at least 60, so
			// the percentage is 100*100/300, about 33.3.
			totalDelay = actualTripTime - freeFlowTripTime;

			// estimated delays below 1 minute should be ignored
			if (freeFlowTripTime > 0 && totalDelay >= 60) {
				delayPerecentage = ((totalDelay * 100) / freeFlowTripTime);

				if (delayPerecentage > 100) {
					delayPerecentage = 100;
				}
			}
		}

		if (collapsedManeuver != null) {
			// The same position is passed down, even though the merged maneuver has its own
			// distance.
			collapsedManeuver.updateSpeeds(position);
		}
	}

	/**
	 * A null flow leaves every value untouched. Regions are matched to flow items by location, and
	 * a region without an item keeps its old speeds but still counts toward the times. Full region
	 * lengths are used and lastRegionMatched is ignored.
	 */
	public void updateTrafficFlows(DataTrafficFlow trafficFlow) {
		if (trafficFlow != null) {
			int length = trafficRegions.size();
			actualTripTime = 0.0;
			freeFlowTripTime = 0.0;
			totalDelay = 0.0;
			delayPerecentage = 0;

			if (BuildConfig.DEBUG)
				Debug.log("Updating traffic Flow for " + manNumber, Debug.DEBUG_SOURCE_TRAFFIC, Debug.DEBUG_LEVEL_INFO);
			for (int i = 0; i < length; i++) {
				DataTrafficRegion reg = (DataTrafficRegion) trafficRegions.elementAt(i);
				DataTrafficFlowItem item = trafficFlow.getTrafficFlowItemFor(reg.getLocation());
				if (item != null) {
					reg.setColor(item.getColor());
					reg.setFreeFlowSpeed(item.getFreeFlowSpeed());
					reg.setSpeed(item.getSpeed());
					reg.updateSpeeds();
					reg.setAge(item.getAge());
					reg.setType(item.getType());
					reg.setReportedTime(item.getReportedTs());
					if (BuildConfig.DEBUG)
						Debug.log(item.toString(), Debug.DEBUG_SOURCE_TRAFFIC, Debug.DEBUG_LEVEL_INFO);
				}
				if ((reg.getSpeed() != 0) && (reg.getFreeFlowSpeed() != 0)) {
					actualTripTime += reg.getLength() / reg.getSpeed();
					freeFlowTripTime += reg.getLength() / reg.getFreeFlowSpeed();
				}
				if (BuildConfig.QA_LOGGING) {
					// With QA logging on, this needs a non-null currentRoadInfo.
					NBQALogger.logTrafficEvent(0, reg, this.getCurrentRoadInfo().getPrimary());
				}
			}
			// check delay for maneuver
			if (actualTripTime > freeFlowTripTime) {
				totalDelay = actualTripTime - freeFlowTripTime;

				// estimated delays below 1 minute should be ignored
				if (freeFlowTripTime > 0 && totalDelay >= 60) {
					// Same formula and cap as in updateSpeeds, so both paths leave the percentage
					// between 0 and 100.
					delayPerecentage = ((totalDelay * 100) / freeFlowTripTime);

					if (delayPerecentage > 100) {
						delayPerecentage = 100;
					}

				}
			}

			if (collapsedManeuver != null) {
				// The merged maneuver's regions are looked up against the same flow, so a shared
				// region object is updated twice.
				collapsedManeuver.updateTrafficFlows(trafficFlow);
			}
		}
	}

}
