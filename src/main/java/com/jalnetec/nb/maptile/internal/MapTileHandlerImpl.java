/*
 * Fetches map tiles for a request: tiles already in the persistent tile cache are returned at
 * once, and the rest are queued for download, with results reported through the listener.
 * startRequest filters the tiles through checkCache, adds the remaining count to requestInProgress
 * and enqueues them; onResponse and onException each take one off that count and call
 * requestComplete when it reaches zero. The inProgress flag gates listener callbacks, so after a
 * cancel or a timeout, late responses are still cached but not reported. The source URL callbacks
 * compare new info with what MapTileInformationStore holds and wipe the caches when it changes. A
 * static in-memory imageCache, shared by all instances, holds decoded tile objects through getTile
 * and putTile.
 */
package com.jalnetec.nb.maptile.internal;

import com.jalnetec.cache.internal.Cache;
import com.jalnetec.cache.internal.CachedData;
import com.jalnetec.cache.internal.DisabledMemCache;
import com.jalnetec.cache.internal.LRUSorter;
import com.jalnetec.cache.internal.MemCache;
import com.jalnetec.cache.internal.SynchronizedCache;
import com.jalnetec.debug.Debug;
import com.jalnetec.debug.DebugState;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.maptile.MapTile;
import com.jalnetec.nb.maptile.MapTileHandler;
import com.jalnetec.nb.maptile.MapTileInformation;
import com.jalnetec.nb.maptile.MapTileListener;
import com.jalnetec.nb.maptile.MapTileParameters;
import com.jalnetec.nb.maptile.MapTileSourceInformation;
import com.jalnetec.pal.network.IConnectionHandler;
import com.jalnetec.tps.TPSElement;

import java.util.Vector;

public class MapTileHandlerImpl extends MapTileHandler implements IRequestListener, MapTileSourceListener,
		HttpResponseListener {

	/**
	 * Used as the in-memory cache size when the property gives -1.
	 */
	private static final int MEM_CACHE_MAX_COUNT = 121;
	/**
	 * Five minutes (5 * 60 * 1000 = 300000 ms), used as the lifetime for traffic tiles in both the
	 * persistent cache and imageCache.
	 */
	private static final long TRAFFIC_ROUTE_CACHE_TIMEOUT = 5 * 60 * 1000L;
	/**
	 * Static, so only the first constructed handler sets its size, and clearing it from any
	 * handler clears it for all.
	 */
	private static Cache imageCache;

	private MapTileSourceHandlerImpl handlerImpl;
	private boolean inProgress;
	private MapTileParameters params;
	/**
	 * Tiles enqueued but not yet answered: raised in startRequest and lowered once per response or
	 * exception, always under this object's lock.
	 */
	private int requestInProgress;
	private MapTileListener listener;
	private IConnectionHandler connHandler;
	private NBContext context;
	private MapTileQueue queue;

	public MapTileHandlerImpl(MapTileListener requestHandler, IConnectionHandler connectionHandler, NBContext context) {
		if (context == null || !context.isValid()) {
			throw new IllegalArgumentException("Input parameters are invalid");
		}

		listener = requestHandler;
		connHandler = connectionHandler;
		this.context = context;

		// queue is still null here, so the cancelRequest inside initUrl only resets inProgress;
		// handlerImpl is null, so a new source handler is created.
		initUrl();

		queue = MapTileQueue.getInstance();

		// -1 means no configured size, so the default limit is used
		int maxCount = NBInternal.getNBInternal().getIntProperty(27);
		if (maxCount == -1) {
			maxCount = MEM_CACHE_MAX_COUNT;
		}
		if (imageCache == null) {
			// A size of 0 selects a cache that stores nothing.
			if (maxCount == 0) {
				imageCache = new DisabledMemCache();
			} else {
				imageCache = new SynchronizedCache(new MemCache(new LRUSorter(), maxCount));
			}
		}
	}

	/**
	 * Walks backwards so that removeElementAt(i) never shifts an element not yet visited. The
	 * tiles vector is changed in place and ends up holding only the tiles still to download.
	 * Cache-only tiles with no valid hit are dropped without being reported.
	 */
	private Vector checkCache(Vector tiles, MapTileParameters params) {
		int size = tiles.size();
		Vector hitTiles = new Vector();

		for (int i = size - 1; i >= 0; --i) {
			MapTile tile = (MapTile) tiles.elementAt(i);
			// Misses keep this handler set; on a hit it is cleared again below.
			tile.setHandler(this);
			String key = tile.getMapKey();
			byte[] hitTile = params.isFastCacheOnly() ? (byte[]) com.jalnetec.cache.Cache.getFastOnly(key)
					: (byte[]) com.jalnetec.cache.Cache.get(key);
			if (hitTile != null && isValidMapTile(tile, hitTile)) {
				tile.setHandler(null);
				MapTileInformation mapInfo = new MapTileInformation(tile, hitTile);
				hitTiles.addElement(mapInfo);
				tiles.removeElementAt(i);
			} else if (tile.isFromCacheOnly()) {
				tiles.removeElementAt(i);
			}
		}

		return hitTiles;
	}

	/**
	 * Returns true for the same reference, or for two non-null infos with equal type, generation
	 * and URL; projection and the internal flag are not compared.
	 */
	private boolean compareSourceInfo(MapTileSourceInformation oldInfo, MapTileSourceInformation newInfo) {
		boolean equal = true;

		if (oldInfo == newInfo) {
			equal = true;
		} else if (oldInfo == null || newInfo == null) {
			equal = false;
		} else if (!identicalStrings(oldInfo.getType(), newInfo.getType())) {
			equal = false;
			Debug.log("Comparing map source info with different types", Debug.DEBUG_SOURCE_MAP, Debug.DEBUG_LEVEL_WARNING); //$NON-NLS-1$
		} else if (!identicalStrings(oldInfo.getGeneration(), newInfo.getGeneration())) {
			equal = false;
		} else if (!identicalStrings(oldInfo.getUrl(), newInfo.getUrl())) {
			equal = false;
		}

		return equal;
	}

	private boolean identicalStrings(String string1, String string2) {
		return string1 == null ? string2 == null : string1.equals(string2);
	}

	/**
	 * The source handler is rebuilt only when it is missing or one of its map, route or traffic
	 * URLs is unknown; it receives this object, so its results come back through onMapUrl,
	 * onRouteUrl and onTrafficUrl.
	 */
	private void initUrl() {
		cancelRequest();
		if (handlerImpl == null || handlerImpl.getMapUrl() == null || handlerImpl.getRouteUrl() == null
				|| handlerImpl.getTrafficUrl() == null) {
			handlerImpl = new MapTileSourceHandlerImpl(this, context);
		}
	}

	private boolean isBaseTile(String type) {
		return type.equals("base_map")
				|| type.equals("satellite")
				|| type.equals("hybrid");
	}

	/**
	 * An empty byte array counts as a valid hit for non-base types: an empty "traffic" tile is
	 * served, while an empty "satellite" tile is treated as a miss and downloaded again.
	 */
	private boolean isValidMapTile(MapTile tile, byte[] hitTile) {
		return (hitTile.length != 0) || !isBaseTile(tile.getType());
	}

	private void validate(MapTileParameters params) {
		if (params == null) {
			throw new IllegalArgumentException("Invalid input parameter");
		}
	}

	/**
	 * Removes only this handler's tiles from the shared queue; requestInProgress is left
	 * unchanged, so responses still arriving keep decrementing it.
	 */
	public void cancelRequest() {
		if (queue != null) {
			queue.clear(this);
		}

		inProgress = false;
	}

	/**
	 * Empties both the in-memory image cache and the persistent tile cache; clearToken is passed
	 * straight through.
	 */
	public void clear(boolean clearToken) {
		imageCache.clear();
		com.jalnetec.cache.Cache.clear(clearToken);
	}

	IConnectionHandler getConnectionHandler() {
		return connHandler;
	}

	MapTileParameters getMapTileParameters() {
		return params;
	}

	MapTileSourceHandlerImpl getMapTileSourceHandler() {
		return handlerImpl;
	}

	public Object getTile(MapTile tile) {
		CachedData cached = imageCache.get(tile.getMapKey());
		return cached != null ? cached.getValue() : null;
	}

	public boolean isRequestInProgress() {
		return inProgress;
	}

	/**
	 * A failed tile is reported as an error only while a request is active, but it still counts
	 * toward completion.
	 */
	public synchronized void onException(MapTile tile, Exception ex) {
		tile.setHandler(null);
		requestInProgress--;
		requestError(null, new NBException(2001,
				"Failed to retrieve tile, key=" + tile.getMapKey() + //$NON-NLS-1$
						", exception=" + ex.getMessage(), tile)); //$NON-NLS-1$
		if (inProgress && requestInProgress == 0) {
			requestComplete(null, null);
		}

		if (BuildConfig.DEBUG || BuildConfig.QA_LOGGING) {
			DebugState.getInstance().TILE_MAP_ERROR_COUNT++;
			if (BuildConfig.DEBUG) {
				Debug.updateDebugState();
			}
		}
	}

	/**
	 * A changed source for this map type is saved to the store, and clear(true) wipes the cached
	 * tiles so that tiles from the old source are not served; the listener is told in either case.
	 */
	public void onMapUrl(MapTileSourceInformation info) {
		// save info to map store
		MapTileInformationStore store = MapTileInformationStore.getInstance();
		MapTileSourceInformation oldInfo = store.getMapSourceInfo(info.getType());
		if (!compareSourceInfo(info, oldInfo)) {
			store.setMapSourceInfo(info);
			clear(true);
		}
		if (listener != null) {
			listener.onMapUrl(info, this);
		}
	}

	/**
	 * Caching depends on type: base tiles are stored with put(key, bytes, false), traffic tiles
	 * with the five-minute timeout, and other tiles with the plain put. Null or empty payloads are
	 * never cached.
	 */
	public synchronized void onResponse(MapTileInformation mapInfo) {
		MapTile tile = mapInfo.getMapTile();
		tile.setHandler(null);

		// Add to cache
		String type = tile.getType();
		if (isBaseTile(type)) {
			if (mapInfo.getTile() != null && mapInfo.getTile().length > 0) {
				com.jalnetec.cache.Cache.put(tile.getMapKey(), mapInfo.getTile(), false);
			} else {
				if (BuildConfig.DEBUG) {
					Debug.log("MapTileHandleImpl: Bad map tile downloaded."); //$NON-NLS-1$
				}
			}
		} else if (type.equals("traffic")) {
			if (mapInfo.getTile() != null && mapInfo.getTile().length > 0) {
				com.jalnetec.cache.Cache.put(tile.getMapKey(), mapInfo.getTile(), TRAFFIC_ROUTE_CACHE_TIMEOUT);
			} else {
				if (BuildConfig.DEBUG) {
					Debug.log("MapTileHandleImpl: Bad traffic tile downloaded."); //$NON-NLS-1$
				}
			}
        } else {
			if (mapInfo.getTile() != null && mapInfo.getTile().length > 0) {
				com.jalnetec.cache.Cache.put(tile.getMapKey(), mapInfo.getTile());
			}
		}

		requestInProgress--;
		// Counts down even when no request is active, but only reports the tile and completion
		// while inProgress is set.
		if (inProgress) {
			listener.onMapTile(mapInfo, this);
			if (requestInProgress == 0) {
				requestComplete(null, null);
			}
		}

		if (BuildConfig.DEBUG || BuildConfig.QA_LOGGING) {
			DebugState.getInstance().TILE_MAP_DOWNLOADED_TILES++;
			if (BuildConfig.DEBUG) {
				Debug.updateDebugState();
			}
		}
	}

	public void onRouteUrl(MapTileSourceInformation info) {
		// save info to map store
		MapTileInformationStore store = MapTileInformationStore.getInstance();
		MapTileSourceInformation oldInfo = store.getRouteSourceInfo();
		if (!compareSourceInfo(info, oldInfo)) {
			store.setRouteSourceInfo(info);
			clear(true);
		}

		if (listener != null) {
			listener.onRouteUrl(info, this);
		}
	}

	public void onTrafficUrl(MapTileSourceInformation info) {
		// save info to map store
		MapTileInformationStore store = MapTileInformationStore.getInstance();
		MapTileSourceInformation oldInfo = store.getTrafficSourceInfo();
		if (!compareSourceInfo(info, oldInfo)) {
			store.setTrafficSourceInfo(info);
			clear(true);
		}

		if (listener != null) {
			listener.onTrafficUrl(info, this);
		}
	}

	/**
	 * Wraps the object under the tile's map key; traffic entries get the five-minute time to live.
	 */
	public void putTile(MapTile tile, Object cachedTile) {
		CachedData data = new CachedData(tile.getMapKey(), cachedTile);
		if (tile.getType().equals("traffic")) {
			data.setTimeToLive(TRAFFIC_ROUTE_CACHE_TIMEOUT);
		}
		imageCache.put(data);
	}

	public boolean removeTile(MapTile tile) {
		return queue.removeTile(tile);
	}

	public void requestCancelled(Request r) {
		inProgress = false;

		// give control to upper layer
		listener.onRequestCancelled(this);
	}

	/**
	 * inProgress is cleared before the listener runs; an exception thrown by the listener is
	 * logged and passed back to it as an NBException.
	 */
	public void requestComplete(Request request, TPSElement element) {
		try {
			inProgress = false;
			listener.onRequestComplete(this);
		} catch (Exception ex) {
			Debug.log("Internal Exception on Map Tile Handling", Debug.DEBUG_SOURCE_MAP, Debug.DEBUG_LEVEL_SEVERE); //$NON-NLS-1$
			Debug.log(ex.getMessage(), Debug.DEBUG_SOURCE_MAP, Debug.DEBUG_LEVEL_SEVERE);

			listener.onRequestError(new NBException(66, ex), this);
		}
	}

	public void requestError(Request r, NBException ex) {
		if (inProgress) {
			listener.onRequestError(ex, this);
		}
	}

	/**
	 * Example: with 10 tiles in the request and 4 still outstanding, (10 - 4) * 100 / 10 gives 60
	 * percent.
	 */
	public void requestProgress(Request r, int size) {
		if (inProgress) {
			int count = params.getRequestTiles().size();
			int percentage = (count - requestInProgress) * 100 / count;
			listener.onRequestProgress(percentage, this);
		}
	}

	/**
	 * The listener hears of the timeout only while a request is active, and inProgress is cleared
	 * either way.
	 */
	public void requestTimedOut(Request request) {
		if (inProgress) {
			listener.onRequestTimedOut(this);
		}
		inProgress = false;
	}

	/**
	 * After the source handler's URL info is reset, initUrl sees missing URLs and builds a fresh
	 * source handler.
	 */
	public void resetUrl() {
		handlerImpl.resetUrlInfo();
		imageCache.clear();
		initUrl();
	}

	/**
	 * Returns the cache hits at once; misses arrive later through onResponse or onException. In
	 * fast-cache-only mode the token is not checked, nothing is queued, inProgress is untouched
	 * and the missed tiles stay in the vector. A changed access token wipes both caches before the
	 * lookup.
	 */
	public Vector startRequest(MapTileParameters params) throws NBException {
		validate(params);
		this.params = params;

		if (!params.isFastCacheOnly()) {
			String mapToken = NBInternal.getNBInternal().getClientConfig().getProperty(26);
			MapTileInformationStore store = MapTileInformationStore.getInstance();
			if (!identicalStrings(mapToken, store.getMapAccessToken())) {
				store.setMapAccessToken(mapToken);
				clear(true);
			}
		}

		Vector requestTiles = params.getRequestTiles();
		Vector cachedTiles = checkCache(requestTiles, params);

		if (!params.isFastCacheOnly()) {
			int size = requestTiles.size();
			// Locked because onResponse and onException decrement the same counter from their own
			// synchronized methods.
			synchronized (this) {
				requestInProgress += size;
			}
			if (size > 0) {
				inProgress = true;
				queue.enQueue(requestTiles);
			} else {
				// With nothing left to download, the listener is told directly and inProgress is
				// not changed.
				listener.onRequestComplete(this);
			}

			if (BuildConfig.DEBUG || BuildConfig.QA_LOGGING) {
				DebugState.getInstance().TILE_MAP_CACHE_HIT += cachedTiles.size();
				if (BuildConfig.DEBUG) {
					Debug.updateDebugState();
				}
			}
		}

		return cachedTiles;
	}

}
