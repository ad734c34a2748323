/*
 * Connects UI commands to the GPS engine, to TileMapFeatureActivity and to a MapTileHandler, and
 * registers itself as that handler's listener. POI and incident commands forward an Intent's
 * extras to the map activity, and the three location commands use GPS listener id 1006 and report
 * through a UiCallBack. Tile flow: startRequestTiles marks each key in pendingMapTile and sends
 * it. Bytes arrive through onMapTile or the synchronous result and are stored with putTile, then
 * registered overlays redraw. onRequestError retries a failed tile on a one-second timer until the
 * configured limit, and getMapTile decodes stored bytes into a bitmap cache sized from the
 * registered overlays.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine.UiCallBack;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.map.TileMapFeatureActivity;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.data.GPSPositionData;
import com.jalnetec.nb.maptile.MapTile;
import com.jalnetec.nb.maptile.MapTileHandler;
import com.jalnetec.nb.maptile.MapTileInformation;
import com.jalnetec.nb.maptile.MapTileListener;
import com.jalnetec.nb.maptile.MapTileParameters;
import com.jalnetec.nb.maptile.MapTileSourceInformation;
import com.jalnetec.pal.android.gps.GPSSettings;
import com.jalnetec.pal.android.gps.IGpsObserver;
import com.jalnetec.pal.android.network.ConnectionHandler;
import com.jalnetec.ui.tilemap.android.MapTilesOverlay;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MapController implements MapTileListener {
	private UiEngine engine;
	private MapTileHandler mapHandler;
	private BitmapCacheMap bitmapCache; // tiles bitmap cache mechanism
	/**
	 * Overlays by slot key; the redraw loops and the cache-size scan only look at keys 0 to 4, so
	 * an overlay under another key is kept but never redrawn or counted.
	 */
	private Hashtable<Integer, MapTilesOverlay> mapViewTable;
	/**
	 * Tile map key to retry count: 0 when first sent, plus one per retry. A present key stops
	 * startRequestTiles from sending the tile again until it is removed on arrival, on giving up,
	 * on a send failure or by cancelRequestTiles.
	 */
	private Hashtable<String, Integer> pendingMapTile;
	private BitmapFactory.Options options;
	/**
	 * Shared bitmap returned for missing, empty or undecodable tiles; many cache entries can refer
	 * to this one object, so eviction and clearProvider skip recycling it.
	 */
	private final Bitmap blankMapTile;
	/**
	 * Delay before a failed tile is requested again in onRequestError.
	 */
	private final int waitTime = 1000;//milliseconds
	
	MapController(UiEngine engine) {
		this.engine = engine;
		blankMapTile =BitmapFactory.decodeResource(engine.getAppContenxt().getResources(), 
                												R.drawable.blank);
		pendingMapTile = new Hashtable<String, Integer>();
		bitmapCache = new BitmapCacheMap();
		// Passing this as the listener routes tile results and failures back into onMapTile and
		// onRequestError.
		mapHandler = MapTileHandler.getHandler(this, new ConnectionHandler( engine
				.getAppContenxt(), true), engine.getNBContext());
		mapViewTable = new Hashtable<Integer, MapTilesOverlay>();
		// Used for every decode in getMapTile.
		options = new BitmapFactory.Options();
		options.inPurgeable = true;
	    options.inInputShareable = true;
		
	}

	/**
	 * Acts only when data[0] is an Intent: its extras are copied into a new intent for the map
	 * activity marked as a local search; data must have at least one element and nothing is
	 * reported to callback.
	 */
	synchronized void requestShowPOI( int cmd,
            final Object[] data, 
            final UiCallBack callback ){
		if (data[0] instanceof Intent)
		{
			Intent temp = (Intent) data[0];

			Intent ti = new Intent(engine.getAppContenxt(), TileMapFeatureActivity.class);
			ti.putExtras(temp);
			ti.putExtra("map_feature_type", Constant.Intents.map_feature_localsearch);			
			// The activity is started from the application context rather than from an activity,
			// which needs FLAG_ACTIVITY_NEW_TASK.
			ti.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			engine.getAppContenxt().startActivity(ti);    
		}
	 }
	
	 /**
	  * Same hand-off as requestShowPOI, plus extras that select the traffic POI type and the
	  * traffic view with several POIs and unsorted incidents.
	  */
	 void requestShowIncident( int cmd,
            final Object[] data, 
            final UiCallBack callback ){
		if (data[0] instanceof Intent)
		{
			Intent temp = (Intent) data[0];

			Intent ti = new Intent(engine.getAppContenxt(), TileMapFeatureActivity.class);
			ti.putExtras(temp);
			ti.putExtra("map_feature_type", Constant.Intents.map_feature_localsearch);			
			ti.putExtra("SEARCH_DETAIL_TYPE", Constant.POIType.TRAFFIC_POI);
			ti.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ti.putExtra("map_showpoi_single", false);
			ti.putExtra("map_show_traffic", true);
			ti.putExtra("map_incidents_sort", false);
			
			engine.getAppContenxt().startActivity(ti);	
		}
	}

	/**
	 * Reports START, then asks for a single fix under id 1006 with the "normalmap" setting; each
	 * fix is passed on as a one-element result.
	 */
	public void getCurrentLocationMap(int cmd, Object[] data,
			final UiCallBack callback) {
		callback.onStatusChanged(cmd, UiCallBack.STATUS_START, null);
		engine.getGPSEngine().getCurrentGPS(1006, "normalmap",
				new IGpsObserver() {
					@Override
					public void onLocationChanged(Location location) {
						callback.onStatusChanged(cmd, UiCallBack.STATUS_GET_RESULT, new Object[] {
								location });
					}

					@Override
					public void onLocationError(int reason) {
						// Reason 1 maps to CANCELED, 2, 3 and 4 to ERROR with NB codes 1001, 1012
						// and 1002 in {0, reply}; any other reason sends nothing.
						if (reason == 1) {
							callback.onStatusChanged(cmd, UiCallBack.STATUS_CANCELED, null);
						} else if (reason == 2) {
							callback.onStatusChanged(cmd, UiCallBack.STATUS_ERROR, new Object[] { 0,
									new NimExceptionReply(new NBException(
											1001)) });
						} else if (reason == 3) {
							callback.onStatusChanged(cmd, UiCallBack.STATUS_ERROR, new Object[] { 0,
									new NimExceptionReply(new NBException(
											1012)) });
						} else if (reason == 4) {
							callback.onStatusChanged(cmd, UiCallBack.STATUS_ERROR, new Object[] { 0,
									new NimExceptionReply(
											new NBException(
													1002)) });
						}
					}
				});
	}


	/**
	 * Delegates to mapHandler.resetUrl.
	 */
	public void reset() {
		mapHandler.resetUrl();
	}

	/**
	 * Cancels any request on id 1006 first, so this continuous listener replaces a pending
	 * one-shot fix; it keeps reporting until stopConstantGPSListener or another cancel of 1006.
	 */
	public void getConstantLocation(int cmd, Object[] data,
			final UiCallBack callback) {
		callback.onStatusChanged(cmd, UiCallBack.STATUS_START, null);
		engine.getGPSEngine().cancel(1006);

		// Edits a clone, not the object returned by getGpsSetting, then sets a 300000 ms
		// (five-minute) timeout with timeoutOnNetwork on.
		GPSSettings settings = engine.getGPSEngine().getGpsSetting("followmemap")
				.clone();
		settings.timeoutOnNetwork = true;
		settings.timeoutDuration = 300000;
		engine.getGPSEngine().startGpsListening(1006, settings, new IGpsObserver() {
			@Override
			public void onLocationChanged(Location location) {
				callback.onStatusChanged(cmd, UiCallBack.STATUS_GET_RESULT, new Object[] { location });
			}

			@Override
			public void onLocationError(int reason) {
				if (reason == 1) {
					callback.onStatusChanged(cmd, UiCallBack.STATUS_CANCELED, null);
				} else if (reason == 2) {
					callback.onStatusChanged(cmd, UiCallBack.STATUS_ERROR, new Object[] { 0,
							new NimExceptionReply(new NBException(
									1001)) });
				} else if (reason == 3) {
					callback.onStatusChanged(cmd, UiCallBack.STATUS_ERROR, new Object[] { 0,
							new NimExceptionReply(new NBException(
									1012)) });
				} else if (reason == 4) {
					callback.onStatusChanged(cmd, UiCallBack.STATUS_ERROR, new Object[] { 0,
							new NimExceptionReply(
									new NBException(
											1002)) });
				}
			}
		});
	}

	/**
	 * cmd and callback get no status report; only the GPS listener is stopped.
	 */
	public void stopConstantGPSListener(int cmd, final UiCallBack callback) {
		engine.getGPSEngine().cancel(1006);
	}
	
	/**
	 * Stops the GPS request and the reverse geocode; only a CANCELED reply is forwarded, under
	 * SEARCH_REVGEOCODE_CANCEL rather than cmd.
	 */
	void cancelCurrentAddressLocation( int cmd, final UiCallBack callback) {
		engine.getGPSEngine().cancel(1006);
		UiEngine.getInstance().handleUiCmd(Constant.SearchCmd.SEARCH_REVGEOCODE_CANCEL, null, new UiCallBack(){

			@Override
			public void onStatusChanged(int arg0, int arg1, Object[] arg2) {
				if (arg1 == STATUS_CANCELED) {
					callback.onStatusChanged(Constant.SearchCmd.SEARCH_REVGEOCODE_CANCEL, STATUS_CANCELED, null);
				}
			}
		});
	}

	/**
	 * Reports START under cmd, but every result below is reported under MAP_CURRENT_ADDRESS_CMD;
	 * errors from the GPS stage use cmd.
	 */
	public void getCurrentAddressLocation(final int cmd,
			final UiCallBack callback) {
		callback.onStatusChanged(cmd, UiCallBack.STATUS_START, null);

		engine.getGPSEngine().cancel(1006);
		engine.getGPSEngine().getCurrentGPS(1006, "whereamimap",
				new IGpsObserver() {
					@Override
					public void onLocationChanged(Location location) {
						// A larger accuracy value means a less precise fix. Example: accuracy 150
						// against a "whereamimap" limit of 100 skips geocoding and returns
						// GPSPositionData; 40 goes on to reverse geocoding.
						if (location.getAccuracy() > UiEngine.getInstance()
								.getGPSEngine().getAccuracy("whereamimap")) {
							GPSPositionData gpsData = Utilities
									.converToPosition(location);
							callback.onStatusChanged(
									Constant.MapCmd.MAP_CURRENT_ADDRESS_CMD,
									UiCallBack.STATUS_GET_RESULT,
									new Object[] { gpsData });
						} else {
							engine.getRevGeoController().requestRevGeocode(Constant.SearchCmd.SEARCH_REVGEOCODE,
									new Object[] { location.getLatitude(),
											location.getLongitude() },
									new UiCallBack() {
										@Override
										public void onStatusChanged(int arg0,
												int arg1, Object[] arg2) {
											if (arg1 == STATUS_GET_RESULT) {
												callback.onStatusChanged(
														Constant.MapCmd.MAP_CURRENT_ADDRESS_CMD,
														arg1, arg2);
											} else if (arg1 == STATUS_ERROR
													|| arg1 == STATUS_TIME_OUT) {
												callback.onStatusChanged(
														Constant.MapCmd.MAP_CURRENT_ADDRESS_CMD,
														STATUS_GET_RESULT,
														new Object[] { location });
											} else if (arg1 == STATUS_CANCELED) {
												callback.onStatusChanged(
														Constant.MapCmd.MAP_CURRENT_ADDRESS_CMD,
														STATUS_CANCELED,
														null);
											}
										}
									});
						}
					}

					@Override
					public void onLocationError(int reason) {
						if (reason == 1) {
							callback.onStatusChanged(cmd, UiCallBack.STATUS_CANCELED, null);
						} else if (reason == 2) {
							callback.onStatusChanged(cmd, UiCallBack.STATUS_ERROR, new Object[] { 0,
									new NimExceptionReply(new NBException(
											1001)) });
						} else if (reason == 3) {
							callback.onStatusChanged(cmd, UiCallBack.STATUS_ERROR, new Object[] { 0,
									new NimExceptionReply(new NBException(
											1012)) });
						} else if (reason == 4) {
							callback.onStatusChanged(cmd, UiCallBack.STATUS_ERROR, new Object[] { 0,
									new NimExceptionReply(
											new NBException(
													1002)) });
						}
					}
				});
	}
	
	@Override
	public void onRequestCancelled(NBHandler arg0) {
		Nimlog.v("tilemap", "map tile cancel callback");
	}

	@Override
	public void onRequestComplete(NBHandler arg0) {
	}

	/**
	 * Called by the handler and by onMapTile for empty tiles; the failed MapTile is carried in the
	 * exception's custom data.
	 */
	@Override
	public void onRequestError(NBException ene, NBHandler arg1) {
		MapTile returnedtile = (MapTile) ene.getCustomData();
		Nimlog.e("tilemap", "onRequestError,error="
				+ ",maptile="
				+ (returnedtile == null ? null : returnedtile.getMapKey()));
		if (returnedtile != null) {
			// Traffic and route tiles are never retried, and a key no longer pending (for example
			// after cancelRequestTiles) is dropped.
			if (returnedtile.getType().equalsIgnoreCase("traffic")
					|| returnedtile.getType().equalsIgnoreCase("route")
					|| !pendingMapTile
							.containsKey(returnedtile.getMapKey())) {
				return;
			}
			Integer val = pendingMapTile.get(returnedtile.getMapKey());
			if (val == null)
			{				
				Nimlog.e("tilemap","val is null maptile="
						+ returnedtile.getMapKey());
				return;
			}
			else
			{
				Nimlog.e("tilemap","val is " + val.intValue()
						+ " maptile="
						+ returnedtile.getMapKey());
			}

			// Example with a retry limit of 3: counters 0, 1 and 2 give 1, 2, 3 > 3 false and are
			// retried and raised; counter 3 gives 4 > 3 and the key is removed, so three retries
			// follow the first request.
			if (checkErrorCounter(returnedtile)) {
				final MapTileParameters params = new MapTileParameters();
				params.addRequestTile(returnedtile);
				pendingMapTile.put(returnedtile.getMapKey(), new Integer(val.intValue() + 1));
				Nimlog.e("tilemap","retry request maptile="
						+ returnedtile.getMapKey());
				// A fresh Timer per retry; run cancels it after calling startRequestTiles on the
				// timer thread, which ends that timer's thread.
				final Timer retryTimer = new Timer();
				retryTimer.schedule(new TimerTask() {
                    @Override
                    public void run(){
                        startRequestTiles(params);
                        retryTimer.cancel();
                    }
                }, waitTime);
			} else {
				// Removing the key lets a later startRequestTiles send this tile again with a
				// counter of 0.
				pendingMapTile.remove(returnedtile.getMapKey());
			}
		}
	}

	@Override
	public void onRequestProgress(int arg0, NBHandler arg1) {
	}

	@Override
	public void onRequestStart(NBHandler arg0) {
	}

	@Override
	public void onRequestTimedOut(NBHandler arg0) {
		Nimlog.e("tilemap","request tile time out");

	}

	/**
	 * A later registration under the same key replaces the earlier overlay.
	 */
	public void registerMapView(int key, MapTilesOverlay mapView) {
		mapViewTable.put(key, mapView);
	}

	/**
	 * Removes the entry only if this same overlay is still registered; when none remain, all
	 * cached bitmaps are freed, pending requests cancelled and the handler cleared.
	 */
	public void unregisterMapView(int key, MapTilesOverlay mapView) {
		if (mapViewTable.get(key) == mapView) {
			mapViewTable.remove(key);
		}
		if (mapViewTable.size() == 0) {
			clearProvider(false);
			mapHandler.clear(false);
		}
	}

	@Override
	public final void onMapTile(MapTileInformation mapInfo,
			MapTileHandler handler) {
		// Empty traffic or route tiles are stored as empty bytes, other empty tiles go to the
		// retry path with error code 2, and non-empty tiles are stored.
		if ((mapInfo.getTile().length == 0)
				&& ((mapInfo.getMapTile().getType().equalsIgnoreCase("traffic")) || mapInfo.getMapTile()
										.getType().equalsIgnoreCase("route"))) {
			// empty traffic or route tile is stored as an empty tile
			mapHandler.putTile(mapInfo.getMapTile(), new byte[0]);
		} else if (mapInfo.getTile().length == 0) {
			// empty tile returned, call onRequestError
			NBException e = new NBException(
					2);
			MapTile mapTile = mapInfo.getMapTile();
			e.setCustomData(mapTile); 
			onRequestError(e, this.mapHandler);
			return;
		} else {
			mapHandler.putTile(mapInfo.getMapTile(), mapInfo.getTile());
		}

		// Redraw every overlay in slots 0 to 4 so the new tile shows wherever it is visible.
		for (int i = 0; i <= 4; i++) {
			if (mapViewTable.get(i) != null) {
				mapViewTable.get(i).redrawMapTile();
			}
		}
		// Done after storing, so a new request for this key is skipped while the tile is in the
		// handler.
		pendingMapTile.remove(mapInfo.getMapTile().getMapKey());

	}

	@Override
	public void onMapUrl(MapTileSourceInformation map,
			MapTileHandler handler) {
	}

	@Override
	public void onRouteUrl(MapTileSourceInformation route,
			MapTileHandler handler) {
	}

	@Override
	public void onTrafficUrl(MapTileSourceInformation traffic,
			MapTileHandler handler) {
	}

	
	/**
	 * True also for an empty stored byte array, which getMapTile turns into the blank tile.
	 */
	public boolean isTileAvailable(MapTile tile) {		
		return bitmapCache.get(tile.getMapKey()) != null || mapHandler.getTile(tile) != null;

	}

	/**
	 * Unlike isTileAvailable, empty bytes count as missing, since empty traffic tiles are stored
	 * as zero-length arrays; the cast assumes the handler stores byte arrays.
	 */
	public boolean isTrafficTileAvailable(MapTile tile) {
		Object obj = mapHandler.getTile(tile);
		if (obj != null &&  ((byte[])obj).length > 0)
			return true;
		else
			return false;
	}

	/**
	 * Looks in the bitmap cache first; on a miss, decodes the handler's bytes and caches the
	 * bitmap, using the blank tile when no bytes are stored.
	 */
	public Bitmap getMapTile(MapTile maptile) {
		String strKey = maptile.getMapKey();
		Bitmap bitObj =  bitmapCache.get(strKey);
		
		Object obj = mapHandler.getTile(maptile);
		if (bitObj == null) {
			if ( obj != null) {
				byte[] bytes = (byte[])obj;
				if (bytes.length > 0) {
					Bitmap decoded = BitmapFactory.decodeByteArray(
							bytes, 0, bytes.length, options);
					// A failed decode caches the blank tile, so the same bytes are not decoded
					// again on every call.
					bitmapCache.put(strKey, decoded != null ? decoded : blankMapTile);
				} else {
					bitmapCache.put(strKey, blankMapTile);
				}
				bitObj = bitmapCache.get(strKey);
			} else {
				// The blank tile is not cached here, so a call after the bytes arrive decodes the
				// real tile.
				bitObj = blankMapTile;
			}
		}
	
		return bitObj;
	}
	

	/**
	 * Uses LinkedHashMap's insertion order, so the eldest entry is the first bitmap put, not the
	 * least recently read; removeEldestEntry is checked after each put and reads the outer
	 * mapViewTable.
	 */
	class BitmapCacheMap extends LinkedHashMap<String, Bitmap> {

		@Override
		protected boolean removeEldestEntry(
				java.util.Map.Entry<String, Bitmap> eldest) {
			// keep at most as many bitmaps as the largest registered map view caches
			int maxSize = 0;
			for (int i = 0; i <= 4; i++) {
				if (mapViewTable.get(i) != null) {
					if (mapViewTable.get(i).getBitmapCacheSize() > maxSize) {
						maxSize = mapViewTable.get(i).getBitmapCacheSize();
					}
				}
			}
			// Example: if the largest overlay cache size is 20, the 21st put evicts and recycles
			// the oldest bitmap.
			if (size() > maxSize) {
				// the shared blank tile is still in use elsewhere
				if (eldest.getValue() != blankMapTile) {
					eldest.getValue().recycle();
				}
				return true;
			}
			return false;
		}

	}

	/**
	 * Sends only tiles not yet pending, plus pending tiles with a retry count above 0 that the
	 * handler reports it could not remove.
	 */
	public void startRequestTiles(MapTileParameters temp) {
		if (mapHandler != null) {
			MapTileHandler tmpHandler = mapHandler;
			MapTileParameters params = new MapTileParameters();

			Vector<MapTile> vector = temp.getRequestTiles();

			for (Iterator<MapTile> itr = vector.iterator(); itr.hasNext();) {
				MapTile tile = itr.next();
				if (!pendingMapTile.containsKey(tile.getMapKey())) {
					params.addRequestTile(tile);
					// Marked before the request so a repeat call, or the retry timer, does not
					// send the same tile twice.
					pendingMapTile.put(tile.getMapKey(), 0);
				} else {
					Integer val = pendingMapTile.get(tile
							.getMapKey());
					if (val != null && val.intValue() > 0) {
						// request a retried tile again if the handler could not remove it
						if (!tmpHandler.removeTile(tile))
						{
							Nimlog.e("tilemap","add retry tile in queue"
									+ tile.getMapKey()
									+ ",val="
									+ val);
							params.addRequestTile(tile);
						}
					}
				}
			}

			if (params.getRequestTiles().size() != 0) {
				// Copy of what was sent, so the catch blocks can unmark exactly these tiles.
				Vector<MapTile> sentTiles = new Vector<MapTile>(params.getRequestTiles());
				try {
					Vector<MapTileInformation> mapVect = tmpHandler
							.startRequest(params);
					// Tiles the handler can answer at once come back here instead of through
					// onMapTile.
					if (mapVect.size() > 0) {
						for (Iterator<MapTileInformation> itr = mapVect.iterator(); itr
								.hasNext();) {
							MapTileInformation info = itr.next();
							// An empty base_map result is requested again on its own; the vector
							// returned by that second call is not examined.
							if ((info.getTile().length == 0)
									&& (info.getMapTile().getType()
											.equalsIgnoreCase("base_map"))) {
								MapTileParameters tp = new MapTileParameters();
								tp.addRequestTile(info.getMapTile());
								tmpHandler.startRequest(tp);
							} else {
								tmpHandler.putTile(info.getMapTile(),
										info.getTile());
								pendingMapTile.remove(info.getMapTile()
										.getMapKey());
								for (int i = 0; i <= 4; i++) {
									if (mapViewTable.get(i) != null) {
										mapViewTable.get(i).redrawMapTile();
									}
								}
							}
						}
					}
				} catch (NBException e) {
					Nimlog.e("tilemap","Request Tiles error:"
							+ e.toString());
					clearPendingTiles(sentTiles);
				} catch (IllegalStateException e) {
					Nimlog.e("tilemap","Request Tiles error:"
							+ e.toString());
					clearPendingTiles(sentTiles);
				} catch (ArrayIndexOutOfBoundsException e) {
					Nimlog.e("tilemap","JCC mem cache error:"
							+ e.toString());
					clearPendingTiles(sentTiles);
				}
			}
		}
	}

	/**
	 * Recycles every cached bitmap except the shared blank tile, empties the cache, then drops
	 * pending marks and cancels handler requests.
	 */
	public void clearProvider(boolean shouldReset) {
		for (Iterator<String> itr = bitmapCache.keySet().iterator(); itr
				.hasNext();) {
			String key = itr.next();
			Bitmap bitmap = bitmapCache.get(key);
			// the shared blank tile is still in use elsewhere
			if (bitmap != blankMapTile) {
				bitmap.recycle();
			}
		}
		bitmapCache.clear();
		cancelRequestTiles();
	}

	/**
	 * With pending marks gone, onRequestError ignores late failures for these tiles instead of
	 * retrying them.
	 */
	public void cancelRequestTiles() {
		pendingMapTile.clear();
		mapHandler.cancelRequest();
	}

	private void clearPendingTiles(Vector<MapTile> tiles) {
		for (MapTile tile : tiles) {
			pendingMapTile.remove(tile.getMapKey());
		}
	}

	/**
	 * Returns true when the next retry stays within the configured limit, and also when the key
	 * has no counter.
	 */
	private boolean checkErrorCounter(MapTile tilewitherror) {
		Integer counter = pendingMapTile.get(tilewitherror
				.getMapKey());
		if (counter == null) {
			return true;

		} else if (counter.intValue() + 1 > UiEngine.getInstance()
				.getConfigEngine().getMapTileRetryLimit()) {
			return false;
		}
		return true;
	}
}
