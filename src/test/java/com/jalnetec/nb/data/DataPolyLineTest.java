/*
 * Packs coordinates the way DataPolyLine expects and checks unpacking, the per-point segment
 * length and heading, bounds tests with a buffer, and joining two polylines.
 */
package com.jalnetec.nb.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnetec.util.MathUtil;
import com.jalnetec.util.Spatial;

import org.junit.Test;

/**
 * A packed polyline unpacks to its points; each point carries the length and heading of the
 * segment starting there, the last one 0 and -999.
 */
public class DataPolyLineTest {

	/**
	 * One packed unit is 180 / 2^25 degrees.
	 */
	private static final double UNIT = 180.0 / (1 << 25);

	private static byte[] pack(double[] latlon) {
		byte[] b = new byte[latlon.length * 4];
		for (int i = 0; i < latlon.length; i++) {
			// Each coordinate becomes a rounded count of units written as a 4-byte int at offset 4
			// * i, latitude and longitude alternating.
			MathUtil.intToBytes((int) Math.round(latlon[i] / UNIT), b, i * 4);
		}
		return b;
	}

	/**
	 * Three points: a step 0.01 degree north, then 0.01 degree east.
	 */
	private static final double[] POINTS = { 37.0, -122.0, 37.01, -122.0, 37.01, -121.99 };

	@Test
	public void pointsAndSegmentsAreUnpacked() {
		DataPolyLine p = new DataPolyLine(pack(POINTS));
		// getNumSegments counts the points, here 3.
		assertEquals(3, p.getNumSegments());
		assertEquals(37.01, p.getLat(1), 1e-5);
		assertEquals(-121.99, p.getLon(2), 1e-5);

		double[] len = new double[1], head = new double[1];
		assertTrue(p.get(0, null, null, len, head));
		assertEquals(Spatial.losDistance(p.getLat(0), p.getLon(0), p.getLat(1), p.getLon(1), null), len[0], 1e-6);
		// The first segment runs due north, heading 0; the next runs due east, heading 90.
		assertEquals(0.0, head[0], 0.01);
		p.get(1, null, null, len, head);
		assertEquals(90.0, head[0], 0.1);
		p.get(2, null, null, len, head);
		// The last point starts no segment, so it reports length 0 and heading -999.
		assertEquals(0.0, len[0], 0);
		assertEquals(-999.0, head[0], 0);
		// Index 3 is past the end, so get returns false.
		assertFalse(p.get(3, null, null, len, head));
	}

	@Test
	public void boundsAreWidenedByTheBuffer() {
		DataPolyLine p = new DataPolyLine(pack(POINTS));
		assertTrue(p.isInBounds(37.005, -121.995, 0));
		// The box is widened by the buffer: 37.02 lies 0.01 above the top, outside with a 0.001
		// buffer and inside with 0.02.
		assertFalse(p.isInBounds(37.02, -122.0, 0.001));
		assertTrue(p.isInBounds(37.02, -122.0, 0.02));
		assertTrue(p.segmentInBounds(0, 37.005, -122.0, 0.0001));
		// A segment's own box is checked: (37.005, -121.995) lies inside the whole line's box but
		// 0.005 east of the northward segment.
		assertFalse(p.segmentInBounds(0, 37.005, -121.995, 0.0001));
	}

	@Test
	public void joinAppendsThePoints() {
		DataPolyLine a = new DataPolyLine(pack(new double[] { 37.0, -122.0, 37.01, -122.0 }));
		DataPolyLine b = new DataPolyLine(pack(new double[] { 37.01, -121.99 }));
		// The join keeps a's two points and then b's one, so the heading at the seam is computed
		// across the two lines.
		DataPolyLine j = a.join(b);
		assertEquals(3, j.getNumSegments());
		double[] head = new double[1];
		j.get(1, null, null, null, head);
		assertEquals(90.0, head[0], 0.1);
		// A polyline built with no data has no points.
		assertEquals(0, new DataPolyLine().getNumSegments());
	}
}
