package com.jalnetec.nb.map;

import com.jalnetec.nb.data.Location;

/**
 * A raster map image from the server with its center address and the transforms between map
 * pixels and latitude/longitude.
 */
public interface RasterMapInformation {

	/** @return the address at the map center, or null when it was not asked for */
	public Location getCenterLocation();

	public byte[] getImageData();

	public float getRotation();

	public float getScale();

	public boolean hasTraffic();

	/**
	 * @return the pixel {x, y} of lat/lon on a map drawn at (x, y) with the given size
	 */
	public int[] transformLLToMap(int x, int y, int width, int height, double lat, double lon);

	/**
	 * @return {lat, lon} of the pixel on a map drawn at (x, y) with the given size
	 */
	public double[] transformMapToLL(int x, int y, int width, int height, int pixelX, int pixelY);
}
