package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.data.TrafficRegion;
import com.jalnetec.nb.internal.data.DataTrafficRecordIdentifier;
import com.jalnetec.nb.internal.data.DataTrafficRegion;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.nb.navigation.RouteInformation;
import com.jalnetec.nb.navigation.TrafficInformation;

import java.util.Vector;

/**
 * Traffic of a trip. The incidents and regions themselves live on the route's maneuvers;
 * updateTraffic gathers the incidents of all maneuvers into one list in route order, which the
 * incident queries read. A region counts as congested when its color is not "G".
 */
public class TrafficInformationImpl implements TrafficInformation {

	private Trip trip;
	private Vector incidents = new Vector();
	private DataTrafficRecordIdentifier recordIdentifier;

	public TrafficInformationImpl(Trip trip) {
		this.trip = trip;
	}

	private RouteInformation getRoute() {
		return trip == null ? null : trip.getRouteInfo();
	}

	/**
	 * Removes the incidents from every maneuver of the route and from the list.
	 */
	public void clearAllIncidents() {
		RouteInformation ri = getRoute();
		if (ri != null) {
			for (int i = 0, n = ri.getManeuverCount(); i < n; i++)
				((NavManeuverImpl) ri.getManeuver(i)).clearAllTrafficIncidents();
		}
		incidents.removeAllElements();
	}

	/**
	 * Rebuilds the incident list from the maneuvers after new traffic was attached to them.
	 */
	public void updateTraffic() {
		incidents.removeAllElements();
		RouteInformation ri = getRoute();
		if (ri == null)
			return;
		for (int i = 0, n = ri.getManeuverCount(); i < n; i++) {
			Vector v = ri.getManeuver(i).getTrafficIncidents();
			if (v != null) {
				for (int j = 0; j < v.size(); j++)
					incidents.addElement(v.elementAt(j));
			}
		}
	}

	public TrafficIncidentPlace getTrafficIncident(double position) {
		for (int i = 0; i < incidents.size(); i++) {
			TrafficIncidentPlace tip = (TrafficIncidentPlace) incidents.elementAt(i);
			if (tip.getDistanceFromStartOfTrip() > position)
				return tip;
		}
		return null;
	}

	public Vector getTrafficIncidents(double position) {
		Vector v = new Vector();
		for (int i = 0; i < incidents.size(); i++) {
			TrafficIncidentPlace tip = (TrafficIncidentPlace) incidents.elementAt(i);
			if (tip.getDistanceFromStartOfTrip() >= position)
				v.addElement(tip);
		}
		return v;
	}

	public int getTrafficIncidentsCount(int maneuver) {
		RouteInformation ri = getRoute();
		if (ri == null || maneuver < 0 || maneuver >= ri.getManeuverCount())
			return 0;
		Vector v = ri.getManeuver(maneuver).getTrafficIncidents();
		return v == null ? 0 : v.size();
	}

	public TrafficRegion getTrafficRegion(double position) {
		RouteInformation ri = getRoute();
		if (ri == null)
			return null;
		for (int i = 0, n = ri.getManeuverCount(); i < n; i++) {
			NavManeuver man = ri.getManeuver(i);
			if (man.getDistanceFromStartOfTrip() + man.getDistance() <= position)
				continue;
			Vector regions = ((NavManeuverImpl) man).getTrafficRegions();
			if (regions == null)
				continue;
			for (int j = 0; j < regions.size(); j++) {
				DataTrafficRegion r = (DataTrafficRegion) regions.elementAt(j);
				if (!"G".equalsIgnoreCase(r.getColor())
						&& r.getStartFromTrip() + r.getLength() > position)
					return r;
			}
		}
		return null;
	}

	public DataTrafficRecordIdentifier getTrafficRecordIndentifier() {
		return recordIdentifier;
	}

	public void setTrafficRecordIndentifier(DataTrafficRecordIdentifier recordIdentifier) {
		this.recordIdentifier = recordIdentifier;
	}

	public void destroy() {
		incidents.removeAllElements();
		recordIdentifier = null;
		trip = null;
	}
}
