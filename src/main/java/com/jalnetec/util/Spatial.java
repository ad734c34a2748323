package com.jalnetec.util;

/**
 * <code>Spatial</code> is a collection of static procedures for positions on
 * the earth: line-of-sight distance and heading, the spherical Mercator
 * projection (x = longitude in radians, y = ln(tan(pi/4 + latitude/2))), map
 * tiles (2^z by 2^z tiles, tile y counted from the north) and simple map
 * views given by a center, a scale in meters per pixel and a rotation.
 */
public class Spatial {

	/** Heading value returned when no heading can be computed. */
	public static final double INVALID_HEADING = -999.0;

	private Spatial() {
	}

	/**
	 * Line-of-sight (great circle) distance between two points.
	 * 
	 * @param lat1 latitude of the first point, degrees
	 * @param lon1 longitude of the first point, degrees
	 * @param lat2 latitude of the second point, degrees
	 * @param lon2 longitude of the second point, degrees
	 * @param heading if not null, heading[0] receives the heading from the
	 *            first point to the second in degrees (0 north, 90 east,
	 *            0 to 360), or -999 when the points are the same
	 * @return the distance in meters
	 */
	public static double losDistance(double lat1, double lon1, double lat2, double lon2, double[] heading) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lon2 - lon1);
		double sdp = Math.sin(dp / 2);
		double sdl = Math.sin(dl / 2);
		double a = sdp * sdp + Math.cos(p1) * Math.cos(p2) * sdl * sdl;
		double dist = 2 * MathVector.RADIUS_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		if (heading != null) {
			if (dist == 0) {
				heading[0] = INVALID_HEADING;
			} else {
				double y = Math.sin(dl) * Math.cos(p2);
				double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
				double h = Math.toDegrees(Math.atan2(y, x));
				heading[0] = h < 0 ? h + 360.0 : h;
			}
		}
		return dist;
	}

	/**
	 * @return true when the two points differ by at most threshold degrees in
	 *         latitude and in longitude
	 */
	public static boolean compareLatLon(double lat1, double lon1, double lat2, double lon2, double threshold) {
		return Math.abs(lat1 - lat2) <= threshold && Math.abs(lon1 - lon2) <= threshold;
	}

	/**
	 * Mercator projection of a point.
	 * 
	 * @param lat latitude, degrees
	 * @param lon longitude, degrees
	 * @param x receives x[0], the Mercator x
	 * @param y receives y[0], the Mercator y
	 */
	public static void mercatorForward(double lat, double lon, double[] x, double[] y) {
		x[0] = Math.toRadians(lon);
		y[0] = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
	}

	/**
	 * Inverse of {@link #mercatorForward}.
	 * 
	 * @param lat receives lat[0], degrees
	 * @param lon receives lon[0], degrees
	 */
	public static void mercatorReverse(double x, double y, double[] lat, double[] lon) {
		lat[0] = Math.toDegrees(2 * Math.atan(Math.exp(y)) - Math.PI / 2);
		lon[0] = Math.toDegrees(x);
	}

	/**
	 * The tile at zoom tz that holds a Mercator point.
	 * 
	 * @param tileOffset added to both tile indexes
	 * @param tx receives tx[0], the tile column
	 * @param ty receives ty[0], the tile row (0 at the north)
	 */
	public static void mercatorToTile(double x, double y, int tz, int[] tx, int[] ty, int tileOffset) {
		double tiles = 1 << tz;
		tx[0] = (int) Math.floor((x + Math.PI) / (2 * Math.PI) * tiles) + tileOffset;
		ty[0] = (int) Math.floor((Math.PI - y) / (2 * Math.PI) * tiles) + tileOffset;
	}

	/**
	 * The tile at zoom tz that holds a point.
	 */
	public static void latlonToTile(double lat, double lon, int tz, int[] tx, int[] ty) {
		double[] x = new double[1];
		double[] y = new double[1];
		mercatorForward(lat, lon, x, y);
		mercatorToTile(x[0], y[0], tz, tx, ty, 0);
	}

	/**
	 * @param tx the tile column
	 * @param fraction position inside the tile, 0 west edge to 1 east edge
	 * @param tz the zoom
	 * @return the Mercator x
	 */
	public static double tileToMercatorX(int tx, double fraction, int tz) {
		return (tx + fraction) * 2 * Math.PI / (1 << tz) - Math.PI;
	}

	/**
	 * @param ty the tile row
	 * @param fraction position inside the tile, 0 north edge to 1 south edge
	 * @param tz the zoom
	 * @return the Mercator y
	 */
	public static double tileToMercatorY(int ty, double fraction, int tz) {
		return Math.PI - (ty + fraction) * 2 * Math.PI / (1 << tz);
	}

	/**
	 * Center and scale of a map of width x height pixels that shows both
	 * points.
	 * 
	 * @param padding pixels kept free on each side
	 * @param centerLat receives centerLat[0]
	 * @param centerLon receives centerLon[0]
	 * @param scale receives scale[0], meters per pixel at the center
	 */
	public static void calcBoundingMap(int width, int height, double lat1, double lon1, double lat2, double lon2,
			int padding, double[] centerLat, double[] centerLon, float[] scale) {
		double[] x1 = new double[1];
		double[] y1 = new double[1];
		double[] x2 = new double[1];
		double[] y2 = new double[1];
		mercatorForward(lat1, lon1, x1, y1);
		mercatorForward(lat2, lon2, x2, y2);
		mercatorReverse((x1[0] + x2[0]) / 2, (y1[0] + y2[0]) / 2, centerLat, centerLon);
		double metersPerUnit = MathVector.RADIUS_METERS * Math.cos(Math.toRadians(centerLat[0]));
		int w = Math.max(1, width - 2 * padding);
		int h = Math.max(1, height - 2 * padding);
		double sx = Math.abs(x2[0] - x1[0]) * metersPerUnit / w;
		double sy = Math.abs(y2[0] - y1[0]) * metersPerUnit / h;
		scale[0] = (float) Math.max(sx, sy);
	}

	/**
	 * Pixel of a point on a map drawn in the rectangle (x, y, width, height).
	 * 
	 * @param centerLat latitude of the map center
	 * @param centerLon longitude of the map center
	 * @param scale meters per pixel
	 * @param rotate map rotation, degrees clockwise
	 * @return {pixel x, pixel y}
	 */
	public static int[] mercatorLatLonToPixel(double centerLat, double centerLon, float scale, float rotate,
			int x, int y, int width, int height, double lat, double lon) {
		double[] cx = new double[1];
		double[] cy = new double[1];
		double[] px = new double[1];
		double[] py = new double[1];
		mercatorForward(centerLat, centerLon, cx, cy);
		mercatorForward(lat, lon, px, py);
		double metersPerUnit = MathVector.RADIUS_METERS * Math.cos(Math.toRadians(centerLat));
		double dx = (px[0] - cx[0]) * metersPerUnit / scale;
		double dy = -(py[0] - cy[0]) * metersPerUnit / scale;
		double r = Math.toRadians(rotate);
		double rx = dx * Math.cos(r) - dy * Math.sin(r);
		double ry = dx * Math.sin(r) + dy * Math.cos(r);
		return new int[] { (int) Math.round(x + width / 2.0 + rx), (int) Math.round(y + height / 2.0 + ry) };
	}

	/**
	 * Inverse of {@link #mercatorLatLonToPixel}.
	 * 
	 * @return {latitude, longitude} of the pixel
	 */
	public static double[] mercatorPixelToLatLon(double centerLat, double centerLon, float scale, float rotate,
			int x, int y, int width, int height, int pixelX, int pixelY) {
		double rx = pixelX - (x + width / 2.0);
		double ry = pixelY - (y + height / 2.0);
		double r = Math.toRadians(rotate);
		double dx = rx * Math.cos(r) + ry * Math.sin(r);
		double dy = -rx * Math.sin(r) + ry * Math.cos(r);
		double[] cx = new double[1];
		double[] cy = new double[1];
		mercatorForward(centerLat, centerLon, cx, cy);
		double metersPerUnit = MathVector.RADIUS_METERS * Math.cos(Math.toRadians(centerLat));
		double[] lat = new double[1];
		double[] lon = new double[1];
		mercatorReverse(cx[0] + dx * scale / metersPerUnit, cy[0] - dy * scale / metersPerUnit, lat, lon);
		return new double[] { lat[0], lon[0] };
	}
}
