/*
 * Holds a map reply's data in package-private fields that MapRequest fills in, and exposes it
 * read-only through RasterMapInformation.
 */
package com.jalnetec.nb.map.internal;

import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.map.RasterMapInformation;
import com.jalnetec.nb.search.poi.POISearchInformation;
import com.jalnetec.util.Spatial;

import java.util.Vector;

public class MapResultImpl implements RasterMapInformation{

	double longitude;
	double latitude;
	Location location;
	Vector trafficIncidents;
	Vector pois;
	boolean hasTraffic;
	POISearchInformation searchInformation;
	byte[] image;
	float scale;
	float rotate;
	
	
	public Location getCenterLocation()
	{
		return location;
	}
	
	public byte[] getImageData() {
		return image;
	}

	public float getRotation() {
		return rotate;
	}

	public float getScale() {
		return scale;
	}

	public POISearchInformation getSearchInformation()
	{
		return searchInformation;
	}

	public boolean hasTraffic()
	{
		return hasTraffic;
	}

	/**
	 * Both conversions use the requested center latitude and longitude with the scale and rotation
	 * from the reply, which stay 0 when no image was returned.
	 */
	public int[] transformLLToMap(int x, int y, int width, int height, double lat, double lon) {
		return Spatial.mercatorLatLonToPixel(latitude, longitude, scale,rotate, x, y, width, height ,lat, lon);
	}

	public double[] transformMapToLL(int x, int y, int width, int height, int pixel_x, int pixel_y)
	{
		return Spatial.mercatorPixelToLatLon(latitude, longitude, scale, rotate, x, y, width, height, pixel_x, pixel_y);
	}

}
