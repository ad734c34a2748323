/*
 * Reads the traffic record identifier from a reply and, when asked, applies its traffic data to a
 * trip. All traffic-flow children are parsed, sorted and merged into one flow, which is given to
 * every maneuver of the route. The trip's incidents are then cleared and rebuilt from the
 * traffic-incidents children. updateTraffic runs last, once both flows and incidents are in place.
 * The resulting flags and session value are read back through the getters.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.navigation.internal.NavManeuverImpl;
import com.jalnetec.nb.navigation.internal.RouteInformationImpl;
import com.jalnetec.nb.navigation.internal.TrafficInformationImpl;
import com.jalnetec.nb.navigation.internal.Trip;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.util.Comparator;
import com.jalnetec.util.HeapSort;

import java.util.Enumeration;
import java.util.Vector;

public class DataTrafficRecordIdentifier {

	private boolean hasTrafficElements;

	private boolean replyNotReady;

	private String value;

	/**
	 * Flows and incidents are processed only when processTraffic is true and the trip has route info. The
	 * session value is kept either way.
	 */
	public DataTrafficRecordIdentifier(TPSElement tpselement, Trip trip,
			boolean processTraffic) {
		hasTrafficElements = false;
		replyNotReady = false;
		if (tpselement != null) {
			if (tpselement.hasAttr("value"))
				value = tpsstr.get(tpselement, "value");
			RouteInformationImpl routeinformationimpl = (RouteInformationImpl) trip
					.getRouteInfo();
			if (processTraffic && routeinformationimpl != null) {
				Enumeration enumeration = tpselement
						.enumChildren("traffic-flow");
				Vector vector = new Vector();
				if (enumeration != null) {
					int i = routeinformationimpl.getManeuverCount();
					DataTrafficFlow datatrafficflow;
					while (enumeration.hasMoreElements()) {
						hasTrafficElements = true;
						TPSElement tpselement1 = (TPSElement) enumeration
								.nextElement();
						datatrafficflow = new DataTrafficFlow(tpselement1);
						vector.addElement(datatrafficflow);
					}
					// After sorting, the flow at the end of the vector is the base, and the rest
					// are merged into it from the end backwards. So on a shared location, the item
					// from the flow nearer the end wins.
					sortTrafficFlows(vector);
					int j = vector.size();
					if (j > 0)
						datatrafficflow = (DataTrafficFlow) vector
								.elementAt(j - 1);
					else
						datatrafficflow = null;
					// With no flows, datatrafficflow is null and each maneuver is handed null.
					for (int k = j - 2; k >= 0; k--)
						datatrafficflow.add((DataTrafficFlow) vector
								.elementAt(k));

					for (int l = 0; l < i; l++)
						((NavManeuverImpl) routeinformationimpl
								.getManeuver(l))
								.updateTrafficFlows(datatrafficflow);

				}
				// Incidents are cleared before re-adding, so each processed reply replaces the
				// whole incident set rather than adding to it.
				enumeration = tpselement.enumChildren("traffic-incidents");
				((TrafficInformationImpl) trip.getTrafficInfo())
						.clearAllIncidents();
				if (enumeration != null) {
					// Each DataTrafficIncidents is built only for its effect of attaching
					// incidents to maneuvers. The flag is set before each one is built.
					for (; enumeration.hasMoreElements(); new DataTrafficIncidents(
							(TPSElement) enumeration.nextElement(), trip))
						hasTrafficElements = true;

				}
				enumeration = tpselement.enumChildren("reply-not-ready");
				// A single reply-not-ready child is enough to set the flag.
				if (enumeration != null && enumeration.hasMoreElements())
					replyNotReady = true;
				((TrafficInformationImpl) trip.getTrafficInfo())
						.updateTraffic();
			}
		}
	}

	private void sortTrafficFlows(Vector vector) {
		HeapSort.sort(vector, new Comparator() {

			public int compare(Object obj, Object obj1) {
				return ((DataTrafficFlow) obj)
						.compareTo((DataTrafficFlow) obj1);
			}

		});
	}

	public String getSessionValue() {
		return value;
	}

	public boolean haveTrafficElements() {
		// Stays false when traffic was not processed or the element was null, even if flow or
		// incident children existed.
		return hasTrafficElements;
	}

	public boolean isReplyNotReady() {
		return replyNotReady;
	}

}
