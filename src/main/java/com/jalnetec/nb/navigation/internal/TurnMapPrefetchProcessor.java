/*
 * Requests vector tiles around upcoming turns for the turn map. process walks maneuvers forward
 * from the one closest to the current route position, skipping informational ones; for each it
 * aims the inherited camera transform at the turn point with the turn heading, then asks the tile
 * store for every visible tile in a 7x7 block at the property's zoom level. The walk is bounded by
 * a maneuver window and a pending-tile limit that differ between sliding and linecam mode. process
 * must run first, since it sets the trip and preferences the other steps read.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.data.DataVectorTile;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.nb.navigation.TurnMapProperty;
import com.jalnetec.nb.navigation.VectorMapProperty;
import com.jalnetec.nb.vectormap.internal.VectorMapHandlerImpl;
import com.jalnetec.nb.vectormap.internal.VectorTilesImpl;
import com.jalnetec.util.Spatial;

/**
 * Processor that prefetches tiles for the initial Turn Map.
 */
public class TurnMapPrefetchProcessor extends CameraProjectionProcessor {

	/**
	 * Set on each process call and null before the first, so the private helpers rely on process
	 * having run.
	 */
	private Preferences navPreferences;

	// image rotate
	private double rotate;

	// vector map properties
	private VectorMapProperty vectorMapProps;

	// inside state for vector tiles
	private VectorTilesImpl impl;

	// turn map property object
	private TurnMapProperty turnMapProperty;


	/**
	 * Construct a TurnMapPrefetchProcessor
	 * 
	 * @param mapHandler the vector map handler that is being prefetched for.
	 * @param context the navigation context for this navigation session.
	 */
	public TurnMapPrefetchProcessor(VectorMapHandlerImpl mapHandler, NavContext context) {
		vectorMapProps = mapHandler.getVectorMapProperty();
		this.impl = (VectorTilesImpl) mapHandler.getVectorMap();
		turnMapProperty = new TurnMapProperty(context.getNavPreferences());
		setCameraProjectionParameters(turnMapProperty.getCameraProjectionParameters((byte) 0));
	}


	private final boolean initTurnMapConfig(NavManeuver currman) {
		// When the helper returns -999.0 the maneuver is not set up and no tiles are fetched for
		// it.
		rotate = get_simple_turnmap_heading(currman, 
				navPreferences.getManeuverArrowPxBefore() * navPreferences.getVecmap_scale());
		if (rotate == -999.0) {
			return false;
		}
		double maneuverLat;
		double maneuverLon;
		// maneuver type 2: use the destination location
		if (NavUtil.getManeuverType(currman.getCommand()) == ITrip.MANEUVER_TYPE_DEST) {
			maneuverLat = ((RouteInformationImpl) trip.getRouteInfo()).getDestination().getLocation().getLatitude();
			maneuverLon = ((RouteInformationImpl) trip.getRouteInfo()).getDestination().getLocation().getLongitude();
		} else {
			maneuverLat = currman.getPoint().latitude;
			maneuverLon = currman.getPoint().longitude;
		}
		double mercToLatReturn[] = new double[1];
		double mercToLonReturn[] = new double[1];
		// The one-element arrays receive the projected outputs, stored as the map position x and y
		// that prefetchTiles turns into a tile.
		Spatial.mercatorForward(maneuverLat, maneuverLon, mercToLatReturn, mercToLonReturn);

		m_mappos_x = mercToLatReturn[0];
		m_mappos_y = mercToLonReturn[0];

		// Perspective uses projection selector 0 and flat uses 2; the transforms below are set up
		// in this order before tile_visible tests tiles.
		if (navPreferences.isTurnMapPerspective()) {
			setCameraProjectionParameters(turnMapProperty.getCameraProjectionParameters((byte) 0));
		} else {
			setCameraProjectionParameters(turnMapProperty.getCameraProjectionParameters((byte) 2));
		}
		setupTransRc(maneuverLat, navPreferences.getAspectRatio());
		if (navPreferences.isTurnMapPerspective()) {
			// The 3D camera distance is 80% of the camera-to-horizon distance, e.g. 500 becomes
			// 400.
			setup3dTransctx(rotate, 
					cameraParams.getCameraToHorizonDistance() * 8.0 / 10.0);
		} else {
			setup2dTransctx(rotate);
		}
		setupCtxAfter();
		return true;
	}


	private final void prefetchTurnMap(int maneuverNo) {
		if (maneuverNo != -1) {
			NavManeuver currman = trip.getRouteInfo().getManeuver(maneuverNo);
			// A maneuver whose polyline is not yet complete is skipped; a null maneuver only
			// reaches the log.
			if ((currman != null && !currman.isPolylineComplete())) {
				return;
			}
			if (BuildConfig.DEBUG) {
				Debug.log("Fetching tiles for turn: " + maneuverNo, Debug.DEBUG_SOURCE_VECTOR_TILES, Debug.DEBUG_LEVEL_INFO);
			}
			if (currman != null && initTurnMapConfig(currman)) {
				prefetchTiles();
			}
		}
	}


	/**
	 * Destroy a TurnMapPrefetchProcessor
	 */
	public void destroy() {
		// Clears the tile store and map property references; navPreferences and turnMapProperty
		// stay set.
		super.destroy();
		vectorMapProps = null;
		impl = null;
	}


	protected final void prefetchTiles() {
		int[] txm_out = new int[1];
		int[] tym_out = new int[1];
		int tmax = vectorMapProps.getTz();
		Spatial.mercatorToTile(m_mappos_x, m_mappos_y, tmax, txm_out, tym_out, 0);
		int txm = txm_out[0];
		int tym = tym_out[0];
		if (BuildConfig.DEBUG) {
			Debug.log("Turn point tile, tx=" + txm + " ty=" + tym, Debug.DEBUG_SOURCE_VECTOR_TILES, Debug.DEBUG_LEVEL_INFO);
		}
		// Scans a 7x7 block centred on the turn tile, e.g. tx=100 covers 97 through 103,
		// requesting only visible tiles.
		int txmin = txm - 3;
		int tymin = tym - 3;
		int txmax = txm + 3;
		int tymax = tym + 3;
		int tx = txmin;
		while (tx <= txmax) {
			int ty = tymin;
			while (ty <= tymax) {
				if (tile_visible(tx, ty, tmax)) {
					// The returned tile is used only for debug logging; null means it was not
					// cached.
					DataVectorTile tile = impl.getTile(tx, ty, tmax, true, 1);
					if (BuildConfig.DEBUG) {
						if (tile == null) {
							Debug.log("Need tile (" + tx + ", " + ty + "). Not in cache", Debug.DEBUG_SOURCE_VECTOR_TILES, Debug.DEBUG_LEVEL_INFO);
						} else {
							Debug.log("Need tile (" + tx + ", " + ty + "). Already cached", Debug.DEBUG_SOURCE_VECTOR_TILES, Debug.DEBUG_LEVEL_INFO);
						}
					}
				}
				ty++;
			}
			tx++;
		}
	}


	/**
	 * Invoke the TurnMapPrefetchProcessor
	 * 
	 * @param trip the current trip
	 * @param context the current navigation context
	 */
	public void process(Trip trip, NavContext context) {
		navPreferences = context.getNavPreferences();
		this.trip = trip;
		if (navPreferences.isSlidingVecMapMode()) {
			vectorMapProps.setMaxPendingTiles(vectorMapProps.getNum_prefetch_tiles_sliding());
		} else {
			vectorMapProps.setMaxPendingTiles(vectorMapProps.getNum_prefetch_tiles_lc());
		}
		RouteInformationImpl routeInfo = (RouteInformationImpl) trip.getRouteInfo();
		int max_scan_maneuver;
		int num_manuevers = routeInfo.getManeuverCount();
		int maneuver_number = trip.getNavigationState().getCurrRoutePos().getClosestManeuver();
		// number of tiles currently pending
		int num_prefetch_tmroutes = 0;
		int sparrow_num_tiles_limit;
		if (!navPreferences.isSlidingVecMapMode()) {
			// linecam
			sparrow_num_tiles_limit = vectorMapProps.getNum_prefetch_tiles_lc();
			int scan_until = maneuver_number + vectorMapProps.getNum_prefetch_turnmap_maneuvers_sliding_mode();
			max_scan_maneuver = scan_until;
		} else {
			// sliding camera
			max_scan_maneuver = maneuver_number + vectorMapProps.getNum_prefetch_turnmap_maneuvers_dashboard_view();
			sparrow_num_tiles_limit = vectorMapProps.getNum_prefetch_tiles_sliding();
			vectorMapProps.setMaxPendingTiles(sparrow_num_tiles_limit);
		}
		// The window is clamped to the maneuver count, e.g. closest maneuver 4, a window of 3 and
		// 6 maneuvers gives a limit of 6.
		if (num_manuevers < max_scan_maneuver) {
			max_scan_maneuver = num_manuevers;
		}
		// Past the window the loop continues while tiles are pending and maneuvers remain; it
		// stops on a missing maneuver, when pending tiles reach the limit, or at a
		// non-informational maneuver with an incomplete polyline.
		while (maneuver_number < max_scan_maneuver || ((num_prefetch_tmroutes > 0) && (maneuver_number < num_manuevers))) {
			NavManeuver man = routeInfo.getManeuver(maneuver_number);
			if (man == null) {
				break;
			}
			if (!NavUtil.isInformational(man.getCommand())) {
				if (num_prefetch_tmroutes >= sparrow_num_tiles_limit || !man.isPolylineComplete()) {
					break;
				}
				prefetchTurnMap(maneuver_number);
				// This is the store's pending-tile queue size after the requests, not a count of
				// maneuvers fetched.
				num_prefetch_tmroutes = impl.pending_tiles.size();
			}
			maneuver_number++;
		}
		// Linecam mode resets the pending-tile cap to -1 after the scan; sliding mode keeps the
		// cap it set.
		if (!navPreferences.isSlidingVecMapMode()) {
			vectorMapProps.setMaxPendingTiles(-1);
		}
	}


}
