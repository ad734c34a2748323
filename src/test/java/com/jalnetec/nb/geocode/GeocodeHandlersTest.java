/*
 * Runs geocode and reverse geocode requests through a StubNetwork with the geocode stub
 * registered. Each request gives an anonymous listener to the handler's getHandler, starts it, and
 * waits on await. The callback stores its result in a one-element array that the test reads after
 * the wait.
 */
package com.jalnetec.nb.geocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnetec.ab.StubNetwork;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.ResultSlice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.GeocodeStub;

/**
 * Geocoding sends the address text to the stub server and reads the matches with their slice;
 * reverse geocoding reads the nearest address.
 */
public class GeocodeHandlersTest {

	private StubNetwork net;

	@Before
	public void setUp() throws Exception {
		net = new StubNetwork("5550003");
		GeocodeStub.register(net.server);
	}

	@After
	public void tearDown() throws Exception {
		net.close();
	}

	/**
	 * Joins the stub outcome, which provides await, with the listener interface so an anonymous
	 * class only has to supply onGeocode.
	 */
	private abstract static class GeoL extends StubNetwork.Outcome implements GeocodeListener {
	}

	private GeocodeInformation geocode(GeocodeParameters p) throws Exception {
		// A one-element array lets the anonymous listener hand back its result through a final
		// local.
		final GeocodeInformation[] got = new GeocodeInformation[1];
		GeoL l = new GeoL() {
			public void onGeocode(GeocodeInformation information, GeocodeHandler h) {
				got[0] = information;
			}
		};
		GeocodeHandler.getHandler(l, net.context).startRequest(p);
		assertTrue(l.await());
		return got[0];
	}

	@Test
	public void freeFormAddressMatchesInSlices() throws Exception {
		Location loc = new Location();
		loc.setType(Location.FREE_FORM);
		loc.setFreeform("Main St, Lakeview");
		loc.setCountry("USA");
		GeocodeParameters p = new GeocodeParameters(loc);
		// The slice from 0 to 1 asks for the first match only; the reply's total tells how many
		// exist.
		ResultSlice first = new ResultSlice();
		first.setStart(0);
		first.setEnd(1);
		p.setResultSlice(first);
		GeocodeInformation r = geocode(p);
		assertEquals(1, r.getLocationCount());
		// The stub has two matches for this text: one comes back and the total is 2.
		assertEquals(2, r.getResultSlice().getTotal());
		assertEquals("Main St", r.getLocation(0).getStreet());

		ResultSlice rest = new ResultSlice();
		rest.setStart(1);
		rest.setEnd(2);
		// The same parameters are reused with the next slice, 1 to 2, which returns the second
		// match.
		p.setResultSlice(rest);
		r = geocode(p);
		assertEquals(1, r.getLocationCount());
		assertEquals("300", r.getLocation(0).getAddress());
	}

	private abstract static class RevL extends StubNetwork.Outcome implements ReverseGeocodeListener {
	}

	@Test
	public void reverseGeocodeGivesTheNearestAddress() throws Exception {
		final ReverseGeocodeInformation[] got = new ReverseGeocodeInformation[1];
		RevL l = new RevL() {
			public void onReverseGeocode(ReverseGeocodeInformation information, ReverseGeocodeHandler h) {
				got[0] = information;
			}
		};
		// The query point is 33.6121, -117.6901.
		ReverseGeocodeHandler.getHandler(l, net.context).startRequest(
				new ReverseGeocodeParameters(33.6121, -117.6901));
		assertTrue(l.await());
		assertEquals("Valley Rd", got[0].getLocation().getStreet());
		// The latitude returned is the stub's address point, 0.0001 degree from the one queried.
		assertEquals(33.6120, got[0].getLocation().getLatitude(), 1e-6);
	}
}
