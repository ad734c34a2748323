package com.jalnetec.nb.navigation;

import com.jalnetec.nb.data.DataPoint;
import com.jalnetec.nb.data.DataPolyLine;
import com.jalnetec.nb.data.DataRoadInfo;

import java.util.Vector;

/**
 * One maneuver of a route: its turn command and point, the roads before and after it, its
 * polyline, distance, speeds and traffic. NavManeuverImpl is the implementation.
 */
public interface NavManeuver {

	public void dump(String pre);

	public double getActualTripTime();

	public String getCommand();

	public String getCountryCode();

	public Vector getCrossStreets();

	public DataRoadInfo getCurrentRoadInfo();

	public DataPolyLine getDataPolyLine();

	public double getDelayPercentage();

	public double getDistance();

	public double getDistanceFromStartOfTrip();

	public double getFreeFlowTripTime();

	public DataPoint getLastPoint();

	public short getManeuverType();

	public NavOverheadSignInformation getOverheadSignInformation();

	public DataPoint getPoint();

	public double getSpeed();

	public boolean getStackAdvise();

	public double getTotalDelay();

	public long getTotalDelayInMinutes();

	public String getTrafficColor();

	public Vector getTrafficIncidents();

	public DataRoadInfo getTurnRoadInfo();

	public boolean hasNoTraffic();

	public boolean isDestinationManuever();

	public boolean isPartial();

	public boolean isPolylineComplete();

	public boolean isRightSideTraffic();
}
