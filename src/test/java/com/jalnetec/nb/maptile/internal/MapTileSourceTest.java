/*
 * Checks three paths for tile sources. Two tests run with no network: placeholders in a URL
 * template are replaced with a tile's values, and a source cache keeps the newest source for each
 * type. The third asks the stub server for its sources, waits for them through the handler, then
 * fills the base map URL and opens it to read a real tile. The stub's tile server must be stopped
 * before the network is closed.
 */
package com.jalnetec.nb.maptile.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnetec.ab.StubNetwork;
import com.jalnetec.nb.maptile.MapTile;
import com.jalnetec.nb.maptile.MapTileSourceInformation;

import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.MapTileStub;

/**
 * Tile URLs are filled from the templates the "maptile-source" reply gives, the sources are kept
 * by type, and a filled URL fetches a PNG tile from the stub tile server.
 */
public class MapTileSourceTest {

	private StubNetwork net;

	/**
	 * Returned by MapTileStub.register; it runs the tile server and counts the tiles it has
	 * served.
	 */
	private MapTileStub stub;

	@Before
	public void setUp() throws Exception {
		net = new StubNetwork("5550007");
		stub = MapTileStub.register(net.server);
	}

	@After
	public void tearDown() throws Exception {
		stub.stop();
		net.close();
	}

	@Test
	public void templatePlaceholdersAreFilled() {
		// Every placeholder appears once, so each substitution can be seen in the expected URL.
		MapTileSourceInformation src = new MapTileSourceInformation("route",
				"http://h/t?x=$x&y=$y&z=$z&s=$sz&r=$res&f=$fmt&g=$gen&id=$rid&id2=$rid2", "7", "mercator");
		MapTile tile = new MapTile(3, 5, 12, MapTile.TILE_TYPE_ROUTE, 1f, 256, MapTile.RESOLUTION_HIGH,
				MapTile.FORMAT_PNG, new byte[] { 0x0a, (byte) 0xff }, false);
		// $x, $y and $z become 3, 5 and 12, $sz becomes 256, $res becomes 192 for RESOLUTION_HIGH,
		// $fmt becomes png, $gen takes the source's "7", and the id bytes 0x0a, 0xff become
		// lowercase hex "0aff". $rid2 becomes empty and is not read as $rid followed by "2".
		assertEquals("http://h/t?x=3&y=5&z=12&s=256&r=192&f=png&g=7&id=0aff&id2=",
				MapTileQueue.buildUrl(src.getUrl(), src, tile));
	}

	@Test
	public void sourcesAreKeptByType() {
		MapTileSourceCacheImpl cache = new MapTileSourceCacheImpl();
		assertNull(cache.getMaptileSourceInformation("traffic"));
		MapTileSourceInformation a = new MapTileSourceInformation("traffic", "u1", "1", "mercator");
		MapTileSourceInformation b = new MapTileSourceInformation("traffic", "u2", "2", "mercator");
		assertTrue(cache.setMapTileSourceInformation(a));
		// Adding a second source of the same type also returns true, and it replaces the first.
		assertTrue(cache.setMapTileSourceInformation(b));
		assertEquals("u2", cache.getMaptileSourceInformation("traffic").getUrl());
		// "map" sources are kept as base maps
		cache.setMapTileSourceInformation(new MapTileSourceInformation("map", "u3", "1", "mercator"));
		// A source added with type "map" is found under MapTile.TILE_TYPE_MAP.
		assertEquals("u3", cache.getMaptileSourceInformation(MapTile.TILE_TYPE_MAP).getUrl());
	}

	@Test
	public void serverSourcesGiveFetchableTiles() throws Exception {
		// Filled by the listener callbacks, which may run on another thread; Vector's methods are
		// synchronized.
		final Vector urls = new Vector();
		MapTileSourceHandlerImpl handler = new MapTileSourceHandlerImpl(new MapTileSourceListener() {
			public void onMapUrl(MapTileSourceInformation info) {
				urls.addElement(info.getType());
			}

			public void onRouteUrl(MapTileSourceInformation info) {
				urls.addElement(info.getType());
			}

			public void onTrafficUrl(MapTileSourceInformation info) {
				urls.addElement(info.getType());
			}
		}, net.context);
		// Blocks up to 5000 ms for the base map source to arrive.
		MapTileSourceInformation base = handler.waitForSource(MapTile.TILE_TYPE_MAP, 5000);
		assertNotNull(base);
		assertNotNull(handler.waitForSource(MapTile.TILE_TYPE_TRAFFIC, 5000));
		assertTrue(urls.contains(MapTile.TILE_TYPE_ROUTE));
		assertEquals(base, handler.getMapUrl());
		// the request has ended once every source is in, so a type it lacks is not waited for
		long start = System.currentTimeMillis();
		assertNull(handler.waitForSource("terrain", 5000));
		// Returning in under 4 s shows the wait ended when the request did, not when the 5 s
		// timeout ran out.
		assertTrue(System.currentTimeMillis() - start < 4000);

		// This tile has no id bytes, unlike the one in the template test.
		MapTile tile = new MapTile(1, 2, 3, MapTile.TILE_TYPE_MAP, 1f, 128, MapTile.RESOLUTION_LOW,
				MapTile.FORMAT_PNG, false);
		InputStream in = new URL(MapTileQueue.buildUrl(base.getUrl(), base, tile)).openStream();
		byte[] head = new byte[4];
		// The first four bytes must arrive in a single read.
		assertEquals(4, in.read(head));
		in.close();
		assertEquals('P', head[1]);
		assertEquals('N', head[2]);
		// Opening that one URL is expected to be the only tile the stub has served.
		assertEquals(1, stub.getServedCount());
	}
}
