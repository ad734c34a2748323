package com.jalnetec.ui.tilemap.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The tile maths of the raster map: projecting a point gives the tile that holds it, tile edges
 * convert back to the right latitudes and longitudes, positions inside a tile are fractions, and
 * tile numbers wrap around the world.
 */
public class MercatorUtilTest {

	@Test
	public void projectedTileHoldsThePoint() {
		int zoom = 12;
		int latE6 = 48858370;
		int lonE6 = 2294481;
		int[] yx = MercatorUtil.projectGeoPoint(latE6, lonE6, zoom, null);
		double north = MercatorUtil.tile2lat(yx[0], zoom);
		double south = MercatorUtil.tile2lat(yx[0] + 1, zoom);
		double west = MercatorUtil.tile2lon(yx[1], zoom);
		double east = MercatorUtil.tile2lon(yx[1] + 1, zoom);
		assertTrue(north > latE6 / 1E6 && latE6 / 1E6 >= south);
		assertTrue(west <= lonE6 / 1E6 && lonE6 / 1E6 < east);
	}

	@Test
	public void worldEdgesAndCentre() {
		assertEquals(-180.0, MercatorUtil.tile2lon(0, 5), 1e-9);
		assertEquals(180.0, MercatorUtil.tile2lon(32, 5), 1e-9);
		assertEquals(0.0, MercatorUtil.tile2lat(16, 5), 1e-9);
		assertEquals(85.0511, MercatorUtil.tile2lat(0, 5), 1e-4);
		int[] yx = MercatorUtil.projectGeoPoint(0, 0, 1, null);
		assertEquals(1, yx[0]);
		assertEquals(1, yx[1]);
	}

	@Test
	public void pointOfGeoPointIsXThenY() {
		android.graphics.Point p = new android.graphics.Point();
		GeoPoint g = new GeoPoint(-33.8568, 151.2153);
		int[] yx = MercatorUtil.projectGeoPoint(g.getLatitudeE6(), g.getLongitudeE6(), 16, null);
		MercatorUtil.projectGeoPoint(g, 16, p);
		assertEquals(yx[1], p.x);
		assertEquals(yx[0], p.y);
	}

	@Test
	public void positionInsideTileIsAFraction() {
		int zoom = 10;
		int[] tile = new int[] { 300, 500 };
		ScreenBounding box = MercatorUtil.getBoundingBoxFromMapTile(tile, zoom);
		int midLat = (box.latNorthE6 + box.latSouthE6) / 2;
		int midLon = (box.lonEastE6 + box.lonWestE6) / 2;
		float[] linear = box.getRelativePositionOfGeoPointInBoundingBoxWithLinearInterpolation(midLat, midLon, null);
		assertEquals(0.5f, linear[0], 1e-3f);
		assertEquals(0.5f, linear[1], 1e-3f);
		float[] corner = box.getRelativePositionOfGeoPointInBoundingBoxWithExactGudermannInterpolation(box.latNorthE6,
				box.lonWestE6, null);
		assertEquals(0f, corner[0], 1e-4f);
		assertEquals(0f, corner[1], 1e-4f);
		// north of the equator Mercator stretches northwards, so the exact fraction of the mid
		// latitude lies a little south of the linear one
		float[] exact = box.getRelativePositionOfGeoPointInBoundingBoxWithExactGudermannInterpolation(midLat, midLon,
				null);
		assertTrue(exact[0] >= linear[0] && exact[0] < 0.51f);
	}

	@Test
	public void boundingBoxOfPixelCorners() {
		// at zoom 10 the world is 1024 units wide, so 0..512 is the north-west quarter
		ScreenBounding box = MercatorUtil.getBoundingBoxFromCoords(0, 0, 512, 512, 10);
		assertEquals(-180000000, box.lonWestE6);
		assertEquals(0, box.lonEastE6);
		assertEquals(0, box.latSouthE6);
		assertTrue(box.latNorthE6 > 85000000);
	}

	@Test
	public void tileNumbersWrap() {
		assertEquals(7, TileMapMath.mod(-1, 8));
		assertEquals(0, TileMapMath.mod(8, 8));
		assertEquals(3, TileMapMath.mod(-13, 8));
	}

	@Test
	public void geoPointConversions() {
		GeoPoint g = new GeoPoint(40.5, -73.25);
		assertEquals(40500000, g.getLatitudeE6());
		assertEquals(-73250000, g.getLongitudeE6());
		assertEquals(40.5, g.toLocation().getLatitude(), 1e-9);
		assertEquals(-73.25, new GeoPoint(g.toLocation()).getLongitudeE6() / 1E6, 1e-9);
		// one degree of latitude is about 111 km
		int d = new GeoPoint(10.0, 20.0).distanceTo(new GeoPoint(11.0, 20.0));
		assertEquals(111300, d, 300);
	}
}
