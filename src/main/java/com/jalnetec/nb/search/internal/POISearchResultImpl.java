package com.jalnetec.nb.search.internal;

import com.jalnetec.nb.data.Fuel;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.search.fuel.FuelSearchInformation;

import java.util.Vector;

/**
 * POIs of one result slice; for fuel searches also the average and lowest price of the area.
 */
public class POISearchResultImpl extends SearchResultBase implements FuelSearchInformation {

	private Vector pois = new Vector();

	private Fuel averageFuel;

	private Fuel lowFuel;

	public void addPOI(POI poi) {
		pois.addElement(poi);
	}

	public int getResultCount() {
		return pois.size();
	}

	public POI getPOI(int index) {
		return (POI) pois.elementAt(index);
	}

	public Fuel getAverageFuel() {
		return averageFuel;
	}

	public void setAverageFuel(Fuel fuel) {
		this.averageFuel = fuel;
	}

	public Fuel getLowFuel() {
		return lowFuel;
	}

	public void setLow(Fuel fuel) {
		this.lowFuel = fuel;
	}
}
