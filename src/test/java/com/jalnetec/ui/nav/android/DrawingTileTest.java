/*
 * Builds a synthetic DataVectorTile holding one water area and one street inside the user's tile
 * at zoom 14, converts it with DrawingTile.convertTile against a VectorMapStatus centred on the
 * user, and checks the resulting vertex buffer layout. Separate tests check DrawingColor's
 * fixed-point channels and RoadLabel placement against Rect.
 */
package com.jalnetec.ui.nav.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnetec.nb.data.DataVectorTile;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.ui.nav.android.util.Rect;
import com.jalnetec.util.MathUtil;
import com.jalnetec.util.Spatial;

import org.junit.Test;

/**
 * The navigation map's geometry: the view is centred on the user with the user's tile in range,
 * a tile's areas become triangles and its roads strips two vertices wide per point in tile
 * coordinates, colours are 16.16 fixed point, and labels stand on their point and collide by
 * their bounds.
 */
public class DrawingTileTest {

	/**
	 * One step of a packed coordinate: 180 degrees divided by 2^25, so 90 degrees packs as 2^24 =
	 * 16777216.
	 */
	private static final double UNIT = 180.0 / (1 << 25);
	private static final int TZ = 14;

	/**
	 * Stores each value as a rounded count of UNITs in four bytes, in lat, lon pairs, which is the
	 * layout put into the polyline attributes.
	 */
	private static byte[] pack(double[] latlon) {
		byte[] b = new byte[latlon.length * 4];
		for (int i = 0; i < latlon.length; i++) {
			MathUtil.intToBytes((int) Math.round(latlon[i] / UNIT), b, i * 4);
		}
		return b;
	}

	/**
	 * The edges sit at fractions 0.2 and 0.8 of the tile, so every point lies strictly inside it;
	 * latitude comes back from Mercator y as atan(sinh(y)) converted to degrees.
	 */
	private static DataVectorTile tile(int tx, int ty) {
		double n = Math.toDegrees(Math.atan(Math.sinh(Spatial.tileToMercatorY(ty, 0.2, TZ))));
		double s = Math.toDegrees(Math.atan(Math.sinh(Spatial.tileToMercatorY(ty, 0.8, TZ))));
		double w = Math.toDegrees(Spatial.tileToMercatorX(tx, 0.2, TZ));
		double e = Math.toDegrees(Spatial.tileToMercatorX(tx, 0.8, TZ));
		MutableTPSElement root = new MutableTPSElement("vector-tile");
		tpsuint.set(root, "tx", tx);
		tpsuint.set(root, "ty", ty);
		tpsuint.set(root, "tz", TZ);
		MutableTPSElement area = new MutableTPSElement("area-water", root);
		// Four corners make one quadrilateral, expected below as six area vertices, that is two
		// triangles.
		area.setAttr("polyline", pack(new double[] { n, w, n, e, s, e, s, w }));
		MutableTPSElement road = new MutableTPSElement("road-street", root);
		tpsuint.set(road, "priority", 3);
		tpsstr.set(road, "label", "Main St");
		// A three-point L-shaped road: two vertices per point gives six strip vertices, and the
		// background line keeps its three points.
		road.setAttr("polyline", pack(new double[] { n, w, s, w, s, e }));
		return new DataVectorTile(root);
	}

	@Test
	public void viewIsCentredOnTheUser() {
		VectorMapStatus status = new VectorMapStatus();
		status.setUserPosition(47.6, -122.3, TZ);
		double[] x = new double[1], y = new double[1];
		Spatial.mercatorForward(47.6, -122.3, x, y);
		assertEquals(0f, status.mercatorXToWc(x[0]), 1e-3f);
		assertEquals(0f, status.mercatorYToWc(y[0]), 1e-3f);
		assertTrue(status.min_tx <= status.m_userpos_tx && status.m_userpos_tx <= status.max_tx);
		assertTrue(status.min_ty <= status.m_userpos_ty && status.m_userpos_ty <= status.max_ty);
		assertTrue(status.min_lat[0] < 47.6 && 47.6 < status.max_lat[0]);
		assertTrue(status.min_lon[0] < -122.3 && -122.3 < status.max_lon[0]);
		assertTrue(status.eyeOffsetLandscape < 0 && status.eyeHeight > 0);
	}

	@Test
	public void tileBecomesTrianglesAndStrips() {
		VectorMapStatus status = new VectorMapStatus();
		status.setUserPosition(47.6, -122.3, TZ);
		int[] tx = new int[1], ty = new int[1];
		Spatial.latlonToTile(47.6, -122.3, TZ, tx, ty);
		DrawingTile dt = new DrawingTile();
		dt.convertTile(status, tile(tx[0], ty[0]), new NavMapConfig());

		// mX is the tile's west edge in Mercator x, the origin the vertices are measured from.
		assertEquals(Spatial.tileToMercatorX(tx[0], 0, TZ), dt.mX, 1e-12);
		assertEquals(1, dt.areas.length);
		assertEquals(0, dt.areas[0].vertexIndex);
		assertEquals(6, dt.areas[0].vertexCount);
		assertEquals(1, dt.roads.length);
		DrawingRoad road = dt.roads[0];
		assertEquals(3, road.priority);
		assertEquals("Main St", road.label);
		// The area fills vertices 0 to 5, so the road starts at 6; twelve vertices of two floats
		// each give a buffer limit of 24.
		assertEquals(6, road.fgVertexIndexes[0]);
		assertEquals(6, road.fgVertexCounts[0]);
		assertEquals(3, road.bgLineCounts[0]);
		assertEquals((6 + 6) * 2, dt.vertexBuffer.limit());

		// every vertex lies inside the tile: x east of the west edge, y south of the north edge
		float size = (float) ((Spatial.tileToMercatorX(tx[0], 1, TZ) - dt.mX) * 65536);
		for (int i = 0; i < dt.vertexBuffer.limit(); i += 2) {
			float vx = dt.vertexBuffer.get(i);
			float vy = dt.vertexBuffer.get(i + 1);
			assertTrue(vx > 0 && vx < size);
			assertTrue(vy < 0 && vy > -size);
		}
	}

	@Test
	public void colourIsFixedPoint() {
		// For 0xFF800000 the top byte goes to r and the next to g: 0xFF becomes 65536, that is
		// 1.0, and 0x80 becomes 128 * 65536 / 255 = 32896.5, rounded to 32897.
		DrawingColor c = new DrawingColor(0xFF800000);
		assertEquals(65536, c.r);
		assertEquals(32897, c.g);
		assertEquals(0, c.b);
		assertEquals(0, c.a);
		assertNull(new NavMapConfig().getArrowFormat(null));
	}

	@Test
	public void labelsStandOnTheirPoint() {
		RoadLabel a = new RoadLabel("A");
		a.bounds.w = 40;
		a.bounds.h = 20;
		// With width 40 the label is centred on x, so x = 100 - 20 = 80, and y stays at the
		// point's 50.
		a.place(100, 50);
		assertEquals(80, a.bounds.x);
		assertEquals(50, a.bounds.y);
		RoadLabel b = new RoadLabel("B");
		b.bounds.w = 40;
		b.bounds.h = 20;
		// At 130 label B spans 110 to 150, overlapping A's 80 to 120; at 200 it spans 180 to 220
		// and does not overlap.
		b.place(130, 60);
		assertTrue(a.bounds.intersects(b.bounds));
		b.place(200, 60);
		assertFalse(a.bounds.intersects(b.bounds));
		// A spans 80 to 120, which fits a 480-wide rectangle but not a 90-wide one.
		assertTrue(new Rect(0, 0, 480, 800).contains(a.bounds));
		assertFalse(new Rect(0, 0, 90, 800).contains(a.bounds));
	}
}
