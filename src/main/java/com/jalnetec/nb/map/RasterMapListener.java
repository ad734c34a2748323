package com.jalnetec.nb.map;

import com.jalnetec.nb.NBHandlerListener;
import com.jalnetec.nb.search.poi.POISearchInformation;
import com.jalnetec.nb.search.traffic.TrafficSearchInformation;

/**
 * Receives a raster map with the POIs and traffic incidents shown on it.
 */
public interface RasterMapListener extends NBHandlerListener {

	public void onMap(RasterMapInformation map, POISearchInformation pois,
			TrafficSearchInformation traffic, RasterMapHandler handler);
}
