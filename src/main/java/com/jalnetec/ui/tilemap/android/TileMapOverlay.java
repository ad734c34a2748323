package com.jalnetec.ui.tilemap.android;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A layer of a {@link TileMapView}. Layers draw in map pixels (relative to the world centre) and
 * get taps and long presses in list order until one consumes them.
 */
public abstract class TileMapOverlay {

	/**
	 * Called by the map for every frame.
	 */
	public void onManagedDraw(Canvas c, TileMapView mapView) {
		onDraw(c, mapView);
	}

	protected abstract void onDraw(Canvas c, TileMapView mapView);

	/**
	 * @return true when the layer consumed the press
	 */
	public boolean onLongPress(MotionEvent e, TileMapView mapView) {
		return false;
	}

	/**
	 * @return true when the layer consumed the tap
	 */
	public boolean onSingleTapUp(MotionEvent e, TileMapView mapView) {
		return false;
	}

	/**
	 * Moves the map so the bubble of the given placemark can be seen.
	 */
	protected abstract void moveMapForBubble(Placemark mark, TileMapView mapView);

	/**
	 * Releases the layer's content; with keepImage only cached images survive.
	 */
	protected void onDestory(boolean keepImage) {
	}
}
