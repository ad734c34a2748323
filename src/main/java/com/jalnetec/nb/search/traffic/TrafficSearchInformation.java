/*
 * Read-only view of a traffic search's incidents; valid indexes run from zero to getResultCount
 * minus one.
 */
package com.jalnetec.nb.search.traffic;

import com.jalnetec.nb.data.TrafficIncidentPOI;
import com.jalnetec.nb.search.SearchInformation;

/**
 * Traffic incidents found by a search.
 */
public interface TrafficSearchInformation extends SearchInformation {

	public int getResultCount();

	public TrafficIncidentPOI getTrafficIncident(int index);
}
