/*
 * Declares read access to one route: its maneuvers by index, its distance, time and traffic
 * totals, and the texts, turn images and voice files built for its maneuvers. The trip-time and
 * delay getters take the index of the first maneuver to count from, so their figures can start
 * partway through the route. The text getters take a GuidanceInformation together with brief and
 * detailed flags.
 */
package com.jalnetec.nb.navigation;

import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.data.Place;
import com.jalnetec.pal.gps.Point;

import java.util.Vector;

/**
 * A route as the server returned it: its maneuvers, totals, traffic and the guidance texts and
 * images built for it. RouteInformationImpl is the implementation.
 */
public interface RouteInformation {

	public long getActualTripTime(int firstAppliedManeuver);

	public FormattedTextBlock getArrivalText(boolean brief, GuidanceInformation gi, boolean detailed);

	public NavManeuver getCollapsedManeuver(int man);

	public Place getDestination();

	public Vector getExtendedContentRegions();

	public long getFreeFlowTripTime(int firstAppliedManeuver);

	public NavManeuver getManeuver(int index);

	public int getManeuverCount();

	public FormattedTextBlock getManeuverText(int maneuver, boolean brief, GuidanceInformation gi,
			boolean detailed);

	/**
	 * Together with getPrevSignificantManeuver and isSignificantManeuver, this lets a caller step
	 * from one maneuver index to the next significant one.
	 */
	public int getNextSignificantManeuver(int currManeuver);

	public Place getOrigin();

	public int getPrevSignificantManeuver(int currManeuver);

	/**
	 * @return 0, or the error code of the route reply (3000 ... 3011)
	 */
	public short getRouteError();

	public Point[] getRouteExtent();

	public byte[] getRouteID();

	public FormattedTextBlock getStackText(int maneuver, boolean brief, GuidanceInformation gi,
			boolean detailed);

	public double getTotalDistance();

	public double getTotalTime();

	public long getTotalTripDelay(int firstAppliedManeuver);

	public double getTotalTripDelaySeconds(int firstAppliedManeuver);

	public String getTrafficColor();

	public double getTripDelayPercentage();

	public double getTripDelayPercentage(int firstManuever);

	public FormattedTextBlock getTripSummary(GuidanceInformation gi, boolean detailed);

	public String getTurnImageId(int maneuver, int size, GuidanceInformation gi);

	public byte[] getVoiceFile(String id);

	public boolean hasNoTraffic();

	public boolean isSignificantManeuver(int maneuverNumber);
}
