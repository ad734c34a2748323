package com.jalnetec.nb.maptile.internal;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.maptile.MapTile;
import com.jalnetec.nb.maptile.MapTileSourceInformation;
import com.jalnetec.tps.TPSElement;

import java.util.Hashtable;

/**
 * Asks the server for the tile sources ("maptile-source") when created and keeps what comes back
 * by tile type, telling the listener of each. Threads waiting in
 * {@link #waitForSource(String, long)} wake when a source arrives or the request ends.
 */
public class MapTileSourceHandlerImpl implements IRequestListener {

	private MapTileSourceListener listener;

	private Hashtable sources = new Hashtable();

	private MapTileSourceRequest request;

	private boolean inProgress;

	public MapTileSourceHandlerImpl(MapTileSourceListener listener, NBContext context) {
		if (context == null || !context.isValid()) {
			throw new IllegalArgumentException("Invalid Context");
		}
		this.listener = listener;
		inProgress = true;
		request = new MapTileSourceRequest(this);
		request.start();
	}

	/**
	 * Keeps the source and passes it on by type.
	 */
	public void onMapSource(MapTileSourceInformation info) {
		String type = info.getType();
		if (type == null)
			return;
		synchronized (this) {
			sources.put(type, info);
			notifyAll();
		}
		if (listener == null)
			return;
		if (type.equals(MapTile.TILE_TYPE_ROUTE)) {
			listener.onRouteUrl(info);
		} else if (type.equals(MapTile.TILE_TYPE_TRAFFIC)) {
			listener.onTrafficUrl(info);
		} else {
			listener.onMapUrl(info);
		}
	}

	/** @return the base map source, or null while unknown */
	public synchronized MapTileSourceInformation getMapUrl() {
		return (MapTileSourceInformation) sources.get(MapTile.TILE_TYPE_MAP);
	}

	/** @return the route tile source, or null while unknown */
	public synchronized MapTileSourceInformation getRouteUrl() {
		return (MapTileSourceInformation) sources.get(MapTile.TILE_TYPE_ROUTE);
	}

	/** @return the traffic tile source, or null while unknown */
	public synchronized MapTileSourceInformation getTrafficUrl() {
		return (MapTileSourceInformation) sources.get(MapTile.TILE_TYPE_TRAFFIC);
	}

	/**
	 * @return the source of a tile type, waiting up to timeout ms while the source request is
	 *         still running; null when none came
	 */
	synchronized MapTileSourceInformation waitForSource(String type, long timeout) {
		long end = System.currentTimeMillis() + timeout;
		MapTileSourceInformation info = (MapTileSourceInformation) sources.get(type);
		while (info == null && inProgress) {
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				break;
			try {
				wait(left);
			} catch (InterruptedException e) {
				break;
			}
			info = (MapTileSourceInformation) sources.get(type);
		}
		return info;
	}

	/** Forgets the known sources; a new handler asks the server again. */
	public synchronized void resetUrlInfo() {
		sources.clear();
	}

	private synchronized void ended() {
		inProgress = false;
		notifyAll();
	}

	public void requestCancelled(Request req) {
		ended();
	}

	/**
	 * The request reports completion once, after passing on every source it read; the sources
	 * themselves arrive through onMapSource.
	 */
	public void requestComplete(Request req, TPSElement reply) {
		ended();
	}

	public void requestError(Request req, NBException e) {
		ended();
	}

	public void requestProgress(Request req, int percent) {
	}

	public void requestTimedOut(Request req) {
		ended();
	}
}
