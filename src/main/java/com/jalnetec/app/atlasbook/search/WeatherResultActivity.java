/*
 * Shows a weather result in one of two ways: when the intent carries a cache key it is drawn at
 * once, otherwise a weather search starts and SearchCallBack.OnResult stores the returned key in
 * mCacheKey before drawing it. showWeather is the single drawing path. It reads the cache by
 * mCacheKey, fills the currentWeather and forecastList maps through the parse methods, then builds
 * the header view and the forecast list. The tap listeners are attached only inside showWeather,
 * so openDetail always runs with the key that was just drawn. The progress, error and time-out
 * dialogs come from the callback and are built in onCreateDialog.
 */
package com.jalnetec.app.atlasbook.search;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.commonui.BaseCallback;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.nb.data.WeatherPOI;
import com.jalnetec.nb.data.WeatherPlace;
import com.jalnetec.nb.search.weather.WeatherSearchInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * The weather at a place: the current conditions on top and one row per forecast day below. Opened
 * with a cached weather result (KEY_OF_CACHE, command 8038) or with a position
 * (SEARCH_CONDITION_LATITUDE/LONGITUDE/WHERE, command 8031), which it searches with 8005. A tap on
 * the conditions or a day opens the detail view at that page (8052; page 0 is the current
 * conditions, page n the forecast day n-1).
 */
public class WeatherResultActivity extends WeatherBaseActivity {
	private static final String KEY_ICON = "key_icon";
	private static final String KEY_DAY = "key_day";
	private static final String KEY_HIGH = "key_high";
	private static final String KEY_LOW = "key_low";

	private Handler handler = new Handler();
	private SearchCallBack callback = new SearchCallBack();
	/**
	 * -999 marks "no cached result": it is the intent default and also the key the search reply
	 * carries when nothing was found.
	 */
	private int mCacheKey = -999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weatherview);
		strLocation = getIntent().getStringExtra("SEARCH_WEATHER_LOCTEXT");
		TextView title = (TextView) findViewById(R.id.title_text);
		// With no location the title is only the weather label; with one it becomes the label,
		// then ": ", then the location.
		title.setText(getString(R.string.IDS_WEATHER) + (strLocation == null ? "" : ": " + strLocation));

		mCacheKey = getIntent().getIntExtra("KEY_OF_CACHE", -999);
		if (mCacheKey != -999) {
			showWeather();
		} else {
			SearchCondition sc = new SearchCondition();
			// Missing extras fall back to where 2 and to latitude and longitude 0.
			sc.setWhere(getIntent().getIntExtra("SEARCH_CONDITION_WHERE", 2));
			sc.setLatitude(getIntent().getDoubleExtra("SEARCH_CONDITION_LATITUDE", 0));
			sc.setLongitude(getIntent().getDoubleExtra("SEARCH_CONDITION_LONGITUDE", 0));
			sc.setCacheType((byte) 12);
			// The reply arrives in SearchCallBack.OnResult, which draws the screen only when it
			// gets a real key.
			UiEngine.getInstance(this).handleUiCmd(Constant.SearchCmd.SEARCH_WEATHERSEARCH, new Object[] { sc }, callback);
		}
	}

	/**
	 * Fills the screen from the cached result; an empty or vanished result closes the screen.
	 */
	private void showWeather() {
		CacheManager.ResultCacheInfo cache = UiEngine.getInstance(this).getCacheManager().readCache(mCacheKey);
		WeatherPlace wp = null;
		// Only the first entry of the cached result data is used, and only when it is a
		// WeatherSearchInformation; any other shape leaves wp null.
		if (cache != null && cache.getResultData().get(0) instanceof WeatherSearchInformation) {
			WeatherPOI poi = ((WeatherSearchInformation) cache.getResultData().get(0)).getWeatherPOI();
			if (poi != null) {
				wp = poi.getWeatherPlace();
			}
		}
		// A place without forecast days still shows; its list is simply empty.
		if (wp == null || wp.getWeatherCondition() == null) {
			finish();
			return;
		}
		// New maps are made on each call, so drawing a second result does not mix in days from the
		// first.
		currentWeather = new HashMap<String, String>();
		forecastList = new ArrayList<HashMap<String, String>>();
		parseCurrentCoditionToMap(wp.getWeatherCondition());
		parseWeatherForecast(wp);

		// The degree values go through Float.parseFloat, so the parsers must store them as number
		// strings.
		WeatherMainView current = new WeatherMainView(this, currentWeather.get(WEEKEND),
				Float.parseFloat(currentWeather.get(CURRENT_DEGREE)),
				Float.parseFloat(currentWeather.get(HIGN_DEGREE)),
				Float.parseFloat(currentWeather.get(LOW_DEGREE)),
				getWeatherBitmap(currentWeather.get(CONDITION_CODE), "_big", currentWeather.get(UPDATE_HOUR)),
				currentWeather.get(CONDITION), false);
		current.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openDetail(0);
			}
		});
		LinearLayout parent = (LinearLayout) findViewById(R.id.weather_view_switcher);
		// Clearing first makes a repeated call replace the header instead of adding a second one.
		parent.removeAllViews();
		parent.addView(current, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		ArrayList<Hashtable<String, Object>> rows = new ArrayList<Hashtable<String, Object>>();
		for (int i = 0; i < forecastList.size(); i++) {
			HashMap<String, String> day = forecastList.get(i);
			Hashtable<String, Object> row = new Hashtable<String, Object>();
			// A missing icon leaves the image empty.
			row.put(KEY_ICON, getWeatherBitmap(day.get(CONDITION_CODE), "day_icon") == null ? Boolean.FALSE
					: getWeatherBitmap(day.get(CONDITION_CODE), "day_icon"));
			// Hashtable refuses null values, so a missing icon is stored as FALSE and a missing
			// condition as empty text; for example, a day Mon with no condition reads "Mon ".
			row.put(KEY_DAY, day.get(DAYOFWEEK) + " " + (day.get(CONDITION) == null ? "" : day.get(CONDITION)));
			row.put(KEY_HIGH, Utilities.formatTemperatureWithUnit(Float.parseFloat(day.get(HIGN_DEGREE)), this, "--"));
			row.put(KEY_LOW, Utilities.formatTemperatureWithUnit(Float.parseFloat(day.get(LOW_DEGREE)), this, "--"));
			rows.add(row);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, rows, R.layout.weather_detail_item,
				new String[] { KEY_ICON, KEY_DAY, KEY_HIGH, KEY_LOW },
				new int[] { R.id.weather_view, R.id.weekend_text, R.id.high_degree, R.id.low_degree });
		adapter.setViewBinder(new CustomViewBinder());
		ListView list = (ListView) findViewById(R.id.weather_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Page 0 is the current conditions, so list row 0, the first forecast day, opens
				// page 1.
				openDetail(position + 1);
			}
		});
	}

	private void openDetail(int page) {
		UiEngine.getInstance(this).handleUiCmd(Constant.SearchCmd.OPEN_WEATHER_DETAIL,
				new Object[] { Integer.valueOf(mCacheKey), Integer.valueOf(page), strLocation }, null);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs that the callback asks for through showDemandDialog are built here; an unknown
		// id returns null.
		return id == 3927453 ? callback.getErrorDialog()
				: id == 3927451 ? callback.getProgressDialog()
						: id == 3927452 ? callback.getTimeOutDialog()
								: id == 3927450 ? UiUtilities.getExitConfirmDialog(this) : null;
	}

	class SearchCallBack extends BaseCallback {
		SearchCallBack() {
			// The handler is created along with the activity, so the callback gets one bound to
			// the thread that built it.
			super(WeatherResultActivity.this, WeatherResultActivity.this.handler);
		}

		@Override
		protected void OnResult(int cmd, ISdkReply reply) {
			// The reply is cast to a key reply. A key of -999 means nothing was cached, so an
			// alert shows and the screen stays as it is. Any other key replaces mCacheKey before
			// showWeather reads it.
			int key = ((ISdkReply.KeyReply) reply).getKey();
			if (key == -999) {
				UiUtilities.showAlertDialog(WeatherResultActivity.this, R.string.IDS_NO_RESULTS_FOUND, 0,
						R.string.IDS_OK);
			} else {
				mCacheKey = key;
				showWeather();
			}
		}

		@Override
		protected String getProgressMessage(int processing, int percentage) {
			String text = context.getString(R.string.IDS_GETTING_WEATHER) + context.getString(R.string.IDS_ELLIPSIS);
			// A percentage of 0 or less gives the bare message; 40 gives the message followed by
			// "40%".
			return percentage <= 0 ? text : text + percentage + "%";
		}

		@Override
		protected void onFinishCancel() {
			super.onFinishCancel();
			// Nothing to show without the result.
			finish();
		}

		@Override
		protected void cancelRequest() {
			// This callback is passed again, so the cancel's status updates are reported to this
			// object as well.
			UiEngine.getInstance(WeatherResultActivity.this).handleUiCmd(Constant.SearchCmd.SEARCH_WEATHERSEARCH_CANCEL, null, this);
		}

		@Override
		protected void showDemandDialog(int which) {
			WeatherResultActivity.this.showDialog(which);
		}

		@Override
		protected void dismissDemandDialog(int which) {
			// removeDialog drops the dialog, so the next request for the same id builds it anew
			// through onCreateDialog.
			WeatherResultActivity.this.removeDialog(which);
		}
	}
}
