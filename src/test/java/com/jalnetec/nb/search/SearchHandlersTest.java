/*
 * Each test registers SearchStub's handlers on a fresh stub network and runs one search family
 * through its handler. The listener for each family extends StubNetwork.Outcome and overrides only
 * the result callback. That callback stores the result in a one-element array, and the test reads
 * the array after await returns true. Paging and follow-up searches reuse a parameters object, or
 * take a filter out of an earlier result, so one request's output becomes the next one's input.
 */
package com.jalnetec.nb.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnetec.ab.StubNetwork;
import com.jalnetec.nb.data.EventPOI;
import com.jalnetec.nb.data.FuelPOI;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.search.event.EventSearchHandler;
import com.jalnetec.nb.search.event.EventSearchInformation;
import com.jalnetec.nb.search.event.EventSearchListener;
import com.jalnetec.nb.search.event.EventSearchParameters;
import com.jalnetec.nb.search.event.MovieSearchParameters;
import com.jalnetec.nb.search.fuel.FuelSearchHandler;
import com.jalnetec.nb.search.fuel.FuelSearchInformation;
import com.jalnetec.nb.search.fuel.FuelSearchListener;
import com.jalnetec.nb.search.fuel.FuelSearchParameters;
import com.jalnetec.nb.search.poi.POISearchHandler;
import com.jalnetec.nb.search.poi.POISearchInformation;
import com.jalnetec.nb.search.poi.POISearchListener;
import com.jalnetec.nb.search.poi.POISearchParameters;
import com.jalnetec.nb.search.traffic.TrafficSearchHandler;
import com.jalnetec.nb.search.traffic.TrafficSearchInformation;
import com.jalnetec.nb.search.traffic.TrafficSearchListener;
import com.jalnetec.nb.search.traffic.TrafficSearchParameters;
import com.jalnetec.nb.search.weather.WeatherSearchHandler;
import com.jalnetec.nb.search.weather.WeatherSearchInformation;
import com.jalnetec.nb.search.weather.WeatherSearchListener;
import com.jalnetec.nb.search.weather.WeatherSearchParameters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.SearchStub;

/**
 * Each search family sends its query to the stub server over loopback and reads the parsed
 * result: filtering by category and text, sorting by distance, paging through the slice state,
 * spelling suggestions, fuel price summaries, event summaries and venues, weather, traffic.
 */
public class SearchHandlersTest {

	/**
	 * Every search in this file is made around this point.
	 */
	private static final GPSPoint HERE = new GPSPoint(33.6000, -117.7000);

	/**
	 * Created for each test in setUp and closed in tearDown.
	 */
	private StubNetwork net;

	@Before
	public void setUp() throws Exception {
		net = new StubNetwork("5550002");
		SearchStub.register(net.server);
	}

	@After
	public void tearDown() throws Exception {
		net.close();
	}

	/**
	 * Declared abstract so that each anonymous listener needs to define only the search callback.
	 */
	private abstract static class PoiListener extends StubNetwork.Outcome implements POISearchListener {
	}

	private POISearchInformation poi(POISearchHandler[] handler, POISearchParameters p) throws Exception {
		// A one-element array lets the anonymous listener hand the result back, because captured
		// locals must be final.
		final POISearchInformation[] got = new POISearchInformation[1];
		PoiListener l = new PoiListener() {
			public void onLocalSearch(POISearchInformation information, POISearchHandler h) {
				got[0] = information;
			}
		};
		if (handler[0] == null)
			handler[0] = POISearchHandler.getHandler(l, net.context);
		else
			handler[0] = POISearchHandler.getHandler(l, net.context);
		handler[0].startRequest(p);
		// await returning true means the callback ran, so got[0] holds the result.
		assertTrue(l.await());
		return got[0];
	}

	@Test
	public void localSearchFiltersSortsAndPages() throws Exception {
		POISearchHandler[] h = new POISearchHandler[1];
		POISearchParameters p = new POISearchParameters(HERE, "test");
		p.addSearchCategory("AE");
		// Pages of two: the first page has two results and more to come, and the second has one
		// and no more, so the query matches three places.
		p.setDesiredResultCount(2);
		POISearchInformation first = poi(h, p);
		assertEquals(2, first.getResultCount());
		assertTrue(first.hasMoreResults());
		// Results are sorted with the nearest first.
		assertTrue(first.getPOI(0).getDistance() <= first.getPOI(1).getDistance());
		assertEquals("Main Street Diner", first.getPOI(0).getPlace().getName());

		// Passing the previous result lets the next request continue from that result's slice
		// state.
		p.setIterationCommand(SearchParameters.ITERATION_NEXT, first);
		POISearchInformation second = poi(h, p);
		assertEquals(1, second.getResultCount());
		assertFalse(second.hasMoreResults());
		assertEquals("Harbor Pizza", second.getPOI(0).getPlace().getName());

		// Going back from the second page gives the first page again, starting with the same
		// place.
		p.setIterationCommand(SearchParameters.ITERATION_PREV, second);
		POISearchInformation back = poi(h, p);
		assertEquals("Main Street Diner", back.getPOI(0).getPlace().getName());
		// After these searches the parameters hold an event cookie.
		assertNotNull(p.getSearchEventCookie());
	}

	@Test
	public void misspelledNameGetsASuggestion() throws Exception {
		POISearchParameters p = new POISearchParameters(HERE, "test");
		p.setSearchName("Piza");
		// "Piza" has no exact match, so the result has no places but suggests "Pizza".
		p.setWantSpellingSuggestion(true);
		POISearchInformation r = poi(new POISearchHandler[1], p);
		assertEquals(0, r.getResultCount());
		assertEquals("Pizza", r.getSpellingSuggesion().getSuggestionName());

		p.setSearchName("Pizza");
		// With the corrected name the search finds one place and offers no suggestion.
		r = poi(new POISearchHandler[1], p);
		assertEquals(1, r.getResultCount());
		assertNull(r.getSpellingSuggesion());
	}

	private abstract static class FuelL extends StubNetwork.Outcome implements FuelSearchListener {
	}

	@Test
	public void fuelSearchGivesPricesAndSummary() throws Exception {
		final FuelSearchInformation[] got = new FuelSearchInformation[1];
		FuelL l = new FuelL() {
			public void onFuelSearch(FuelSearchInformation information, FuelSearchHandler h) {
				got[0] = information;
			}
		};
		FuelSearchParameters p = new FuelSearchParameters(HERE, "test");
		// The fuel type is sent with the query and affects the prices returned.
		p.setFuelType("d");
		FuelSearchHandler.getHandler(l, net.context).startRequest(p);
		assertTrue(l.await());
		assertEquals(3, got[0].getResultCount());
		FuelPOI nearest = (FuelPOI) got[0].getPOI(0);
		assertEquals("City Gas", nearest.getPlace().getName());
		// Prices are compared within 0.001.
		assertEquals(3.99, nearest.getFuelPlace().getFuel(0).getFuelPrice().getValue(), 0.001);
		// The low and average prices are summaries over the results and come with the result
		// rather than with a single place.
		assertEquals(3.95, got[0].getLowFuel().getFuelPrice().getValue(), 0.001);
		assertEquals(4.01, got[0].getAverageFuel().getFuelPrice().getValue(), 0.001);
	}

	private abstract static class EventL extends StubNetwork.Outcome implements EventSearchListener {
	}

	private EventSearchInformation event(EventSearchParameters p) throws Exception {
		final EventSearchInformation[] got = new EventSearchInformation[1];
		EventL l = new EventL() {
			public void onEventSearch(EventSearchInformation information, EventSearchHandler h) {
				got[0] = information;
			}
		};
		EventSearchHandler.getHandler(l, net.context).startRequest(p);
		assertTrue(l.await());
		return got[0];
	}

	@Test
	public void eventSummariesLeadToVenuesAndMoviesToTheaters() throws Exception {
		EventSearchInformation summaries = event(new EventSearchParameters(HERE));
		// Four category summaries; the second one counts two events.
		assertEquals(4, summaries.getEventSummaryCount());
		assertEquals(2, summaries.getEventSummary(1).getCount());

		EventSearchParameters byCategory = new EventSearchParameters(HERE);
		// Filtering by that summary's filter returns its two venues, matching its count.
		byCategory.addFilter(summaries.getEventSummary(1).getSearchFilter());
		EventSearchInformation venues = event(byCategory);
		assertEquals(2, venues.getResultCount());
		assertTrue(venues.getPOI(0) instanceof EventPOI);

		EventSearchInformation movies = event(new MovieSearchParameters(HERE));
		assertEquals(3, movies.getEventContentCount());
		MovieSearchParameters theaters = new MovieSearchParameters(HERE);
		// The second movie's filter, set as the search id, narrows the search to the one theater
		// that shows it.
		theaters.setSearchID(movies.getEventContent(1).getSearchFilter());
		EventSearchInformation showing = event(theaters);
		assertEquals(1, showing.getResultCount());
		assertEquals("Grand Cinema", showing.getPOI(0).getPlace().getName());
	}

	private abstract static class WeatherL extends StubNetwork.Outcome implements WeatherSearchListener {
	}

	@Test
	public void weatherHasTheAskedForecastDays() throws Exception {
		final WeatherSearchInformation[] got = new WeatherSearchInformation[1];
		WeatherL l = new WeatherL() {
			public void onWeatherSearch(WeatherSearchInformation information, WeatherSearchHandler h) {
				got[0] = information;
			}
		};
		WeatherSearchParameters p = new WeatherSearchParameters(HERE);
		// The forecast holds as many days as are asked for here.
		p.setForecastDays(4);
		WeatherSearchHandler.getHandler(l, net.context).startRequest(p);
		assertTrue(l.await());
		assertEquals(4, got[0].getWeatherPOI().getWeatherPlace().getWeatherForecastCount());
		// The current condition is filled in along with the forecast.
		assertTrue(got[0].getWeatherPOI().getWeatherPlace().getWeatherCondition().temperature > -999);
	}

	private abstract static class TrafficL extends StubNetwork.Outcome implements TrafficSearchListener {
	}

	@Test
	public void trafficIsLimitedToTheBox() throws Exception {
		final TrafficSearchInformation[] got = new TrafficSearchInformation[1];
		TrafficL l = new TrafficL() {
			public void onTrafficSearch(TrafficSearchInformation information, TrafficSearchHandler h) {
				got[0] = information;
			}
		};
		TrafficSearchParameters p = new TrafficSearchParameters(HERE);
		// The box runs from its north-west corner (33.62, -117.72) to its south-east corner
		// (33.59, -117.68); only incidents inside it, at the given severity, are returned.
		p.setBoundary(new GPSPoint(33.62, -117.72), new GPSPoint(33.59, -117.68));
		p.setSeverity("2");
		TrafficSearchHandler.getHandler(l, net.context).startRequest(p);
		assertTrue(l.await());
		assertEquals(2, got[0].getResultCount());
		// The first incident is on Main St, the same road the navigation test expects its traffic
		// incident on.
		assertEquals("Main St", got[0].getTrafficIncident(0).getTrafficIncidentPlace().getRoad());
	}
}
