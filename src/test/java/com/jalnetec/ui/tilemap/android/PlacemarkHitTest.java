/*
 * Builds BitmapPlacemark objects around a fixed Place with blank bitmaps of known sizes and checks
 * the screen rectangle getBounds gives for a point. Taps are tested with Rect.contains on that
 * rectangle, and offsets and selection change its size and position.
 */
package com.jalnetec.ui.tilemap.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A placemark's icon stands with its bottom centre on the place, an offset shifts it (-1 counting
 * as 0), a tap hits the placemark only inside the icon, and a selected placemark shows its "on"
 * icon.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacemarkHitTest {

	private static Place place() {
		Location loc = new Location();
		loc.setLatLon(1.0, 2.0);
		return new Place("pin", loc);
	}

	@Test
	public void iconStandsOnThePlace() {
		Bitmap icon = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
		// A 20x30 icon at (100, 200) gives left 100 - 10 = 90, right 110, top 200 - 30 = 170 and
		// bottom 200; Rect.contains excludes the right and bottom edges, so (100, 199) hits and
		// (100, 205) misses.
		BitmapPlacemark mark = new BitmapPlacemark(false, place(), icon, icon, 0, null, 4);
		Rect r = mark.getBounds(new Point(100, 200));
		assertEquals(new Rect(90, 170, 110, 200), r);
		assertTrue(r.contains(100, 199));
		assertFalse(r.contains(100, 205));
		assertFalse(r.contains(111, 180));
		assertEquals(4, mark.getIndex());
		assertEquals(0, mark.getType());
	}

	@Test
	public void offsetMovesTheIcon() {
		Bitmap icon = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
		// setOffset(-1, 15) leaves x centred and moves the icon 15 down, giving top -15 and bottom
		// 15; setOffset(3, -1) moves it 3 right, giving -7 to 13, with y unshifted at -30 to 0.
		BitmapPlacemark mark = new BitmapPlacemark(false, place(), icon, 1, null, -1);
		mark.setOffset(-1, 15);
		Rect r = mark.getBounds(new Point(0, 0));
		assertEquals(new Rect(-10, -15, 10, 15), r);
		mark.setOffset(3, -1);
		assertEquals(new Rect(-7, -30, 13, 0), mark.getBounds(new Point(0, 0)));
	}

	@Test
	public void selectedPlacemarkUsesTheOnIcon() {
		Bitmap off = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		Bitmap on = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		BitmapPlacemark mark = new BitmapPlacemark(false, place(), off, on, 0, null, 0);
		// The 10x10 off icon spans x -5 to 5 and misses (15, -5); the 40x40 on icon spans x -20 to
		// 20 and y -40 to 0, so the same point hits once the placemark is selected.
		assertFalse(mark.getBounds(new Point(0, 0)).contains(15, -5));
		mark.setSelected(true);
		assertTrue(mark.getBounds(new Point(0, 0)).contains(15, -5));
		mark.clear();
		assertFalse(mark.isSelected);
	}
}
