package com.jalnetec.ui.tilemap.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.jalnetec.nb.data.Place;

/**
 * A placemark drawn with bitmaps, whose icon (and bubble) can be shifted by an offset in pixels.
 * An offset of -1 counts as 0.
 */
public class BitmapPlacemark extends Placemark {

	public int offsetX = -1;
	public int offsetY = -1;

	/**
	 * @param isSelected whether the placemark starts selected
	 * @param iconOff icon when not selected
	 * @param iconOn icon when selected
	 * @param type mark type (0 placemark, 1 GPS, 2 traffic)
	 * @param index row in the result list, or -1
	 */
	public BitmapPlacemark(boolean isSelected, Place place, Bitmap iconOff, Bitmap iconOn, int type, Intent intent,
			int index) {
		super(isSelected, place, iconOff, iconOn, type, intent, index);
	}

	/**
	 * One icon for both states.
	 */
	public BitmapPlacemark(boolean isSelected, Place place, Bitmap icon, int type, Intent intent, int index) {
		this(isSelected, place, icon, icon, type, intent, index);
	}

	public void setOffset(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	Rect getBounds(Point at) {
		Rect r = super.getBounds(at);
		r.offset(offsetX == -1 ? 0 : offsetX, offsetY == -1 ? 0 : offsetY);
		return r;
	}
}
