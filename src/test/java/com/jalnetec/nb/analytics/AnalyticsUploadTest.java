/*
 * Tests analytics against a StubNetwork with the analytics stub registered. GPS probe events pack
 * a base fix plus small offsets, events and configuration round-trip through serialize and
 * deserialize, and an upload through StatisticsHandler reaches the stub, whose reply arrives at
 * the listener as AnalyticsInformation. setUp builds a fresh network for each test and tearDown
 * closes it.
 */
package com.jalnetec.nb.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalnetec.ab.StubNetwork;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.analytics.internal.GPSProbeEvent;
import com.jalnetec.nb.data.GPSPositionData;
import com.jalnetec.nb.search.internal.GenericCookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.AnalyticsStub;

/**
 * Analytics events survive their store record form, pack GPS probes as offsets, and upload to the
 * stub server, whose configuration comes back parsed.
 */
public class AnalyticsUploadTest {

	/**
	 * Fresh for each test; its context is the one the analytics handler is created with.
	 */
	private StubNetwork net;

	/**
	 * Holds the names of the events the server received, in the order they arrived.
	 */
	private AnalyticsStub stub;

	@Before
	public void setUp() throws Exception {
		net = new StubNetwork("5550006");
		stub = AnalyticsStub.register(net.server);
	}

	@After
	public void tearDown() throws Exception {
		net.close();
	}

	/**
	 * Heading and speed are fixed at 90 and 10, so only time and position vary between probe
	 * samples.
	 */
	private static GPSPositionData fix(long time, double lat, double lon) {
		GPSPositionData d = new GPSPositionData();
		d.setTime(time);
		d.setLatitude(lat);
		d.setLongitude(lon);
		d.setHeading(90);
		d.setSpeed(10);
		return d;
	}

	@Test
	public void probesPackAsOffsetsUntilTooFar() {
		GPSProbeEvent probe = new GPSProbeEvent(fix(1000, 33.6, -117.7));
		// The base sample is the full 19-byte packed fix.
		assertEquals(19, probe.getBasePacked().length);
		assertTrue(probe.addNext(fix(1005, 33.6005, -117.7005)));
		assertEquals(1, probe.getOffsets().size());
		byte[] off = (byte[]) probe.getOffsets().elementAt(0);
		// The first two offset bytes, read big-endian, hold the time step: 1005 - 1000 = 5.
		assertEquals(5, ((off[0] & 0xFF) << 8) | (off[1] & 0xFF));
		// 0.5 degrees is beyond an int16 offset
		assertTrue(!probe.addNext(fix(1010, 34.1, -117.7)));
		// A rejected fix leaves the offsets unchanged.
		assertEquals(1, probe.getOffsets().size());
	}

	@Test
	public void eventsSurviveTheirStoredForm() throws Exception {
		AnalyticsParameters params = new AnalyticsParameters();
		AnalyticsEventPlace place = new AnalyticsEventPlace();
		place.setId("poi-7");
		place.setIndex(3);
		place.setGoldenCookie(new GenericCookie("stub", new byte[] { 1, 2 }));
		AnalyticsEvent e = params.addPOIEvent((byte) 5, place);
		// The event read back must equal the original, golden cookie included.
		AnalyticsEvent back = AnalyticsEvent.deserialize(e.serialize());
		assertNotNull(back);
		assertEquals(e, back);
		assertEquals(5, back.getEventType());
		assertEquals("poi-7", back.getEventPlace().getId());
		assertEquals(3, back.getEventPlace().getIndex());
		assertEquals("stub", back.getEventPlace().getGoldenCookie().getProviderID());
		assertEquals(2, back.getEventPlace().getGoldenCookie().getState()[1]);

		AnalyticsEvent probe = params.addProbeEvent(new GPSProbeEvent(fix(1000, 33.6, -117.7)));
		// A 0.0001-degree step fits as an offset, so the probe keeps it through the same round
		// trip.
		probe.getGpsProbe().addNext(fix(1002, 33.6001, -117.7001));
		AnalyticsEvent probeBack = AnalyticsEvent.deserialize(probe.serialize());
		assertEquals(1, probeBack.getGpsProbe().getOffsets().size());

		AnalyticsInformation config = new AnalyticsInformation();
		config.setPOIPriority(3);
		config.addAppErrorCategory("network");
		// Configuration objects round-trip the same way, custom categories included.
		assertEquals(config, AnalyticsInformation.deserialize(config.serialize()) );
	}

	/**
	 * Outcome supplies await; the listener only keeps the configuration it is handed.
	 */
	private static class Listener extends StubNetwork.Outcome implements AnalyticsListener {
		AnalyticsInformation info;

		public void onAnalyticsInformation(AnalyticsInformation information, NBHandler handler) {
			info = information;
		}
	}

	@Test
	public void uploadSendsEventsAndReadsTheConfiguration() throws Exception {
		AnalyticsParameters params = new AnalyticsParameters();
		AnalyticsEventPlace place = new AnalyticsEventPlace();
		place.setId("1");
		params.addPOIEvent((byte) 5, place);
		params.addProbeEvent(new GPSProbeEvent(fix(1000, 33.6, -117.7)));
		Listener l = new Listener();
		// await must report completion before the assertions read the stub and the listener.
		StatisticsHandler.getAnalyticsHandler(l, net.context).startRequest(params);
		assertTrue(l.await());
		// POI event 5 goes out as "call-event" and the probe as "gps-probes-event", in the order
		// they were added.
		assertEquals(2, stub.getReceived().size());
		assertEquals("call-event", stub.getReceived().elementAt(0));
		assertEquals("gps-probes-event", stub.getReceived().elementAt(1));
		// These values come from the configuration the stub returns; none of them was in the
		// parameters sent.
		assertEquals(3, l.info.getPOIPriority());
		assertEquals(5, l.info.getGpsProbeSampleRate());
		assertEquals(2, l.info.getAnalyticEvents().size());
		// call events are gold events for the stub server
		assertEquals(5, l.info.getPriority(params.addPOIEvent((byte) 5, place)));
	}
}
