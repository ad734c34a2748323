package com.jalnetec.nb.search.traffic.internal;

import com.jalnetec.nb.data.TrafficIncidentPOI;
import com.jalnetec.nb.search.internal.SearchResultBase;
import com.jalnetec.nb.search.traffic.TrafficSearchInformation;

import java.util.Vector;

/**
 * Traffic incidents (TrafficIncidentPOIs) of a traffic search or of a raster map reply.
 */
public class TrafficSearchResultImpl extends SearchResultBase implements TrafficSearchInformation {

	private Vector incidents;

	/**
	 * @param incidents TrafficIncidentPOIs; null means none
	 */
	public TrafficSearchResultImpl(Vector incidents) {
		this.incidents = (incidents == null) ? new Vector() : incidents;
	}

	public int getResultCount() {
		return incidents.size();
	}

	public TrafficIncidentPOI getTrafficIncident(int index) {
		return (TrafficIncidentPOI) incidents.elementAt(index);
	}
}
