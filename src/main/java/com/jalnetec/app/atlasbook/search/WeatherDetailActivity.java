/*
 * Builds one weather page at a time from the cached search result and swaps it into the layout.
 * onCreate reads the cache and fills the inherited currentWeather and forecastList through the
 * inherited parsers. It then checks the starting page and calls showPage. gotoPre and gotoNext
 * step mPage between 0 and forecastList.size() and rebuild the page. showPage picks the map for
 * the page, builds a WeatherMainView with its temperatures and icon, wraps it in a
 * WeatherForecastMainView with the day's details, and replaces what was shown.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.nb.data.WeatherPOI;
import com.jalnetec.nb.data.WeatherPlace;
import com.jalnetec.nb.search.weather.WeatherSearchInformation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The details of one page of a cached weather result (KEY_OF_CACHE, opened by command 8052): page
 * 0 is the current conditions, page n the forecast day n-1 (WEATHER_INFORMATION). A horizontal
 * swipe on the page (WeatherForecastMainView) goes to the previous or next page.
 */
public class WeatherDetailActivity extends WeatherBaseActivity {

	/**
	 * 0 for the current conditions, n for forecastList entry n-1; valid from 0 to
	 * forecastList.size().
	 */
	private int mPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weatherdetailview);
		strLocation = getIntent().getStringExtra("SEARCH_WEATHER_LOCTEXT");
		TextView title = (TextView) findViewById(R.id.title_text);
		// With no location text, the title is the weather label alone.
		title.setText(getString(R.string.IDS_WEATHER) + (strLocation == null ? "" : ": " + strLocation));

		// An intent without KEY_OF_CACHE asks for key -999.
		CacheManager.ResultCacheInfo cache = UiEngine.getInstance(this).getCacheManager().readCache(
				getIntent().getIntExtra("KEY_OF_CACHE", -999));
		WeatherPlace wp = null;
		// Only key 0 is read, and only a WeatherSearchInformation is accepted.
		if (cache != null && cache.getResultData().get(0) instanceof WeatherSearchInformation) {
			WeatherPOI poi = ((WeatherSearchInformation) cache.getResultData().get(0)).getWeatherPOI();
			if (poi != null) {
				wp = poi.getWeatherPlace();
			}
		}
		// With no place or no current condition there is nothing to show, so the activity closes
		// before any view is built.
		if (wp == null || wp.getWeatherCondition() == null) {
			finish();
			return;
		}
		currentWeather = new HashMap<String, String>();
		forecastList = new ArrayList<HashMap<String, String>>();
		parseCurrentCoditionToMap(wp.getWeatherCondition());
		parseWeatherForecast(wp);

		mPage = getIntent().getIntExtra("WEATHER_INFORMATION", 0);
		// An out-of-range page falls back to the current conditions. With 5 forecast days the
		// valid pages are 0 to 5, so 6 becomes 0.
		if (mPage < 0 || mPage > forecastList.size()) {
			mPage = 0;
		}
		showPage();
	}

	public void gotoPre() {
		if (mPage > 0) {
			mPage--;
			showPage();
		}
	}

	public void gotoNext() {
		// The last page is forecastList.size(), the final forecast day.
		if (mPage < forecastList.size()) {
			mPage++;
			showPage();
		}
	}

	private void showPage() {
		HashMap<String, String> map;
		String dayText;
		WeatherMainView main;
		if (mPage == 0) {
			map = currentWeather;
			dayText = map.get(WEEKEND) + " " + map.get(UPDATE_TIME);
			// Temperatures are stored as strings and parsed here; a null or non-numeric value
			// makes parseFloat throw. The current page's icon also takes the update hour.
			main = new WeatherMainView(this, map.get(WEEKEND), Float.parseFloat(map.get(CURRENT_DEGREE)),
					Float.parseFloat(map.get(HIGN_DEGREE)), Float.parseFloat(map.get(LOW_DEGREE)),
					getWeatherBitmap(map.get(CONDITION_CODE), "_big", map.get(UPDATE_HOUR)),
					map.get(CONDITION), false);
		} else {
			// Page n shows forecast entry n-1 and uses its date as the day text.
			map = forecastList.get(mPage - 1);
			dayText = map.get(DATE);
			// Forecast days carry the -999.0 marker as current temperature, which the view hides.
			main = new WeatherMainView(this, map.get(WEEKEND), Float.parseFloat(map.get(CURRENT_DEGREE)),
					Float.parseFloat(map.get(HIGN_DEGREE)), Float.parseFloat(map.get(LOW_DEGREE)),
					getWeatherBitmap(map.get(CONDITION_CODE), "day_icon_big"), map.get(CONDITION), true);
		}
		((TextView) findViewById(R.id.weekend_detail_text)).setText(dayText);

		// A new page view is built each time; removeAllViews below drops the old one.
		WeatherForecastMainView page = new WeatherForecastMainView(this, main, map.get(SUNRISE),
				map.get(SUNSET), map.get(WIND), map.get(HUMIDITY), map.get(VISIBILITY),
				map.get(CHANCE_OF_RAIN), this);
		LinearLayout parent = (LinearLayout) findViewById(R.id.weather_view_parent);
		parent.removeAllViews();
		parent.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 3927450 gets a dialog, the exit confirmation; any other id returns null.
		return id == 3927450 ? UiUtilities.getExitConfirmDialog(this) : null;
	}
}
