/*
 * Places each traffic incident from a traffic-incidents element onto the route of a trip. For
 * every incident it walks the route's maneuvers in order. The incident is attached to the first
 * maneuver whose polyline lies near it, and the code records its distance from the start of that
 * maneuver and from the start of the trip.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.DataPolyLine;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.nb.navigation.internal.NavManeuverImpl;
import com.jalnetec.nb.navigation.internal.RouteInformationImpl;
import com.jalnetec.nb.navigation.internal.Trip;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.util.Spatial;

import java.util.Enumeration;

public class DataTrafficIncidents {

	private RouteInformationImpl routeInfo;

	private Trip trip;

	public DataTrafficIncidents(TPSElement tpselement, Trip trip1) {
		trip = trip1;
		routeInfo = (RouteInformationImpl) trip1.getRouteInfo();
		addIncidents(tpselement);
	}

	private void addToManeuver(TrafficIncidentPlace trafficincidentplace) {
		// Stops at the first maneuver that yields a distance, so an incident is attached to at
		// most one maneuver. An incident near no maneuver is attached to none.
		int i = routeInfo.getManeuverCount();
		for (int j = 0; j < i; j++) {
			NavManeuver navmaneuver = routeInfo.getManeuver(j);
			if (navmaneuver != null) {
				double d = getDistanceInMan(navmaneuver,
						trafficincidentplace);
				if (d != -1D) {
					trafficincidentplace
							.setDistanceFromStartOfTrip(navmaneuver
									.getDistanceFromStartOfTrip() + d);
					trafficincidentplace.setDistanceFromStartOfMan(d);
					trafficincidentplace.setManNumber(j);
					((NavManeuverImpl) navmaneuver)
							.addTrafficIncident(trafficincidentplace);
					return;
				}
			}
		}

	}

	/**
	 * Returns -1 when the point lies outside the maneuver polyline's bounds (padded by the trip's
	 * bounding-box buffer) or outside every segment's bounds.
	 */
	private double getDistanceInMan(NavManeuver navmaneuver,
			TrafficIncidentPlace trafficincidentplace) {
		double ad[] = new double[1];
		double ad1[] = new double[1];
		double ad2[] = new double[1];
		double d1 = -1D;
		double latitude = trafficincidentplace.getLocation().getLatitude();
		double longitude = trafficincidentplace.getLocation().getLongitude();
		double d = 0.0D;
		if (navmaneuver.getDataPolyLine().isInBounds(latitude, longitude, trip
				.getNavPreference().getBoundingBoxBuffer())) {
			int i = navmaneuver.getDataPolyLine().getNumSegments();
			DataPolyLine datapolyline = navmaneuver.getDataPolyLine();
			for (int j = 0; j < i; j++) {
				if (datapolyline.segmentInBounds(j, latitude, longitude, trip
						.getNavPreference().getBoundingBoxBuffer())) {
					navmaneuver.getDataPolyLine()
							.get(j, ad1, ad2, ad, null);
					// Returns the total gathered for earlier segments plus the line-of-sight
					// distance from the point that get writes into ad1 and ad2 to the incident.
					// For example, totals of 100 and 50 before the segment plus 30 gives 180.
					return d
							+ Spatial.losDistance(ad1[0], ad2[0], latitude, longitude, null);
				}
				// Only segments before the matching one add the value that get writes into ad to
				// the running total.
				navmaneuver.getDataPolyLine().get(j, null, null, ad, null);
				d += ad[0];
			}

		}
		return d1;
	}

	public void addIncidents(TPSElement tpselement) {
		if (tpselement != null) {
			boolean old = false;
			if (tpselement.hasAttr("age"))
				old = tpsuint.get(tpselement, "age") == 0L;
			Enumeration enumeration = tpselement.enumChildren("place");
			if (enumeration != null)
				while (enumeration.hasMoreElements()) {
					TrafficIncidentPlace trafficincidentplace = DataPlace
							.getTrafficIncidentPlace((TPSElement) enumeration
									.nextElement());
					trafficincidentplace.setOld(old);
					addToManeuver(trafficincidentplace);
				}

		}
	}

}
