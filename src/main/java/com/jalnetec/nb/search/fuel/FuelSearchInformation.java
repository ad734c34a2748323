package com.jalnetec.nb.search.fuel;

import com.jalnetec.nb.data.Fuel;
import com.jalnetec.nb.search.poi.POISearchInformation;

/**
 * One slice of fuel search results (FuelPOIs) with the area's price summary.
 */
public interface FuelSearchInformation extends POISearchInformation {

	/** @return the average price of the area, or null */
	public Fuel getAverageFuel();

	/** @return the lowest price of the area, or null */
	public Fuel getLowFuel();
}
