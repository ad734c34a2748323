/*
 * Wraps a TileMapView with higher-level map operations: animated zoom steps, centering,
 * placemarks, route layers and traffic-incident overlays. Zoom keeps its own logical level, which
 * the view takes on when a scale animation ends through onScalingFinished, or at once through
 * setZoom. Traffic incidents are requested through UiEngine commands. The reply carries a cache
 * key, and each cached entry becomes a TrafficIncident mark whose intent getSelectPOI later
 * resolves back to its POI. The route and trip summary methods compute a bounding box, turn it
 * into a zoom with calcZoomSearchMap, then post the centering and route drawing to the view.
 */
package com.jalnetec.ui.tilemap.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.TrafficSearchRequest;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.TrafficIncidentPOI;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.RouteInformation;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.Spatial;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * High level control TileMap API.
 * 
 */
public class TileMapControl {

	/**
	 * View that every call delegates to; it also owns the scaler, placemark lists and traffic
	 * layer state read here.
	 */
	private TileMapView mapView;

	/**
	 * Logical zoom level, changed at once by zoomIn and zoomOut even though the view only receives
	 * it when the scale animation ends.
	 */
	int zoomLevel;

	/**
	 * Last fix passed to setCurrentGPS; requestUncertainGPSRoute reads it, so setCurrentGPS must
	 * be called before that method.
	 */
	GPSPosition lastLocation = null;

	/**
	 * Cache key of the latest traffic incident result; -999 is the sentinel for "no result", set
	 * on error, timeout, or when traffic is turned off.
	 */
	private int trafficIncidentKey = -999;

	/**
	 * Set when a traffic request reports STATUS_START and cleared on STATUS_COMPLETE, so the next
	 * request knows to cancel the pending one first.
	 */
	private boolean isIncidentsRequestProgressing = false;

	public TileMapControl(TileMapView map) {

		this.mapView = map;
	}

	/**
	 * Steps one zoom level in, capped at the configured maximum, and drives the view's scale
	 * animation to match.
	 */
	public boolean zoomIn() {

		// limit zoom to the configured MAX_ZOOM
		int maxZoom = UiEngine.getInstance().getConfigEngine().getMAX_ZOOM();
		// At the maximum the level is pinned rather than raised, yet the scale animation below
		// still runs.
		if (zoomLevel < maxZoom) {
			zoomLevel++;
		} else
			zoomLevel = maxZoom;
		mapView.isZoomIn = true;
		mapView.isZoomOut = false;
		TileMapView.Scaler scaler = mapView.mapScaler;
		// A finished scaler starts a fresh 1x to 2x animation over 500 ms. A running one is
		// extended instead, so quick taps compound: two taps give a final scale of 4 and a 1000 ms
		// animation.
		if (scaler.isFinished()) {
			scaler.startScale(1f, 2f, 500);
			mapView.postInvalidate();
			// Incident icons placed for the old zoom are dropped and fetched again for the new
			// view area.
			if (mapView.isTrafficView()) {
				clearTrafficIncidentPOI();
				requsetTrafficIncident();
			}
		} else {
			scaler.extendDuration(500);
			scaler.setFinalScale(scaler.getFinalScale() * 2f);
		}

		return true;
	}

	/**
	 * Mirror of zoomIn: steps one level out, floored at the configured minimum, and animates
	 * toward half scale.
	 */
	public boolean zoomOut() {
		int minZoom = UiEngine.getInstance().getConfigEngine().getMIN_ZOOM();
		if (zoomLevel > minZoom) {
			zoomLevel--;
		} else
			zoomLevel = minZoom;
		mapView.isZoomIn = false;
		mapView.isZoomOut = true;
		TileMapView.Scaler scaler = mapView.mapScaler;
		// A fresh animation goes from 1x to 0.5x; during a running one each extra tap halves the
		// target again, for example 0.5 becomes 0.25.
		if (scaler.isFinished()) {
			scaler.startScale(1f, 0.5f, 500);
			mapView.postInvalidate();
			if (mapView.isTrafficView()) {
				clearTrafficIncidentPOI();
				requsetTrafficIncident();
			}
		} else {
			scaler.extendDuration(500);
			scaler.setFinalScale(scaler.getFinalScale() * 0.5f);
		}

		return true;
	}

	/**
	 * Clears placemarks only when the first one in the combined list is a TrafficIncident; only
	 * that first entry's type is checked.
	 */
	private void clearTrafficIncidentPOI() {
		if (getAllPlacemarks().size() > 0) {
			if ((getAllPlacemarks().get(0) instanceof TrafficIncident)) {
				clearOnlyPlacemark();
			}
		}
	}

	/**
	 * set map to center the given location
	 * 
	 * @param point
	 */
	public void setCenter(GeoPoint point) {

		// Projects the point to world pixels at the view's current pixel zoom. Scroll offsets are
		// measured from the world's center, so half the world size is subtracted: with a 512 px
		// world, a point at (300, 200) scrolls to (44, -56).
		Point center = MercatorUtil.projectGeoPoint(point,
				mapView.getPixelZoomLevel(), null);
		int halfWorldSize = mapView.getWorldSizePx() / 2;
		mapView.scrollTo(center.x - halfWorldSize, center.y - halfWorldSize);

	}

	/**
	 * The zoom is set before centering because setCenter projects with the view's current zoom.
	 */
	public void setCenter(double latitude, double longitude, int zoom) {
		setZoom(zoom);
		setCenter(new GeoPoint(latitude, longitude));
	}

	/**
	 * Set current location icon. Only valid in normal map.
	 * 
	 * @param l
	 * @param isSelected
	 */
	public void setCurrentLocation(Location l, boolean isSelected) {
		// In follow-me mode the icon tracks GPS instead, so explicit positions are ignored.
		if (!mapView.isFollowMeMap()) {
			mapView.setCurrentLocation(l, isSelected);
		}
	}

	public Location getCurrentIconLocation() {
		return mapView.getCurrentIconLocation();
	}

	/**
	 * Set current GPS position and remember it as the last location.
	 * 
	 * @param gpsData
	 * @param centerMap
	 * @param uncertain
	 */
	public void setCurrentGPS(GPSPosition gpsData, boolean centerMap,
			boolean uncertain) {
		// Kept for requestUncertainGPSRoute, which centers on this fix and sizes its zoom from the
		// fix's uncertainty.
		lastLocation = gpsData;
		mapView.setCurrentGPS(gpsData, centerMap, uncertain);
	}

	public void clearCurrentPosition() {
		mapView.clearCurrentPosition();
	}

	public void addPlacemark(Placemark mark) {
		mapView.addPlacemark(mark);
	}

	public void clearOnlyPlacemark() {
		mapView.clearOnlyPlacemark();
	}

	public List<Placemark> getPlacemarks() {
		return mapView.getPlacemarks();
	}

	public List<Placemark> getAllPlacemarks() {
		return mapView.getAllPlacemarks();
	}

	public Placemark getSelectedPlacemark() {
		return mapView.getSelectedPlacemark();
	}

	/**
	 * Applies the level to the view at once, without animation, and returns whatever the view
	 * reports from setZoomLevel.
	 */
	public int setZoom(int zoomlevel) {
		this.zoomLevel = zoomlevel;
		return mapView.setZoomLevel(zoomlevel);
	}

	public int getZoom() {
		return zoomLevel;
	}

	/**
	 * Called when the scale animation ends, so the tiles for the logical level replace the scaled
	 * bitmap.
	 */
	void onScalingFinished() {
		mapView.setZoomLevel(zoomLevel);
	}

	/**
	 * Show or Hide traffic
	 * 
	 * @param isTrafficView
	 */
	public void setTraffic(boolean isTrafficView) {

		// Turning traffic on fetches incidents for the current view area. Turning it off removes
		// the icons and forgets the cached key, so hasIncidents and onWindowFocusChanged no longer
		// use the old result.
		if (isTrafficView) {
			requsetTrafficIncident();
		} else {
			clearTrafficIncident();
			// clear cache
			trafficIncidentKey = -999;
		}
		mapView.setTrafficView(isTrafficView);

	}

	/**
	 * Outside traffic view this always yields the -999 sentinel, so hasIncidents finds no cache
	 * entry and reports no incidents.
	 */
	public int getTrafficIncidentCacheKey() {

		if (mapView.isTrafficView())
			return trafficIncidentKey;
		else
			return -999;

	}

	/**
	 * Keeps the hint widget in sync with the view's traffic callback. It is emptied when flow data
	 * or a visible incident exists, and set to the no-traffic message otherwise.
	 */
	public void setTrafficHintWidget(final TextView widget) {

		mapView.setTrafficInfoCallback(new TileMapView.ITrafficInfo() {
			public void hasTrafficInfo(boolean hasTraffic) {

				if (mapView.isTrafficView()) {
					Nimlog.v("tilemap", "has traffic=" + hasTraffic);
					if (hasTraffic || hasIncidents()) {
						// Text is compared before posting so the widget is only updated when it
						// would change. Updates go through mapView.post so they run on the view's
						// thread whatever thread fires the callback.
						if (!widget.getText().toString().trim()
								.equalsIgnoreCase("")) {
							mapView.post(new Runnable() {
								public void run() {
									widget.setText("");

								}
							});

						}
					} else {
						if (!widget.getText().toString().trim()
								.equalsIgnoreCase(
										mapView.getResources().getString(
												com.alvedor.DROID.R.string.IDS_NO_TRAFFIC_INFO))) {

							mapView.post(new Runnable() {
								public void run() {
									widget.setVisibility(View.VISIBLE);
									widget
											.setText(com.alvedor.DROID.R.string.IDS_NO_TRAFFIC_INFO);

								}
							});

						}
					}

				}

			}
		});

	}

	/**
	 * Looks through the current incident cache and returns true on the first TrafficIncidentPOI
	 * whose location lies inside the padded screen bounds. Entries of other types, or a missing
	 * cache, count as no incidents.
	 */
	private boolean hasIncidents() {
		boolean hasIncident = false;
		CacheManager.ResultCacheInfo info = UiEngine.getInstance()
				.getCacheManager().readCache(getTrafficIncidentCacheKey());
		if (info == null) {
			return false;
		}
		for (int i = 0; i < info.getResultData().size(); i++) {
			if (info.getResultData().get(i) instanceof TrafficIncidentPOI) {

				Location lc = ((TrafficIncidentPOI) info.getResultData().get(i))
						.getTrafficIncidentPlace().getLocation();
				if (!isBeyondBoundary(lc)) {
					hasIncident = true;
					return hasIncident;
				}
			}
		}

		return hasIncident;

	}

	/**
	 * Sends a traffic incident search for the visible area: map center plus the drawn bounding box
	 * corners, along with the map mode. Any pending request is cancelled first, so only the newest
	 * area gets results.
	 */
	private void requsetTrafficIncident() {
		if (isIncidentsRequestProgressing) {
			// cancel the pending traffic incident request
			UiEngine
					.getInstance()
					.handleUiCmd(Constant.SearchCmd.SEARCH_TRAFFIC_INCIDENTS_CANCEL, null, null);
		}
		// The view reports coordinates as integer microdegrees, so dividing by 1E6 gives degrees:
		// 37500000 becomes 37.5.
		GPSPoint center = new GPSPoint(mapView.getMapCenterLatitudeE6() / 1E6,
				mapView.getMapCenterLongitudeE6() / 1E6);

		GPSPoint topLeft = null, bottom = null;
		GPSPoint[] gps = new GPSPoint[2];
		getTopLeftAndBottomRightGPSPoint(gps);
		topLeft = gps[0];
		bottom = gps[1];

		TrafficSearchRequest request = new TrafficSearchRequest(center,
				topLeft, bottom, mapView.getMapMode());

		UiEngine.getInstance().handleUiCmd(
				Constant.SearchCmd.SEARCH_TRAFFIC_INCIDENTS,
				new Object[] { request }, new UiEngine.UiCallBack() {

					public void onStatusChanged(int cmd, int status,
							final Object[] result) {
						// Error and timeout reset the key to the sentinel, so hint checks see no
						// incidents. A result hands over the cache key from result[1].
						switch (status) {
						case STATUS_COMPLETE:
							isIncidentsRequestProgressing = false;
							break;
						case STATUS_ERROR:
							trafficIncidentKey = -999;

							Nimlog.e("tilemap", "request traffic incidents error");
							break;
						case STATUS_START:
							isIncidentsRequestProgressing = true;
							break;
						case STATUS_TIME_OUT:
							trafficIncidentKey = -999;
							Nimlog.e("tilemap",
									"request traffic incidents time out");
							break;
						case STATUS_GET_RESULT:

							// result[1] is expected to be a KeyReply; the cast throws if the
							// command delivers anything else there.
							addTrafficIncidentIcons(((ISdkReply.KeyReply) result[1])
									.getKey());

							break;
						default:
							break;
						}

					}

				});

	}

	/**
	 * add Traffic Incidents icon
	 */
	private void addTrafficIncidentIcons(int key) {

		// The key is stored before any early return, so onWindowFocusChanged can replay this
		// result once the window regains focus.
		trafficIncidentKey = key;
		CacheManager.ResultCacheInfo rCacheInfo = UiEngine.getInstance()
				.getCacheManager().readCache(trafficIncidentKey);
		if (rCacheInfo == null) {
			return;
		}
		// Without window focus no icons are drawn now; the stored key lets them be added when
		// focus returns.
		if (!(mapView.hasWindowFocus())) {
			return;
		}
		Hashtable<Integer, Object> poiTable = rCacheInfo.getResultData();

		// Old icons are removed first so repeated results do not stack. If traffic was switched
		// off while the request ran, the key is dropped and nothing is drawn.
		clearTrafficIncident();
		if(!mapView.isTrafficView()){
			trafficIncidentKey = -999;
			return;
		}

		Intent intent;
		// The loop reads entries by Integer keys 0 to size-1, so the cached table is expected to
		// be indexed that way with TrafficIncidentPOI values; any other value fails the cast.
		for (int i = 0; i < poiTable.size(); i++) {
			TrafficIncidentPOI poi = (TrafficIncidentPOI) poiTable.get(i);
			intent = new Intent();
			// The extras record the cache key and row index, which getSelectPOI reads back to find
			// this incident's POI when its mark is selected.
			intent.putExtra("map_poi_handle_type", 3);
			intent.putExtra("map_list_raw_index", i);
			intent.putExtra("KEY_OF_CACHE", trafficIncidentKey);
			TrafficIncident ti = new TrafficIncident(poi
					.getTrafficIncidentPlace(), intent);

			addTrafficIncident(ti);
		}

	}

	public boolean isTrafficView() {
		return mapView.isTrafficView();

	}

	/**
	 * get whether map can be dragged by finger
	 * 
	 * @return
	 */
	public boolean isMapDraggable() {
		return mapView.isMapDraggable();
	}

	/**
	 * set whether map can be dragged by finger. If you do not want to let the
	 * map move according to your traces, set it as false.
	 * 
	 * @param val
	 */
	public void setMapDraggable(boolean val) {
		mapView.setMapDraggable(val);
	}

	/**
	 * get the top_left gps point in even field and the bottom_right gps point
	 * in even field
	 * 
	 * @param gps[]
	 */
	public void getTopLeftAndBottomRightGPSPoint(GPSPoint gps[]) {
		// Fills gps[0] with the north-west corner and gps[1] with the south-east corner, in
		// degrees. An array of any other length is left untouched, so callers must pass exactly
		// two slots.
		ScreenBounding bound = mapView.getDrawnBoundingBoxE6();

		if (gps.length == 2) {
			GPSPoint topLeft = new GPSPoint(bound.latNorthE6 / 1E6,
					bound.lonWestE6 / 1E6);
			GPSPoint bottomRight = new GPSPoint(bound.latSouthE6 / 1E6,
					bound.lonEastE6 / 1E6);
			gps[0] = topLeft;
			gps[1] = bottomRight;
		}

	}

	/**
	 * set where the focus on placemark change, the listener will keep running.
	 * The listener can be removed only when an new listener replace this old
	 * one or it be "set" as null, null means remove current listener
	 * 
	 * @param listener
	 */
	public void setOnFocusChangeListener(PlacemarkLayer.OnItemFocusChangeListener listener) {

		mapView.setOverlayOnFocusChangeListener(listener);
	}

	/**
	 * Set the focus on the placemark at the given index.
	 * 
	 * @param index
	 * @param showBubble
	 */
	public Placemark setFocusOnPlacemark(int index, boolean showBubble) {

		return mapView.setFocusOnPlacemark(index, showBubble);

	}

	/**
	 * show the given routes with their colors
	 * 
	 * @param isOn
	 * @param routeId
	 * @param alternateRouteId
	 * @param currentRouteColor
	 * @param alternateRouteColor
	 */
	public void setRouteLayer(boolean isOn, final byte[] routeId,
			final byte[] alternateRouteId, final String currentRouteColor,
			final String alternateRouteColor) {

		mapView.setRouteLayer(isOn, routeId, alternateRouteId,
				currentRouteColor, alternateRouteColor);

	}

	public void clearPlacemarks() {

		mapView.clearPlacemark();
	}

	public void clearIDPin() {
		mapView.clearIDPin();
	}

	/**
	 * judge whether the location is beyond the map bounding box
	 * 
	 * @param lc
	 *            ,target
	 * @return true,it is beyond the map bounding box
	 * @return false,it is not beyond the map bounding box
	 */
	public boolean isBeyondBoundary(Location lc) {
		// Shrinks the test area by the configured left and right map padding and a fixed 60 px in
		// height, so points hidden under the screen edges count as outside.
		int offsetWidth = UiEngine.getInstance().getConfigEngine()
				.getMapPaddingLeft()
				+ UiEngine.getInstance().getConfigEngine().getMapPaddingRight();
		int offsetHeight = 60;

		ScreenBounding bound = mapView.getBoundingBox(mapView.getWidth()
				- offsetWidth, mapView.getHeight() - offsetHeight);
		// Coordinates are truncated to microdegrees to match the bounding box units; for example
		// latitude 37.123456789 becomes 37123456.
		int latE6 = (int) (lc.getLatitude() * 1E6);
		int lonE6 = (int) (lc.getLongitude() * 1E6);

		// Min and max are taken on each axis, so the result does not depend on which field of the
		// box holds the larger value.
		if (latE6 > Math.max(bound.latNorthE6, bound.latSouthE6)) {

			return true;
		}

		if (latE6 < Math.min(bound.latNorthE6, bound.latSouthE6)) {
			return true;
		}

		if (lonE6 > Math.max(bound.lonEastE6, bound.lonWestE6)) {
			return true;
		}

		if (lonE6 < Math.min(bound.lonEastE6, bound.lonWestE6)) {
			return true;
		}
		return false;
	}

	/**
	 * calc zoom level params for searching
	 * 
	 * @param originLatitude
	 * @param originLongitude
	 * @param destinationLatitude
	 * @param destinationLongitude
	 * @param centerLatitude
	 * @param centerLongitude
	 * @param zoomLevel
	 */
	public void calcZoomSearchMap(double originLatitude, double originLongitude,
			double destinationLatitude, double destinationLongitude,
			double[] centerLatitude, double[] centerLongitude, int[] zoomLevel) {

		// Only scaleValue[0] is read below; Spatial.calcBoundingMap fills the center arrays and
		// the scale array.
		float[] scaleValue = new float[4];

		int paddingWidth = 0;
		int paddingHeight = 0;
		int destWidth = 32;
		int destHeight = 32;
		int requestMapWidth = mapView.getMeasuredWidth();
		int requestMapHeight = mapView.getMeasuredHeight();

		// In map modes 1, 2 and 3 the usable area shrinks by a 32 px margin on each side, so edge
		// icons stay on screen: a 480 x 800 view becomes 416 x 736.
		if (mapView.getMapMode() == 3
				|| mapView.getMapMode() == 1
				|| mapView.getMapMode() == 2) {
			requestMapWidth = mapView.getMeasuredWidth() - destWidth * 2
					- paddingWidth;
			requestMapHeight = mapView.getMeasuredHeight() - destHeight * 2
					- paddingHeight;
		}

		Spatial.calcBoundingMap(requestMapWidth, requestMapHeight,
				originLatitude, originLongitude, destinationLatitude,
				destinationLongitude, 0, centerLatitude, centerLongitude,
				scaleValue);

		// Maps the scale to a zoom level in powers of two: scale at most 1 gives 17, and each
		// doubling drops one level, so a scale of 10 falls in the at-most-16 band and gives 13. A
		// scale above 16384 leaves zoomLevel[0] unchanged.
		if (scaleValue[0] <= 1) {
			zoomLevel[0] = 18 - 1;
		} else if (scaleValue[0] <= 2) {
			zoomLevel[0] = 17 - 1;
		} else if (scaleValue[0] <= 4) {
			zoomLevel[0] = 16 - 1;
		} else if (scaleValue[0] <= 8) {
			zoomLevel[0] = 15 - 1;
		} else if (scaleValue[0] <= 16) {
			zoomLevel[0] = 14 - 1;
		} else if (scaleValue[0] <= 32) {
			zoomLevel[0] = 13 - 1;
		} else if (scaleValue[0] <= 64) {
			zoomLevel[0] = 12 - 1;
		} else if (scaleValue[0] <= 128) {
			zoomLevel[0] = 11 - 1;
		} else if (scaleValue[0] <= 256) {
			zoomLevel[0] = 10 - 1;
		} else if (scaleValue[0] <= 512) {
			zoomLevel[0] = 9 - 1;
		} else if (scaleValue[0] <= 1024) {
			zoomLevel[0] = 8 - 1;
		} else if (scaleValue[0] <= 2048) {
			zoomLevel[0] = 7 - 1;
		} else if (scaleValue[0] <= 4096) {
			zoomLevel[0] = 6 - 1;
		} else if (scaleValue[0] <= 8192) {
			zoomLevel[0] = 5 - 1;
		} else if (scaleValue[0] <= 16384) {
			zoomLevel[0] = 4 - 1;
		}

	}

	/**
	 * Add a traffic incident mark to the map.
	 * 
	 * @param mark
	 */
	public void addTrafficIncident(TrafficIncident mark) {
		mapView.addTrafficIncident(mark);
	}

	/**
	 * clear all traffic incidents icon
	 */
	public void clearTrafficIncident() {
		mapView.clearTrafficIncident();
	}

	/**
	 * Collects the Place behind each traffic incident mark; every mark's place is cast to
	 * TrafficIncidentPlace. The list is empty when the view has no marks.
	 */
	public List<TrafficIncidentPlace> getTrafficIncidentList() {
		List<TrafficIncidentPlace> list = new ArrayList<TrafficIncidentPlace>();
		if (mapView.getTrafficIncidentMark() != null) {
			for (Placemark p : mapView.getTrafficIncidentMark()) {
				list.add((TrafficIncidentPlace) p.getPlace());
			}
		}
		return list;

	}

	/**
	 * Shows the destination mark and the route, centered on the last GPS fix, at a zoom wide
	 * enough for both the route extent and the GPS uncertainty circle.
	 */
	public void requestUncertainGPSRoute(final RouteInformation routeInfo) {

		Place destPlace = routeInfo.getDestination();
		Place originPlace = routeInfo.getOrigin();

		Bitmap destinationIcon = BitmapFactory.decodeResource(UiEngine
				.getInstance().getAppContenxt().getResources(),
				com.alvedor.DROID.R.drawable.tiny_dt);
		BitmapPlacemark destMark = new BitmapPlacemark(false, destPlace,
				destinationIcon, destinationIcon, 0, null, -1);
		destMark.setOffset(3, -1);

		clearPlacemarks();
		addPlacemark(destMark);

		// Slot 0 holds the origin, slot 1 the destination, and later slots the maneuver points.
		// Each array is then sorted on its own, so the first and last slots give the extremes:
		// {37.0, 37.4, 37.2} sorts to {37.0, 37.2, 37.4}, giving min 37.0 and max 37.4.
		final double[] lats = new double[routeInfo.getManeuverCount() + 2];
		lats[0] = originPlace.getLocation().getLatitude();

		lats[1] = destPlace.getLocation().getLatitude();
		final double[] lons = new double[routeInfo.getManeuverCount() + 2];
		lons[0] = originPlace.getLocation().getLongitude();
		lons[1] = destPlace.getLocation().getLongitude();
		for (int i = 0; i < routeInfo.getManeuverCount(); i++) {
			lats[i + 2] = routeInfo.getManeuver(i).getPoint().latitude;
			lons[i + 2] = routeInfo.getManeuver(i).getPoint().longitude;
		}
		for (int i = 0; i < lats.length; i++) {

			for (int j = i + 1; j < lats.length; j++) {

				if (lats[i] > lats[j]) {
					double temp = lats[j];
					lats[j] = lats[i];
					lats[i] = temp;
				}

				if (lons[i] > lons[j]) {
					double temp = lons[j];
					lons[j] = lons[i];
					lons[i] = temp;
				}
			}

		}

		double minLat = lats[0];
		double maxLat = lats[routeInfo.getManeuverCount() + 1];
		double minLon = lons[0];
		double maxLon = lons[routeInfo.getManeuverCount() + 1];

		final double[] lat = new double[4];
		final double[] lon = new double[4];
		final int[] scales = new int[4];

		calcZoomSearchMap(minLat, minLon, maxLat, maxLon, lat, lon, scales);

		// find the zoom at which the uncertainty halo fits the display
		int displayWidth = Integer.parseInt(UiEngine.getInstance()
				.getConfigEngine().getClientConfig().getProperty(28));
		int displayHeight = Integer.parseInt(UiEngine.getInstance()
				.getConfigEngine().getClientConfig().getProperty(29));
		int displayThreshold = Math.min(displayWidth, displayHeight);
		int haloZoom = 17;

		// Starting at zoom 17 with 1 unit per pixel, the loop doubles the unit and drops a level
		// until the circle's diameter fits the smaller display side, stopping at zoom 3. With
		// uncertainty 500 and a 320 px threshold: 1000 and 500 are too big, and 250 fits at zoom
		// 15.
		for (int mpx = 1; (haloZoom > 3)
				&& !(2.0 * lastLocation.getUncertaintyMag() / mpx < displayThreshold); mpx <<= 1, --haloZoom)
			;
		// Two more levels out leave room around the circle, with 3 as the floor: 15 becomes 13.
		// The wider of this zoom and the route zoom wins.
		haloZoom = Math.max(haloZoom - 2, 3);
		final int zoomLevel = Math.max(scales[0], haloZoom);

		// Centering and route drawing are posted so they run on the view's thread. The center is
		// the GPS fix, not the route center that calcZoomSearchMap also computed.
		mapView.post(new Runnable() {
			public void run() {
				Nimlog.i(this, "Map focus lat=" + lastLocation.getLatitude()
						+ " lon=" + lastLocation.getLongitude());
				setCenter(lastLocation.getLatitude(), lastLocation
						.getLongitude(), zoomLevel);
				setRouteLayer(true, routeInfo.getRouteID(), null,
						UiEngine.getInstance().getConfigEngine().getTripSummaryColor(), "");

			}
		});

	}

	/**
	 * Shows the trip summary with the origin mark included.
	 */
	public void requestTripSummary(final RouteInformation routeInfo) {
		requestTripSummary(routeInfo, true);
	}

	/**
	 * Replaces all placemarks with origin and destination icons (origin optional), then fits the
	 * map to the route's extent and draws the route in the trip summary color.
	 */
	public void requestTripSummary(final RouteInformation routeInfo,
			boolean showOriginMark) {
		Place originPlace = routeInfo.getOrigin();
		Place destPlace = routeInfo.getDestination();

		Bitmap originIcon = BitmapFactory.decodeResource(UiEngine
				.getInstance().getAppContenxt().getResources(),
				com.alvedor.DROID.R.drawable.tiny_start);

		BitmapPlacemark originMark = new BitmapPlacemark(false, originPlace,
				originIcon, originIcon, 0, null, -1);
		originMark.setOffset(3, -1);

		Bitmap destinationIcon = BitmapFactory.decodeResource(UiEngine
				.getInstance().getAppContenxt().getResources(),
				com.alvedor.DROID.R.drawable.tiny_dt);
		BitmapPlacemark destMark = new BitmapPlacemark(false, destPlace,
				destinationIcon, destinationIcon, 0, null, -1);
		destMark.setOffset(3, -1);

		clearPlacemarks();
		if (showOriginMark) {
			addPlacemark(originMark);
		}
		addPlacemark(destMark);

		// The same layout as in requestUncertainGPSRoute: origin, destination, then maneuvers,
		// each array sorted so the first slot is the minimum and the last the maximum.
		final double[] lats = new double[routeInfo.getManeuverCount() + 2];
		lats[0] = originPlace.getLocation().getLatitude();

		lats[1] = destPlace.getLocation().getLatitude();
		final double[] lons = new double[routeInfo.getManeuverCount() + 2];
		lons[0] = originPlace.getLocation().getLongitude();
		lons[1] = destPlace.getLocation().getLongitude();
		for (int i = 0; i < routeInfo.getManeuverCount(); i++) {
			lats[i + 2] = routeInfo.getManeuver(i).getPoint().latitude;
			lons[i + 2] = routeInfo.getManeuver(i).getPoint().longitude;
		}
		for (int i = 0; i < lats.length; i++) {

			for (int j = i + 1; j < lats.length; j++) {

				if (lats[i] > lats[j]) {
					double temp = lats[j];
					lats[j] = lats[i];
					lats[i] = temp;
				}

				if (lons[i] > lons[j]) {
					double temp = lons[j];
					lons[j] = lons[i];
					lons[i] = temp;
				}
			}

		}

		final double minLat = lats[0];
		final double maxLat = lats[routeInfo.getManeuverCount() + 1];
		final double minLon = lons[0];
		final double maxLon = lons[routeInfo.getManeuverCount() + 1];

		final double[] lat = new double[4];
		final double[] lon = new double[4];

		final int[] scales = new int[4];
		// The zoom is worked out inside the posted task because calcZoomSearchMap reads the view's
		// measured size; the computed center and zoom are then applied before drawing the route.
		mapView.post(new Runnable() {
			public void run() {

				calcZoomSearchMap(minLat, minLon, maxLat, maxLon, lat, lon,
						scales);
				setCenter(lat[0], lon[0], scales[0]);
				setRouteLayer(true, routeInfo.getRouteID(), null,
						UiEngine.getInstance().getConfigEngine().getTripSummaryColor(), "");

			}
		});
	}

	/**
	 * Moves the current location icon, unselected, to the trip's current navigation fix;
	 * setCurrentLocation ignores it in follow-me mode.
	 */
	public void updateTripSummaryMap(ITrip trip, int zoomLevel) {

		Location loc = new Location();
		loc.setLatLon(trip.getNavigationState().getCurrentFix().getLatitude(),
				trip.getNavigationState().getCurrentFix().getLongitude());
		setCurrentLocation(loc, false);

	}

	/**
	 * Shows two routes together: origin and destination marks, with a bounding box covering both
	 * endpoints and every maneuver of both routes. The first route is drawn in the current color
	 * and the second in the detour color.
	 */
	public void requestCompareRouteMap(Place org, Place dest,
			final RouteInformation orgRouteInfo,
			final RouteInformation compareRouteInfo) {

		final double[] lats = new double[4];
		final double[] lons = new double[4];
		final int[] scales = new int[4];

		Bitmap originIcon = BitmapFactory.decodeResource(UiEngine
				.getInstance().getAppContenxt().getResources(),
				com.alvedor.DROID.R.drawable.tiny_start);

		BitmapPlacemark originMark = new BitmapPlacemark(false, org, originIcon,
				originIcon, 0, null, -1);
		originMark.setOffset(3, -1);

		Bitmap destinationIcon = BitmapFactory.decodeResource(UiEngine
				.getInstance().getAppContenxt().getResources(),
				com.alvedor.DROID.R.drawable.tiny_dt);
		BitmapPlacemark destMark = new BitmapPlacemark(false, dest, destinationIcon,
				destinationIcon, 0, null, -1);
		destMark.setOffset(3, -1);

		clearPlacemarks();
		addPlacemark(originMark);
		addPlacemark(destMark);

		// A running min and max are used here instead of sorting, seeded from the origin; the
		// destination is folded in after the maneuvers.
		double tMaxLat = org.getLocation().getLatitude();
		double tMinLat = org.getLocation().getLatitude();
		double tMaxLon = org.getLocation().getLongitude();
		double tMinLon = org.getLocation().getLongitude();
		for (int i = 0; i < orgRouteInfo.getManeuverCount(); i++) {
			if (tMinLat > orgRouteInfo.getManeuver(i).getPoint().latitude)
				tMinLat = orgRouteInfo.getManeuver(i).getPoint().latitude;
			if (tMaxLat < orgRouteInfo.getManeuver(i).getPoint().latitude)
				tMaxLat = orgRouteInfo.getManeuver(i).getPoint().latitude;
			if (tMinLon > orgRouteInfo.getManeuver(i).getPoint().longitude)
				tMinLon = orgRouteInfo.getManeuver(i).getPoint().longitude;
			if (tMaxLon < orgRouteInfo.getManeuver(i).getPoint().longitude)
				tMaxLon = orgRouteInfo.getManeuver(i).getPoint().longitude;
		}
		for (int i = 0; i < compareRouteInfo.getManeuverCount(); i++) {
			if (tMinLat > compareRouteInfo.getManeuver(i).getPoint().latitude)
				tMinLat = compareRouteInfo.getManeuver(i).getPoint().latitude;
			if (tMaxLat < compareRouteInfo.getManeuver(i).getPoint().latitude)
				tMaxLat = compareRouteInfo.getManeuver(i).getPoint().latitude;
			if (tMinLon > compareRouteInfo.getManeuver(i).getPoint().longitude)
				tMinLon = compareRouteInfo.getManeuver(i).getPoint().longitude;
			if (tMaxLon < compareRouteInfo.getManeuver(i).getPoint().longitude)
				tMaxLon = compareRouteInfo.getManeuver(i).getPoint().longitude;
		}

		if (tMinLat > dest.getLocation().getLatitude()) {
			tMinLat = dest.getLocation().getLatitude();
		}
		if (tMaxLat < dest.getLocation().getLatitude()) {
			tMaxLat = dest.getLocation().getLatitude();
		}
		if (tMinLon > dest.getLocation().getLongitude()) {
			tMinLon = dest.getLocation().getLongitude();
		}
		if (tMaxLon < dest.getLocation().getLongitude()) {
			tMaxLon = dest.getLocation().getLongitude();
		}
		final double minLat = tMinLat;
		final double maxLat = tMaxLat;
		final double minLon = tMinLon;
		final double maxLon = tMaxLon;

		mapView.post(new Runnable() {
			public void run() {

				calcZoomSearchMap(minLat, minLon, maxLat, maxLon, lats, lons,
						scales);

				setCenter(lats[0], lons[0], scales[0]);
				setRouteLayer(true, orgRouteInfo.getRouteID(),
						compareRouteInfo.getRouteID(), UiEngine.getInstance()
								.getConfigEngine().getCurrentColor(), UiEngine
								.getInstance().getConfigEngine().getDetourColor());

			}
		});
	}

	/**
	 * get the POI which is responded by the selected Placemark
	 * 
	 */

	public POI getSelectPOI() {
		// Returns null when nothing is selected, the mark has no intent, the cache key no longer
		// resolves, or the stored entry is not a POI.
		Object obj = null;
		if (getSelectedPlacemark() == null) {
			return (POI) obj;
		}
		Placemark pm = getSelectedPlacemark();
		if (pm.getIntent() == null) {
			return (POI) obj;
		}

		// These extras are the ones addTrafficIncidentIcons writes; -1 is used when either is
		// missing.
		int key = pm.getIntent().getIntExtra("KEY_OF_CACHE", -1);
		int index = pm.getIntent().getIntExtra("map_list_raw_index", -1);

		CacheManager.ResultCacheInfo rCacheInfo = UiEngine
				.getInstance().getCacheManager().readCache(key);

		if (rCacheInfo == null) {
			return null;
		} else {
			obj = rCacheInfo.getResultData().get(index);
			if (obj instanceof POI) {
				return (POI) obj;
			}
			return null;
		}

	}

	/**
	 * clear text bubble
	 */
	public void clearTextBubble() {
		// Feeds the view a synthetic ACTION_DOWN at x = Float.MIN_VALUE and y = Float.MAX_VALUE, a
		// point far below any drawn content, so the touch lands on no placemark.
		this.mapView.onTouchEvent(MotionEvent.obtain(SystemClock
				.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, Float.MIN_VALUE, Float.MAX_VALUE, 0));
	}

	/**
	 * When the window regains focus in traffic view, the last stored result is redrawn, including
	 * one that arrived while focus was lost.
	 */
	void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus && mapView.isTrafficView()) {
			addTrafficIncidentIcons(trafficIncidentKey);
		}
	}

}
