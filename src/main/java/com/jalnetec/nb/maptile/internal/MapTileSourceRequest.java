package com.jalnetec.nb.maptile.internal;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.client.IClientConfig;
import com.jalnetec.nb.debug.NBQALogger;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.maptile.MapTileSourceInformation;
import com.jalnetec.nb.maptile.MaptilesourceCache;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;

/**
 * A network request to retrieve the map tiles information
 */

public class MapTileSourceRequest extends NBRequest {

	private IRequestListener listener = null;

	private MapTileSourceHandlerImpl mapSourceHandler = null;

	/**
	 * Constructor
	 * 
	 * @param listener
	 *            the handler notified of request events and map sources
	 */
	public MapTileSourceRequest(MapTileSourceHandlerImpl listener) {
		// The same handler fills both fields: request events go through the listener, and parsed
		// sources go through onMapSource.
		this.listener = listener;
		mapSourceHandler = listener;
	}

	/**
	 * MapTileSource cache supports map tiles information can be fetched by
	 * multiple request. This method is to force the newly built
	 * {@link MapTileSourceHandler}s' listener notified the information.
	 */
	private void notifyCachedTileSourceinformation() {
		// get and notify the fetched map tiles information by searching the
		// tile information based on its id.
		MapTileSourceInformation mapsource = MaptilesourceCache
				.getMaptileSourceInformation("base_map");
		// Keys the cache has no entry for are skipped, so the handler hears only about the sources
		// cached so far, in the fixed order base_map, traffic, route, satellite, hybrid.
		if (mapsource != null) {
			mapSourceHandler.onMapSource(mapsource);
		}
		mapsource = MaptilesourceCache
				.getMaptileSourceInformation("traffic");
		if (mapsource != null) {
			mapSourceHandler.onMapSource(mapsource);
		}
		mapsource = MaptilesourceCache
				.getMaptileSourceInformation("route");
		if (mapsource != null) {
			mapSourceHandler.onMapSource(mapsource);
		}
		mapsource = MaptilesourceCache
				.getMaptileSourceInformation("satellite");
		if (mapsource != null) {
			mapSourceHandler.onMapSource(mapsource);
		}

		mapsource = MaptilesourceCache
				.getMaptileSourceInformation("hybrid");
		if (mapsource != null) {
			mapSourceHandler.onMapSource(mapsource);
		}

	}

	protected String getType() {
		return "maptile-source";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalnetec.nb.internal.network.NBRequest#loadTPSQuery(com.jalnetec
	 * .tps.MutableTPSElement)
	 */
	public void loadTPSQuery(MutableTPSElement rootElement) {
		if (BuildConfig.QA_LOGGING) {
			NBQALogger.logDTSRequest();
		}

		// feature 23: extended maps; properties 28-31: screen size,
		// resolution and language
		if (NBInternal.getNBInternal().isEnabled(23)) {
			tpsuint.set(rootElement, "screen-width", NBInternal.getNBInternal()
					.getIntProperty(28));
			tpsuint
					.set(rootElement, "screen-height", NBInternal
							.getNBInternal().getIntProperty(
									29));
			tpsuint
					.set(rootElement, "screen-resolution", NBInternal
							.getNBInternal()
							.getIntProperty(
									30));
			IClientConfig config = NBInternal.getNBInternal().getClientConfig();
			// Without a client config the language falls back to en-US; otherwise property 31 is
			// sent as returned.
			rootElement.setAttr(
					"language",
					config == null ? "en-US" : config
							.getProperty(31));
			rootElement.attach(new MutableTPSElement("want-extended-maps"));
		}

		// Cached sources reach the handler while the query is still being built, before any
		// network reply, so the handler may get the same type again on completion.
		notifyCachedTileSourceinformation();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalnetec.nb.internal.network.NBRequest#requestCancelled(com.jalnetec
	 * .nb.internal.network.Request)
	 */
	public void requestCancelled(Request nbRequest) {
		// Unlike error and timeout, cancellation does not replay cached sources.
		super.requestCancelled(nbRequest);
		listener.requestCancelled(nbRequest);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalnetec.nb.internal.network.NBRequest#requestComplete(com.jalnetec
	 * .nb.internal.network.Request,
	 * com.jalnetec.tps.TPSElement)
	 */
	public void requestComplete(Request nbRequest, TPSElement root) {
		// first cache the new map tile source information to the cache,
		// then notify the listener of this MapTileSourceRequest and pass the
		// map tile source information to the handler.
		Enumeration tiles = root.enumChildren("maptile-source");
		while (tiles.hasMoreElements()) {
			TPSElement info = (TPSElement) tiles.nextElement();
			// Only the presence of the internal-source child matters, not its content.
			boolean internal = tpschild.getone(info, "internal-source") == null ? false
					: true;
			TPSElement urlElement = tpschild.getone(info, "url");
			// With no url element the prefix is empty, so each template string is used as the
			// whole URL. For example, a prefix "A/" and a template "t" give "A/t".
			String urlTemplate = (urlElement == null) ? "" : tpsstr.getsafe(
					urlElement, "value");

			String gen = tpsstr.getsafe(info, "gen");
			String projection = tpsstr.getsafe(info, "projection");

			Enumeration templates = info.enumChildren("url-args-template");
			while (templates.hasMoreElements()) {
				TPSElement args = (TPSElement) templates.nextElement();

				String url = new StringBuffer().append(urlTemplate).append(
						tpsstr.get(args, "template")).toString();
				// Missing min-zoom, max-zoom, cache-id or tile-size attributes leave the value at
				// 0.
				int minZoom = 0;
				int maxZoom = 0;

				if (args.hasAttr("min-zoom"))
					minZoom = (int) tpsuint.get(args, "min-zoom");
				if (args.hasAttr("max-zoom"))
					maxZoom = (int) tpsuint.get(args, "max-zoom");
				int cacheId = 0;
				if (args.hasAttr("cache-id"))
					cacheId = (int) tpsuint.get(args, "cache-id");
				int tileSize = 0;
				if (args.hasAttr("tile-size"))
					tileSize = (int) tpsuint.get(args, "tile-size");

				MapTileSourceInformation mapSource = new MapTileSourceInformation(
						tpsstr.get(args, "type"), url, gen, projection,
						internal, minZoom, maxZoom, cacheId, "", "", tileSize);
				// The source is cached before the handler is notified, so a handler that reads the
				// cache sees the new entry.
				MaptilesourceCache.setMapTileSourceInformation(mapSource);
				this.mapSourceHandler.onMapSource(mapSource);

			}
		}
		// Once per response, after every source has been passed on.
		listener.requestComplete(this, root);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalnetec.nb.internal.network.NBRequest#requestError(com.jalnetec
	 * .nb.internal.network.Request,
	 * com.jalnetec.nb.NBException)
	 */
	public void requestError(Request nbRequest, NBException except) {
		super.requestError(nbRequest, except);
		listener.requestError(nbRequest, except);

		// loaded cached map tile source information
		notifyCachedTileSourceinformation();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalnetec.nb.internal.network.NBRequest#requestProgress(com.jalnetec
	 * .nb.internal.network.Request,
	 * int)
	 */
	public void requestProgress(Request nbRequest, int percent) {
		super.requestProgress(nbRequest, percent);
		listener.requestProgress(nbRequest, percent);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.jalnetec.nb.internal.network.NBRequest#requestTimedOut(com.jalnetec
	 * .nb.internal.network.Request)
	 */
	public void requestTimedOut(Request nbRequest) {
		super.requestTimedOut(nbRequest);
		listener.requestTimedOut(nbRequest);

		// loaded cached map tile source information
		notifyCachedTileSourceinformation();
	}

}
