/*
 * Asks the stub server, set up by MapStub, for one raster map and checks what the listener
 * receives. The listener stores the map, the places and the traffic it is handed, and the test
 * reads them after await returns true.
 */
package com.jalnetec.nb.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnetec.ab.StubNetwork;
import com.jalnetec.nb.search.poi.POISearchInformation;
import com.jalnetec.nb.search.traffic.TrafficSearchInformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.MapStub;

/**
 * A raster map comes back from the stub server with its image, the center's address and the
 * places in view.
 */
public class RasterMapTest {

	private StubNetwork net;

	@Before
	public void setUp() throws Exception {
		net = new StubNetwork("5550008");
		MapStub.register(net.server);
	}

	@After
	public void tearDown() throws Exception {
		net.close();
	}

	private static class Listener extends StubNetwork.Outcome implements RasterMapListener {
		RasterMapInformation map;

		POISearchInformation pois;

		TrafficSearchInformation traffic;

		public void onMap(RasterMapInformation map, POISearchInformation pois,
				TrafficSearchInformation traffic, RasterMapHandler handler) {
			this.map = map;
			this.pois = pois;
			this.traffic = traffic;
		}
	}

	@Test
	public void mapComesWithAddressAndPlacesInView() throws Exception {
		// A width of 200 and a height of 100 at scale 2 give the 400 m by 200 m area named below.
		RasterMapParameters p = new RasterMapParameters(33.6000, -117.7000, 200, 100, 2f, 0f);
		p.setWantAddress(true);
		p.setWantPOI(true);
		Listener l = new Listener();
		RasterMapHandler.getHandler(l, net.context).startRequest(p);
		assertTrue(l.await());
		// Index 1 of a PNG file is 'P', so the image data is expected to be a PNG.
		assertEquals('P', l.map.getImageData()[1]);
		assertEquals(2f, l.map.getScale(), 0);
		assertEquals("Library Way", l.map.getCenterLocation().getStreet());
		// 400 m by 200 m around the center: the library, not the diner 111 m north
		assertEquals(1, l.pois.getResultCount());
		assertEquals("Central Library", l.pois.getPOI(0).getPlace().getName());
		// Traffic is still handed over when nothing is in view, as a result with a count of zero.
		assertEquals(0, l.traffic.getResultCount());
	}
}
