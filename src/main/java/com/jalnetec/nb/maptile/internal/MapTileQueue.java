package com.jalnetec.nb.maptile.internal;

import com.jalnetec.nb.internal.network.HashUtil;
import com.jalnetec.nb.maptile.MapTile;
import com.jalnetec.nb.maptile.MapTileInformation;
import com.jalnetec.nb.maptile.MapTileSourceInformation;
import com.jalnetec.pal.network.IConnectionConfig;
import com.jalnetec.pal.network.IHttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The process-wide queue of tiles to download. Worker threads take the tile of highest priority
 * (lowest value), fill the URL template of its type's source with the tile's values and fetch it
 * over HTTP through its handler's connection handler; the handler hears of the result through
 * {@link HttpResponseListener}.
 * <p>
 * Template placeholders: $x $y $z, $sz (tile size), $res (resolution), $fmt (format), $loc
 * (locale), $gen (source generation), $rid / $rid2 (route ids, hex), $rc / $rc2 (route colors).
 */
public class MapTileQueue {

	private static final int WORKERS = 2;

	/** How long a download waits for the tile sources of a new handler, in ms. */
	private static final long SOURCE_WAIT = 10000;

	private static MapTileQueue instance;

	private Vector queue = new Vector();

	private MapTileQueue() {
		for (int i = 0; i < WORKERS; i++) {
			Thread t = new Thread("MapTileQueue-" + i) {
				public void run() {
					while (true) {
						download(next());
					}
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	public static synchronized MapTileQueue getInstance() {
		if (instance == null) {
			instance = new MapTileQueue();
		}
		return instance;
	}

	/**
	 * Queues the tiles; a tile already queued is not queued twice.
	 */
	public synchronized void enQueue(Vector tiles) {
		for (int i = 0; i < tiles.size(); i++) {
			Object tile = tiles.elementAt(i);
			if (!queue.contains(tile))
				queue.addElement(tile);
		}
		notifyAll();
	}

	/**
	 * Drops the queued tiles of one handler.
	 */
	public synchronized void clear(MapTileHandlerImpl handler) {
		for (int i = queue.size() - 1; i >= 0; i--) {
			if (((MapTile) queue.elementAt(i)).getHandler() == handler)
				queue.removeElementAt(i);
		}
	}

	/**
	 * @return true when the tile was still queued and is now dropped
	 */
	public synchronized boolean removeTile(MapTile tile) {
		return queue.removeElement(tile);
	}

	private synchronized MapTile next() {
		while (queue.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				// keep waiting
			}
		}
		int best = 0;
		for (int i = 1; i < queue.size(); i++) {
			if (((MapTile) queue.elementAt(i)).getPriority() < ((MapTile) queue.elementAt(best)).getPriority())
				best = i;
		}
		MapTile tile = (MapTile) queue.elementAt(best);
		queue.removeElementAt(best);
		return tile;
	}

	private void download(MapTile tile) {
		MapTileHandlerImpl handler = (MapTileHandlerImpl) tile.getHandler();
		if (handler == null)
			return;
		try {
			MapTileSourceInformation source = findSource(handler, tile.getType());
			if (source == null) {
				throw new IOException("No source for tile type " + tile.getType());
			}
			byte[] data = fetch(handler, buildUrl(source.getUrl(), source, tile));
			handler.onResponse(new MapTileInformation(tile, data));
		} catch (Exception e) {
			handler.onException(tile, e);
		}
	}

	private MapTileSourceInformation findSource(MapTileHandlerImpl handler, String type) {
		MapTileSourceInformation source = null;
		MapTileSourceHandlerImpl sourceHandler = handler.getMapTileSourceHandler();
		if (sourceHandler != null) {
			source = sourceHandler.waitForSource(type, SOURCE_WAIT);
		}
		if (source == null) {
			MapTileInformationStore store = MapTileInformationStore.getInstance();
			if (MapTile.TILE_TYPE_ROUTE.equals(type)) {
				source = store.getRouteSourceInfo();
			} else if (MapTile.TILE_TYPE_TRAFFIC.equals(type)) {
				source = store.getTrafficSourceInfo();
			} else {
				source = store.getMapSourceInfo(type);
			}
		}
		return source;
	}

	private static byte[] fetch(MapTileHandlerImpl handler, final String url) throws IOException {
		IHttpConnection conn = handler.getConnectionHandler().openHttpConnection(
				new IConnectionConfig() {
					public String getClientGuid() {
						return null;
					}

					public String getHostName() {
						return url;
					}

					public int getHostPort() {
						return 80;
					}

					public String getProperty(String key) {
						return null;
					}

					public boolean isEnabled(String key) {
						return false;
					}
				});
		try {
			InputStream in = conn.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			conn.close();
		}
	}

	/**
	 * Fills the placeholders of a tile URL template with the tile's values.
	 */
	static String buildUrl(String template, MapTileSourceInformation source, MapTile tile) {
		String url = template;
		url = fill(url, "$x", String.valueOf(tile.getX()));
		url = fill(url, "$y", String.valueOf(tile.getY()));
		url = fill(url, "$z", String.valueOf(tile.getZ()));
		url = fill(url, "$sz", String.valueOf(tile.getSize()));
		url = fill(url, "$res", tile.getResolution());
		url = fill(url, "$fmt", tile.getFormat());
		url = fill(url, "$loc", tile.getLocale());
		url = fill(url, "$gen", source.getGeneration());
		url = fill(url, "$rid2", tile.getRouteId2() == null ? "" : HashUtil.hexlify(tile.getRouteId2()));
		url = fill(url, "$rid", tile.getRouteId() == null ? "" : HashUtil.hexlify(tile.getRouteId()));
		url = fill(url, "$rc2", tile.getRouteColor2());
		url = fill(url, "$rc", tile.getRouteColor());
		return url;
	}

	private static String fill(String s, String name, String value) {
		if (value == null)
			value = "";
		StringBuffer out = new StringBuffer();
		int start = 0;
		int at;
		while ((at = s.indexOf(name, start)) >= 0) {
			out.append(s.substring(start, at)).append(value);
			start = at + name.length();
		}
		return out.append(s.substring(start)).toString();
	}
}
