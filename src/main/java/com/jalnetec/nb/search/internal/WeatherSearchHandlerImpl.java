/*
 * Runs one weather search at a time through SearchHandlerSupport with a ProxPOISearchRequest of
 * type "weather". When the current request completes, deliver builds a Result holding at most one
 * WeatherPOI, fills the shared paging state, suggestion and search event cookie, and passes it to
 * onWeatherSearch. Errors, cancels and timeouts go to the listener through the support.
 */
package com.jalnetec.nb.search.internal;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.data.WeatherPOI;
import com.jalnetec.nb.internal.data.DataProxMatch;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.search.weather.WeatherSearchHandler;
import com.jalnetec.nb.search.weather.WeatherSearchInformation;
import com.jalnetec.nb.search.weather.WeatherSearchListener;
import com.jalnetec.nb.search.weather.WeatherSearchParameters;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;

/**
 * Sends "weather" queries; the first proxmatch of the reply becomes the WeatherPOI handed to
 * onWeatherSearch.
 */
public class WeatherSearchHandlerImpl extends WeatherSearchHandler {

	private WeatherSearchListener listener;

	private SearchHandlerSupport support;

	/** The weather of one reply. */
	static class Result extends SearchResultBase implements WeatherSearchInformation {
		/**
		 * Stays null when the reply has no proxmatch, so getWeatherPOI can return null.
		 */
		WeatherPOI poi;

		public WeatherPOI getWeatherPOI() {
			return poi;
		}
	}

	public WeatherSearchHandlerImpl(WeatherSearchListener l, NBContext context) {
		this.listener = l;
		this.support = new SearchHandlerSupport(this, l, context) {
			protected void deliver(Request req, TPSElement reply) {
				ProxPOISearchRequest r = (ProxPOISearchRequest) req;
				Result result = new Result();
				// Only the first proxmatch child is read; any further matches in the reply are
				// ignored.
				TPSElement match = tpschild.getone(reply, "proxmatch");
				if (match != null) {
					result.poi = DataProxMatch.getWeatherSearchPOI(match);
				}
				// Runs whether or not a match was found, so the paging state and cookie are set
				// even on an empty reply.
				r.parseCommon(reply, result);
				listener.onWeatherSearch(result, WeatherSearchHandlerImpl.this);
			}
		};
	}

	public void cancelRequest() {
		support.cancel();
	}

	public boolean isRequestInProgress() {
		return support.isRequestInProgress();
	}

	public void startRequest(WeatherSearchParameters parameters) {
		if (parameters == null)
			throw new IllegalArgumentException("Search parameters cannot be null");
		// The request is tracked by the support; a second start before it ends throws
		// IllegalStateException.
		support.start(new ProxPOISearchRequest("weather", parameters, support));
	}
}
