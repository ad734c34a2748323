package com.jalnetec.ui.tilemap.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

import com.jalnetec.app.util.Utilities;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;
import com.alvedor.DROID.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A map layer of placemarks. Placemarks are drawn in list order (the last on top); a tap on an
 * icon selects that placemark, opens its text bubble and tells the focus listener. The layer may
 * also hold one pin of a long-pressed point (an "ID pin").
 */
public class PlacemarkLayer extends TileMapOverlay {

	/**
	 * Told when a placemark of the layer gets the focus.
	 */
	public interface OnItemFocusChangeListener {
		public void onFocusChanged(Placemark placemark);
	}

	protected TileMapView mapView;
	protected List<Placemark> placemarkList = new CopyOnWriteArrayList<Placemark>();
	private OnItemFocusChangeListener focusListener;

	public PlacemarkLayer(TileMapView mapView) {
		this.mapView = mapView;
	}

	public void setOverlayOnFocusChangeListener(OnItemFocusChangeListener listener) {
		this.focusListener = listener;
	}

	public void addPlacemark(Placemark placemark) {
		placemarkList.add(placemark);
		mapView.postInvalidate();
	}

	/**
	 * @param idPinOnly true removes only the ID pin, false every placemark
	 */
	public void clearPlacemarks(boolean idPinOnly) {
		for (Placemark p : placemarkList) {
			if (!idPinOnly || p.isIdPin) {
				p.clear();
				placemarkList.remove(p);
			}
		}
		mapView.postInvalidate();
	}

	/**
	 * Removes every placemark but the ID pin.
	 */
	public void clearOnlyPlacemark() {
		for (Placemark p : placemarkList) {
			if (!p.isIdPin) {
				p.clear();
				placemarkList.remove(p);
			}
		}
		mapView.postInvalidate();
	}

	/**
	 * @return the placemarks without the ID pin
	 */
	public List<Placemark> getPlacemarks() {
		List<Placemark> list = new ArrayList<Placemark>();
		for (Placemark p : placemarkList) {
			if (!p.isIdPin) {
				list.add(p);
			}
		}
		return list;
	}

	public List<Placemark> getAllPlacemarks() {
		return new ArrayList<Placemark>(placemarkList);
	}

	/**
	 * Selects the placemark with the given list index, centres the map on it and, if asked, opens
	 * its bubble. Index -1 (or an unknown index) only clears the selection.
	 *
	 * @return the focused placemark, or null
	 */
	public Placemark setFocusOnPlacemark(int index, boolean isShow) {
		Placemark focused = null;
		for (Placemark p : placemarkList) {
			boolean match = index != -1 && focused == null && p.getIndex() == index;
			p.setSelected(match);
			if (match) {
				focused = p;
			}
		}
		if (focused != null) {
			mapView.setMapCenter(new GeoPoint(focused.getPlace().getLocation()));
			if (isShow) {
				mapView.addTextBubble(focused);
			}
			if (focusListener != null) {
				focusListener.onFocusChanged(focused);
			}
		}
		mapView.postInvalidate();
		return focused;
	}

	/**
	 * Moves the placemark to the top of the drawing order.
	 */
	public void setAboveAll(Placemark placemark) {
		if (placemarkList.remove(placemark)) {
			placemarkList.add(placemark);
			mapView.postInvalidate();
		}
	}

	/**
	 * Puts the ID pin on the location, replacing an earlier one, and opens its bubble. The pin is
	 * named after the location's one-line address.
	 */
	public void addLocationmark(Location location) {
		clearPlacemarks(true);
		Intent intent = new Intent();
		intent.putExtra("map_poi_handle_type", 4);
		Bitmap pin = BitmapFactory.decodeResource(mapView.getResources(), R.drawable.pin_red);
		Placemark mark = new BitmapPlacemark(true, new Place(Utilities.formatLocation(location, true), location), pin,
				pin, 0, intent, -1);
		mark.isIdPin = true;
		placemarkList.add(mark);
		mapView.addTextBubble(mark);
		if (focusListener != null) {
			focusListener.onFocusChanged(mark);
		}
		mapView.postInvalidate();
	}

	protected void onDraw(Canvas c, TileMapView map) {
		Point point = new Point();
		for (Placemark p : placemarkList) {
			if (p.getPlace() == null || p.getPlace().getLocation() == null) {
				continue;
			}
			map.getProjection().toMapPixels(new GeoPoint(p.getPlace().getLocation()), point);
			p.draw(c, point);
		}
	}

	/**
	 * The topmost placemark whose icon holds the tap is selected, the map is moved for its bubble
	 * and the bubble is opened.
	 */
	public boolean onSingleTapUp(MotionEvent e, TileMapView map) {
		Placemark hit = findPlacemarkAt(map, (int) e.getX(), (int) e.getY());
		if (hit == null) {
			return false;
		}
		for (Placemark p : placemarkList) {
			p.setSelected(p == hit);
		}
		moveMapForBubble(hit, map);
		map.addTextBubble(hit);
		if (focusListener != null) {
			focusListener.onFocusChanged(hit);
		}
		map.postInvalidate();
		return true;
	}

	/**
	 * @param x screen x in the view
	 * @param y screen y in the view
	 * @return the topmost placemark whose icon holds the point, or null
	 */
	Placemark findPlacemarkAt(TileMapView map, int x, int y) {
		if (map.getProjection() == null) {
			return null;
		}
		int mapX = x + map.getScrollX() - map.getWidth() / 2;
		int mapY = y + map.getScrollY() - map.getHeight() / 2;
		Point point = new Point();
		for (int i = placemarkList.size() - 1; i >= 0; i--) {
			Placemark p = placemarkList.get(i);
			if (p.getPlace() == null || p.getPlace().getLocation() == null) {
				continue;
			}
			map.getProjection().toMapPixels(new GeoPoint(p.getPlace().getLocation()), point);
			if (p.getBounds(point).contains(mapX, mapY)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Centres the map on the placemark when its bubble would not fit: the icon lies in the top
	 * third of the view or within a sixth of the width of a side.
	 */
	protected void moveMapForBubble(Placemark mark, TileMapView map) {
		if (map.getProjection() == null) {
			return;
		}
		GeoPoint geo = new GeoPoint(mark.getPlace().getLocation());
		Point p = map.getProjection().toMapPixels(geo, null);
		int screenX = p.x - map.getScrollX() + map.getWidth() / 2;
		int screenY = p.y - map.getScrollY() + map.getHeight() / 2;
		if (screenY < map.getHeight() / 3 || screenX < map.getWidth() / 6 || screenX > map.getWidth() * 5 / 6) {
			map.setMapCenter(geo);
		}
	}

	protected void onDestory(boolean keepImage) {
		if (!keepImage) {
			for (Placemark p : placemarkList) {
				p.clear();
			}
			placemarkList.clear();
		}
	}
}
