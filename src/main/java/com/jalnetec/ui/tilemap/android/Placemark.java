package com.jalnetec.ui.tilemap.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.jalnetec.nb.data.Place;

/**
 * A place shown on the map by an icon. The mark type is also the tag of its text bubble: 0 a
 * placemark, 1 the GPS position, 2 a traffic incident. The intent says what tapping the bubble
 * does. The icon's bottom centre stands on the place; a selected placemark shows its "on" icon.
 */
public class Placemark {

	public Place place;
	public int markType;
	public Intent intent;
	public boolean isSelected;
	public Bitmap iconOff;
	public Bitmap iconOn;
	/** Extra bubble text; empty when the bubble shows only the name. */
	protected String strText = "";
	private int index;
	/** Set on the pin of a long-pressed (identified) point. */
	boolean isIdPin = false;

	protected Placemark(boolean isSelected, Place place, Bitmap iconOff, Bitmap iconOn, int markType,
			Intent intent, int index) {
		this.isSelected = isSelected;
		this.place = place;
		this.iconOff = iconOff;
		this.iconOn = iconOn;
		this.markType = markType;
		this.intent = intent;
		this.index = index;
	}

	public Place getPlace() {
		return place;
	}

	public Intent getIntent() {
		return intent;
	}

	public String getStrText() {
		return strText;
	}

	public int getType() {
		return markType;
	}

	/**
	 * @return the placemark's row in its result list, or -1
	 */
	public int getIndex() {
		return index;
	}

	public void setSelected(boolean selected) {
		this.isSelected = selected;
	}

	/**
	 * Drops the selection before the placemark is removed from its layer.
	 */
	public void clear() {
		isSelected = false;
	}

	Bitmap getIcon() {
		return (isSelected && iconOn != null) ? iconOn : iconOff;
	}

	/**
	 * The icon's rectangle in map pixels when the place is at the given point.
	 */
	Rect getBounds(Point at) {
		Bitmap icon = getIcon();
		int w = icon == null ? 0 : icon.getWidth();
		int h = icon == null ? 0 : icon.getHeight();
		int left = at.x - w / 2;
		int top = at.y - h;
		return new Rect(left, top, left + w, top + h);
	}

	void draw(Canvas canvas, Point at) {
		Bitmap icon = getIcon();
		if (icon != null) {
			Rect r = getBounds(at);
			canvas.drawBitmap(icon, r.left, r.top, null);
		}
	}
}
