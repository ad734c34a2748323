/*
 * Runs weather searches through the SDK weather handler and opens the weather result and detail
 * screens. handleWeatherSearch stores the callback and, by the condition's where value, either
 * waits for a current GPS fix or uses the condition's own coordinates; both paths end in
 * doWeatherSearch, which sets options from the search type and starts the request. The SDK reports
 * back through onWeatherSearch, which wraps and packages the result and hands it to the cache
 * manager with the stored command and listener. The handler from the latest search is kept so
 * cancel can stop it.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Intent;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.atlasbook.core.sdk.WeatherSearchReply;
import com.jalnetec.app.atlasbook.core.sdk.WeatherSearchRequest;
import com.jalnetec.app.atlasbook.search.WeatherDetailActivity;
import com.jalnetec.app.atlasbook.search.WeatherResultActivity;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.weather.WeatherSearchHandler;
import com.jalnetec.nb.search.weather.WeatherSearchInformation;
import com.jalnetec.nb.search.weather.WeatherSearchListener;
import com.jalnetec.nb.search.weather.WeatherSearchParameters;
import com.jalnetec.pal.android.gps.IGpsObserver;

public class WeatherSearchController extends BaseSearchController implements WeatherSearchListener {
	/**
	 * Null until the first search and replaced by each doWeatherSearch, so cancel reaches only the
	 * latest request.
	 */
	WeatherSearchHandler weatherSearchHandler;

	WeatherSearchController(UiEngine engine) {
		super(engine);
	}

	void handleWeatherSearch(int cmd, Object[] data, UiEngine.UiCallBack callback) {

		// Stored before dispatch so onWeatherSearch can deliver the reply to this callback.
		this.listener = callback;
		// data[0] must be a SearchCondition.
		SearchCondition sc = (SearchCondition) data[0];
		int where = sc.getWhere();
		switch (where) {
		case Constant.SearchCondition.WHERE_MY_POSITION: // search around the current GPS fix
			handleQuickWeatherSearch(cmd, data, callback);
			break;
		case Constant.SearchCondition.SPECIFIC_LOCATION: // search around the coordinates in the condition
			weatherSearch(cmd, data, callback);
			break;
		
		// An unknown where value is only logged; the callback gets no status at all.
		default:
			Nimlog.e(this, "Undefined switch case.");
		}

	}

	void openWeatherResult(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		// Expects data as {Double latitude, Double longitude, Integer where, Location}; the casts
		// unbox, so a null element throws NullPointerException.
		Intent intent = new Intent(UiEngine.getInstance().getAppContenxt(), WeatherResultActivity.class);
		intent.putExtra("SEARCH_CONDITION_LATITUDE", (Double) data[0]);
		intent.putExtra("SEARCH_CONDITION_LONGITUDE", (Double) data[1]);
		intent.putExtra("SEARCH_CONDITION_WHERE", (Integer) data[2]);
		intent.putExtra("SEARCH_WEATHER_LOCTEXT", getLocationStr((Location)data[3]));
		engine.getAppContenxt().startActivity(intent);
	}
	
	/**
	 * Example: an address with city "Springfield" and state "IL" gives "Springfield, IL"; an
	 * airport with empty city uses the airport name; other types with empty area name and freeform
	 * "Downtown" in "CA" give "Downtown, CA"; an empty place gives the state alone.
	 */
	private String getLocationStr(Location loc) {
		String placeString;
		switch (loc.getType()) {
			case Location.ADDRESS:
			case Location.INTERSECTION:
				placeString = loc.getCity();
				break;
			case Location.AIRPORT:
				placeString = loc.getCity();
				if (placeString.length() == 0) {
					placeString = loc.getAirport();
				}
				break;
			default:
				placeString = loc.getAreaName();
				if (placeString.length() == 0) {
					placeString = loc.getFreeform();
				}
		}

		if (placeString.length() == 0) {
			placeString = loc.getState();
		}
		else {
			placeString = placeString + ", " + loc.getState();
		}
		
		return placeString;
	}

	void openWeatherDetail(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		Intent intent = new Intent(UiEngine.getInstance().getAppContenxt(), WeatherDetailActivity.class);
		// Expects {Integer cache key, Integer weather information, String location text}; the text
		// is used as given and not rebuilt from a Location.
		intent.putExtra("KEY_OF_CACHE", (Integer) data[0]);
		intent.putExtra("WEATHER_INFORMATION", (Integer) data[1]);
		intent.putExtra("SEARCH_WEATHER_LOCTEXT", (String) data[2]);
		engine.getAppContenxt().startActivity(intent);
	}
	
	void openWeatherResultByKey(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		Intent intent = new Intent(UiEngine.getInstance().getAppContenxt(), WeatherResultActivity.class);
		// Opens the result screen from a cached entry, with no coordinates or where value in the
		// intent.
		intent.putExtra("KEY_OF_CACHE", (Integer) data[0]);
		intent.putExtra("SEARCH_WEATHER_LOCTEXT", getLocationStr((Location)data[1]));
		engine.getAppContenxt().startActivity(intent);
	}


	@Override
	protected void cancelRequest(int cmd, ISdkRequest req, UiEngine.UiCallBack callback) {
		// Stores the callback and command so later reports from this controller use them.
		this.listener = callback;
		this.command = cmd;
		cancel();
	}

	public void cancel() {
		// Before any search there is no handler, so this does nothing.
		if (weatherSearchHandler != null) {
			weatherSearchHandler.cancelRequest();
		}
	}

	private void weatherSearch(int cmd, Object[] data, UiEngine.UiCallBack tempCallback) {
		SearchCondition sc = (SearchCondition) data[0];
		// The cache type chosen here decides the forecast options in doWeatherSearch.
		setSearchType(sc.getCacheType());
		doWeatherSearch(sc.getLatitude(), sc.getLongitude());
	}

	private void handleQuickWeatherSearch(final int cmd, final Object[] data, final UiEngine.UiCallBack callback) {
		// START is sent at once, before the GPS fix arrives; the specific-location path sends no
		// START from this class.
		callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_START, new Object[] { (byte) 0 });

		engine.getGPSEngine().getCurrentGPS(1004, "localsearch", new IGpsObserver() {

			@Override
			public void onLocationChanged(android.location.Location nloc) {
				SearchCondition sc = (SearchCondition) data[0];
				// The request object only carries the fix coordinates together with the original
				// condition.
				WeatherSearchRequest req = new WeatherSearchRequest(nloc.getLatitude(), nloc.getLongitude(), sc);
				if (req.getSearchCondition() != null)
					setSearchType(req.getSearchCondition().getCacheType());
				doWeatherSearch(req.getLat(), req.getLon());
			}

			@Override
			public void onLocationError(int code) {
				// map GPS error codes to UI status and SDK error codes
				if (code == 1) {
					callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_CANCELED, null);
				}
				else if (code == 2) {
					callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_ERROR, new Object[] {0, new NimExceptionReply(new NBException(1001))});
				}
				else if (code == 3) {
					callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_ERROR, new Object[] {0, new NimExceptionReply(new NBException(1012))});
				}
				else if (code == 4) {
					callback.onStatusChanged(cmd, UiEngine.UiCallBack.STATUS_ERROR, new Object[] {0, new NimExceptionReply(new NBException(1002))});
				}
			}
		});
	}

	public void doWeatherSearch(double latitude, double longitude) {
		GPSPoint searchPoint = new GPSPoint(latitude, longitude);


		// A new handler is taken on each search, with this controller as its listener and the
		// engine's NBContext.
		weatherSearchHandler = WeatherSearchHandler.getHandler(this, engine.getNBContext());
		
		WeatherSearchParameters ws = new WeatherSearchParameters(searchPoint);
		// The main-view weather type sets source 1 on both the parameters and the filter, 4
		// forecast days, the proxmatch pair and the carousel-lite style; any other type only asks
		// for 7 days.
		if(getSearchType() == Constant.CacheType.MAINVIEW_SEARCH_WEATHER) {
			ws.setSearchSource((byte)1);//1 is observation
			ws.setForecastDays(4);
			ws.getSearchFilter().addSearchPair(new Pair("proxmatch", "1"));
			ws.getSearchFilter().setResultStyle("carousel-lite");		
			ws.getSearchFilter().setSearchSource((byte)1);//1 is observation
		}else
			ws.setForecastDays(7);

		// The result comes back through onWeatherSearch.
		weatherSearchHandler.startRequest(ws);
	}

	@Override
	public void onWeatherSearch(WeatherSearchInformation weatherSearchResult, WeatherSearchHandler wHandler) {
		Nimlog.i(this, "On WeatherSearch");
		WeatherSearchReply reply = new WeatherSearchReply(weatherSearchResult);
		packageReply(reply);
		// Without a listener the reply is still built and packaged but never delivered.
		if (listener != null) {
			// Uses the command field as it stands; handleWeatherSearch does not set it, only
			// cancelRequest does here.
			this.engine.getCacheManager().handleReply(command, listener, reply);
		}
	}
}
