/*
 * Calls static Spatial methods with fixed inputs and checks distances, headings, the Mercator
 * round trip, tile numbering, a bounding view and pixel mapping. Results come back through
 * one-element arrays passed in by the caller.
 */
package com.jalnetec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Distances and headings between points, the Mercator projection, tiles and
 * map views, which navigation and the maps rest on.
 */
public class SpatialTest {

	@Test
	public void oneDegreeOfLatitudeIsAbout111Km() {
		double[] heading = new double[1];
		// Returns metres and writes the heading in degrees into heading[0]; due north is 0.
		double d = Spatial.losDistance(40.0, -75.0, 41.0, -75.0, heading);
		assertEquals(111317, d, 100);
		assertEquals(0.0, heading[0], 1e-9);
	}

	@Test
	public void headingsGoClockwiseFromNorth() {
		double[] heading = new double[1];
		Spatial.losDistance(0, 0, 0, 1, heading);
		assertEquals(90.0, heading[0], 1e-9);
		Spatial.losDistance(0, 0, -1, 0, heading);
		assertEquals(180.0, heading[0], 1e-9);
		Spatial.losDistance(0, 0, 0, -1, heading);
		assertEquals(270.0, heading[0], 1e-9);
	}

	@Test
	public void samePointHasNoHeading() {
		double[] heading = new double[1];
		assertEquals(0.0, Spatial.losDistance(33.5, -117.7, 33.5, -117.7, heading), 0);
		// Identical points give distance 0 and the heading -999; a null heading array is also
		// accepted.
		assertEquals(-999.0, heading[0], 0);
		assertEquals(0.0, Spatial.losDistance(33.5, -117.7, 33.5, -117.7, null), 0);
	}

	@Test
	public void compareLatLonUsesTheThresholdOnEachAxis() {
		// Off by 0.0004 on both axes is within 0.0005, while 0.0006 on latitude alone is not, so
		// each axis is checked on its own.
		assertTrue(Spatial.compareLatLon(33.0, -117.0, 33.0004, -117.0004, 0.0005));
		assertFalse(Spatial.compareLatLon(33.0, -117.0, 33.0006, -117.0, 0.0005));
	}

	@Test
	public void mercatorRoundTrip() {
		double[] x = new double[1];
		double[] y = new double[1];
		double[] lat = new double[1];
		double[] lon = new double[1];
		Spatial.mercatorForward(51.5, -0.12, x, y);
		// Mercator x is the longitude in radians.
		assertEquals(Math.toRadians(-0.12), x[0], 1e-12);
		Spatial.mercatorReverse(x[0], y[0], lat, lon);
		assertEquals(51.5, lat[0], 1e-9);
		assertEquals(-0.12, lon[0], 1e-9);
	}

	@Test
	public void tilesCountFromTheNorthWestCorner() {
		int[] tx = new int[1];
		int[] ty = new int[1];
		Spatial.latlonToTile(10, 10, 1, tx, ty);
		// Zoom 1 has a 2x2 grid, with tx growing eastwards and ty growing southwards, so 10N 10E
		// falls in tile (1, 0).
		assertEquals(1, tx[0]);
		assertEquals(0, ty[0]);
		Spatial.latlonToTile(-10, -10, 1, tx, ty);
		assertEquals(0, tx[0]);
		assertEquals(1, ty[0]);
		// tile (708, 1641) at zoom 12 holds 33.6N 117.7W (standard slippy-map numbering)
		Spatial.latlonToTile(33.6, -117.7, 12, tx, ty);
		assertEquals(708, tx[0]);
		assertEquals(1641, ty[0]);
		double west = Spatial.tileToMercatorX(tx[0], 0.0, 12);
		double east = Spatial.tileToMercatorX(tx[0], 1.0, 12);
		double north = Spatial.tileToMercatorY(ty[0], 0.0, 12);
		double south = Spatial.tileToMercatorY(ty[0], 1.0, 12);
		double[] x = new double[1];
		double[] y = new double[1];
		Spatial.mercatorForward(33.6, -117.7, x, y);
		// The west and north edges are inclusive; Mercator y grows northwards, so the south edge
		// is the smaller y.
		assertTrue(west <= x[0] && x[0] < east);
		assertTrue(south < y[0] && y[0] <= north);
	}

	@Test
	public void boundingMapIsCenteredAndFitsBothPoints() {
		double[] lat = new double[1];
		double[] lon = new double[1];
		float[] scale = new float[1];
		// A 400x400 view over two equator points 0.01 degrees either side of longitude 0 must be
		// centred exactly halfway between them.
		Spatial.calcBoundingMap(400, 400, 0.0, -0.01, 0.0, 0.01, 0, lat, lon, scale);
		assertEquals(0.0, lat[0], 1e-9);
		assertEquals(0.0, lon[0], 1e-9);
		// 0.02 degrees of longitude at the equator is about 2226 m over 400 pixels
		assertEquals(5.57, scale[0], 0.02);
	}

	@Test
	public void pixelAndLatLonAreInverse() {
		// Mapping a point to a pixel and back with the same view arguments must recover it to
		// within 1e-4 degrees.
		int[] p = Spatial.mercatorLatLonToPixel(33.6, -117.7, 10f, 30f, 0, 0, 320, 480, 33.61, -117.69);
		double[] ll = Spatial.mercatorPixelToLatLon(33.6, -117.7, 10f, 30f, 0, 0, 320, 480, p[0], p[1]);
		assertEquals(33.61, ll[0], 1e-4);
		assertEquals(-117.69, ll[1], 1e-4);
		int[] center = Spatial.mercatorLatLonToPixel(33.6, -117.7, 10f, 0f, 0, 0, 320, 480, 33.6, -117.7);
		// With 0 in place of 30f, the view centre maps to the middle of the 320x480 screen, (160,
		// 240).
		assertEquals(160, center[0]);
		assertEquals(240, center[1]);
	}
}
