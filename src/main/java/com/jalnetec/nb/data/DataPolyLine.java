package com.jalnetec.nb.data;

import com.jalnetec.util.MathUtil;
import com.jalnetec.util.Spatial;

/**
 * The shape of a maneuver or road: a list of points, each with the length and heading of the
 * segment that starts at it. The packed form, as the "polyline" attribute carries it, is 8 bytes
 * per point: latitude then longitude, each a big-endian int in units of 180/2^25 degrees (the
 * units of a packed GPS fix). The last point's segment has length 0 and heading -999.
 */
public class DataPolyLine {

	/** Degrees per packed unit: 180 / 2^25 */
	private static final double LATLON_UNIT = 5.36441803e-06;

	private double[] lat;

	private double[] lon;

	private double[] length;

	private double[] heading;

	/**
	 * An empty polyline.
	 */
	public DataPolyLine() {
		this(new double[0], new double[0]);
	}

	/**
	 * Unpacks a polyline; trailing bytes that make no whole point are ignored.
	 */
	public DataPolyLine(byte[] packed) {
		int n = packed.length / 8;
		double[] la = new double[n];
		double[] lo = new double[n];
		for (int i = 0; i < n; i++) {
			la[i] = MathUtil.bytesToInt(packed, i * 8) * LATLON_UNIT;
			lo[i] = MathUtil.bytesToInt(packed, i * 8 + 4) * LATLON_UNIT;
		}
		init(la, lo);
	}

	private DataPolyLine(double[] la, double[] lo) {
		init(la, lo);
	}

	private void init(double[] la, double[] lo) {
		int n = la.length;
		lat = la;
		lon = lo;
		length = new double[n];
		heading = new double[n];
		double[] h = new double[1];
		for (int i = 0; i < n; i++) {
			if (i < n - 1) {
				length[i] = Spatial.losDistance(la[i], lo[i], la[i + 1], lo[i + 1], h);
				heading[i] = h[0];
			} else {
				length[i] = 0;
				heading[i] = Spatial.INVALID_HEADING;
			}
		}
	}

	/**
	 * @return the number of points; segment i runs from point i to point i + 1, so there is one
	 *         segment less
	 */
	public int getNumSegments() {
		return lat.length;
	}

	public double getLat(int i) {
		return lat[i];
	}

	public double getLon(int i) {
		return lon[i];
	}

	/**
	 * Gives point i and the length (meters) and heading (degrees) of the segment starting there.
	 * Any of the arrays may be null; the others receive their value at index 0.
	 * 
	 * @return false, with nothing written, when i is not a point of this polyline
	 */
	public boolean get(int i, double[] pLat, double[] pLon, double[] pLength, double[] pHeading) {
		if (i < 0 || i >= lat.length) {
			return false;
		}
		if (pLat != null)
			pLat[0] = lat[i];
		if (pLon != null)
			pLon[0] = lon[i];
		if (pLength != null)
			pLength[0] = length[i];
		if (pHeading != null)
			pHeading[0] = heading[i];
		return true;
	}

	/**
	 * @return true when the point lies within the polyline's bounding box widened by buffer
	 *         degrees on every side; an empty polyline holds no point
	 */
	public boolean isInBounds(double pLat, double pLon, double buffer) {
		return inBounds(0, lat.length - 1, pLat, pLon, buffer);
	}

	/**
	 * @return true when the point lies within the bounding box of segment i (points i and i + 1,
	 *         or point i alone for the last point) widened by buffer degrees
	 */
	public boolean segmentInBounds(int i, double pLat, double pLon, double buffer) {
		return inBounds(i, Math.min(i + 1, lat.length - 1), pLat, pLon, buffer);
	}

	/**
	 * @return true when the polyline's bounding box, widened by buffer degrees on every side,
	 *         overlaps the given rectangle; an empty polyline overlaps nothing
	 */
	public boolean isInRect(double minLat, double minLon, double maxLat, double maxLon, double buffer) {
		int n = lat.length;
		if (n == 0) {
			return false;
		}
		double pMinLat = lat[0], pMaxLat = lat[0], pMinLon = lon[0], pMaxLon = lon[0];
		for (int i = 1; i < n; i++) {
			pMinLat = Math.min(pMinLat, lat[i]);
			pMaxLat = Math.max(pMaxLat, lat[i]);
			pMinLon = Math.min(pMinLon, lon[i]);
			pMaxLon = Math.max(pMaxLon, lon[i]);
		}
		return pMinLat - buffer <= maxLat && pMaxLat + buffer >= minLat && pMinLon - buffer <= maxLon
				&& pMaxLon + buffer >= minLon;
	}

	private boolean inBounds(int from, int to, double pLat, double pLon, double buffer) {
		if (from < 0 || from > to) {
			return false;
		}
		double minLat = lat[from], maxLat = lat[from], minLon = lon[from], maxLon = lon[from];
		for (int i = from + 1; i <= to; i++) {
			minLat = Math.min(minLat, lat[i]);
			maxLat = Math.max(maxLat, lat[i]);
			minLon = Math.min(minLon, lon[i]);
			maxLon = Math.max(maxLon, lon[i]);
		}
		return pLat >= minLat - buffer && pLat <= maxLat + buffer && pLon >= minLon - buffer
				&& pLon <= maxLon + buffer;
	}

	/**
	 * @return a new polyline with the points of this one followed by those of other
	 */
	public DataPolyLine join(DataPolyLine other) {
		int n = lat.length, m = other.lat.length;
		double[] la = new double[n + m];
		double[] lo = new double[n + m];
		System.arraycopy(lat, 0, la, 0, n);
		System.arraycopy(other.lat, 0, la, n, m);
		System.arraycopy(lon, 0, lo, 0, n);
		System.arraycopy(other.lon, 0, lo, n, m);
		return new DataPolyLine(la, lo);
	}
}
