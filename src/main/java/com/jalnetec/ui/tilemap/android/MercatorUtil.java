package com.jalnetec.ui.tilemap.android;

import android.graphics.Point;

/**
 * Spherical Mercator maths. At zoom z the world is 2^z units wide and high (tiles, or pixels when
 * z includes the tile size); x grows eastwards from 180W and y southwards from about 85N.
 * Projected pairs are {y, x}.
 */
public class MercatorUtil {

	/**
	 * @return {y, x} of the unit holding the point at the zoom
	 */
	public static int[] projectGeoPoint(int latE6, int lonE6, int zoom, int[] reuse) {
		final int[] out = (reuse != null) ? reuse : new int[2];
		final double lat = latE6 / 1E6;
		final double lon = lonE6 / 1E6;
		final double n = 1 << zoom;
		final double latRad = Math.toRadians(lat);
		out[TileMapConstant.MAPTILE_LONGITUDE_INDEX] = (int) Math.floor((lon + 180) / 360 * n);
		out[TileMapConstant.MAPTILE_LATITUDE_INDEX] = (int) Math.floor((1 - Math.log(Math.tan(latRad) + 1
				/ Math.cos(latRad)) / Math.PI) / 2 * n);
		return out;
	}

	/**
	 * @return the point's (x, y) at the zoom
	 */
	public static Point projectGeoPoint(GeoPoint point, int zoom, Point reuse) {
		final Point out = (reuse != null) ? reuse : new Point();
		final int[] yx = projectGeoPoint(point.getLatitudeE6(), point.getLongitudeE6(), zoom, null);
		out.set(yx[TileMapConstant.MAPTILE_LONGITUDE_INDEX], yx[TileMapConstant.MAPTILE_LATITUDE_INDEX]);
		return out;
	}

	/**
	 * The box between two corners given in units of the zoom.
	 */
	public static ScreenBounding getBoundingBoxFromCoords(int left, int top, int right, int bottom, int zoom) {
		return new ScreenBounding(tile2lat(top, zoom), tile2lon(right, zoom), tile2lat(bottom, zoom),
				tile2lon(left, zoom));
	}

	/**
	 * The box covered by the unit {y, x} at the zoom.
	 */
	public static ScreenBounding getBoundingBoxFromMapTile(int[] yx, int zoom) {
		final int y = yx[TileMapConstant.MAPTILE_LATITUDE_INDEX];
		final int x = yx[TileMapConstant.MAPTILE_LONGITUDE_INDEX];
		return new ScreenBounding(tile2lat(y, zoom), tile2lon(x + 1, zoom), tile2lat(y + 1, zoom), tile2lon(x, zoom));
	}

	/**
	 * Latitude in degrees of the northern edge of row y.
	 */
	public static double tile2lat(int y, int zoom) {
		final double n = Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, zoom);
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	/**
	 * Longitude in degrees of the western edge of column x.
	 */
	public static double tile2lon(int x, int zoom) {
		return x / Math.pow(2.0, zoom) * 360.0 - 180;
	}
}
