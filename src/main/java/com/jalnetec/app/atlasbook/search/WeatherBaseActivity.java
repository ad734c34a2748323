/*
 * Turns weather data objects into string maps for display and supplies the shared helpers that the
 * weather screens build on. parseCurrentCoditionToMap fills the currentWeather map for the present
 * conditions. parseWeatherForecast appends one map per forecast day to forecastList. Both store
 * values under the protected key constants and replace most optional readings at or below -999
 * with "--". Condition text, wind direction labels, date formats and weather icons come from the
 * helper methods below, and the options menu offers home and exit.
 */
package com.jalnetec.app.atlasbook.search;

import com.jalnetec.app.atlasbook.Constant;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseActivity;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.WeatherCondition;
import com.jalnetec.nb.data.WeatherForecast;
import com.jalnetec.nb.data.WeatherPlace;
import com.jalnetec.util.DateTimeUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class WeatherBaseActivity extends BaseActivity {
	protected static final String CURRENT_DEGREE = "current_degree";
	protected static final String UPDATE_TIME = "update_time";
	protected static final String UPDATE_HOUR = "update_hour";
	protected static final String CONDITION_CODE = "condition_code";
	protected static final String WEEKEND = "weekend";
	protected static final String CONDITION = "condition";
	protected static final String HIGN_DEGREE = "high_degree";
	protected static final String LOW_DEGREE = "low_degree";
	protected static final String WIND = "wind";
	protected static final String VISIBILITY = "visibility";
	protected static final String HUMIDITY = "humidity";
	protected static final String DAYOFWEEK = "daf_of_week";
	protected static final String WINDCHILL = "windchill";
	protected static final String DATE = "date";
	protected static final String SUNSET = "sunset";
	protected static final String SUNRISE = "sunrise";
	protected static final String CHANCE_OF_RAIN = "chance_of_rain";
	/**
	 * Neither collection is created in this class, so each must be assigned before its parse
	 * method runs; otherwise put or add throws NullPointerException.
	 */
	protected HashMap<String, String> currentWeather;
	protected List<HashMap<String, String>> forecastList;
	/**
	 * Caps the number of forecast days turned into maps at six.
	 */
	private static final int DAY_LIMIT = 6;
	protected String strLocation;

	final void parseCurrentCoditionToMap(WeatherCondition wc) {
		
		long time = 0;
		Calendar calendar = Calendar.getInstance();
		// Milliseconds since local midnight on the device clock, which TimeZone.getOffset needs;
		// e.g. 14:30:05.250 gives ((14*60+30)*60+5)*1000+250 = 52,205,250.
		int timeOffset = (calendar.get(Calendar.HOUR_OF_DAY)* 60 + calendar.get(Calendar.MINUTE))*60 + (calendar.get(Calendar.SECOND));
		timeOffset = timeOffset*1000 + calendar.get(Calendar.MILLISECOND);

		// convert local time to the place's local time using its UTC offset
		TimeZone zone = calendar.getTimeZone();
		// The device zone's offset from UTC in milliseconds for today's date and time, including
		// daylight saving.
		int difference = zone
				.getOffset(GregorianCalendar.AD, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH), calendar
								.get(Calendar.DAY_OF_WEEK), timeOffset);
		// Removes the device offset and adds the place's offset, which is given in seconds; e.g. a
		// device at UTC+1 and a place with utcOffset -18000 give now - 3,600,000 - 18,000,000 ms.
		time = System.currentTimeMillis() - difference
				+ wc.utcOffset * 1000l;
		Nimlog.i(this, "time: "+ time);
		
		String update_time = getUpdateTimeFromDate(time);
		String update_hour = getUpdateHoursFromDate(time);
		// The hour is the text before the first colon, and Integer.valueOf throws
		// NumberFormatException if that text is not a number.
		int hour = Integer.valueOf(update_hour.split(":")[0]);
		String date = null;
		// 18:00 through 03:59 counts as tonight, so 03:59 is tonight and 04:00 is today;
		// getWeatherBitmap uses the same window.
		if (hour >= 18 || hour < 4) {
			date = getString(R.string.IDS_TONIGHT);
		} else {
			date = getString(R.string.IDS_TODAY);
		}
		// fill current weather data to map
		currentWeather.put(CONDITION, getConditionByCode(wc.conditionCode));
		currentWeather.put(CONDITION_CODE, String.valueOf(wc.conditionCode));
		currentWeather.put(UPDATE_TIME, update_time);
		currentWeather.put(UPDATE_HOUR, update_hour);
		// WEEKEND and DATE both hold the today/tonight label, which are the two strings
		// WeatherForecastMainView compares against.
		currentWeather.put(WEEKEND, date);
		currentWeather.put(CURRENT_DEGREE, String.valueOf(wc.temperature));
		currentWeather.put(HIGN_DEGREE, String.valueOf(wc.maxTempIn24Hours));
		currentWeather.put(LOW_DEGREE, String.valueOf(wc.minTempIn24Hours));
		
		String strWind = "--";
		// Wind is shown only when both direction and speed are present; the direction float is
		// truncated to whole degrees.
		if (wc.windDirection > -999.0f && wc.windSpeed > -999.0f){
			strWind = getWindDirection((int) wc.windDirection) + " " + Utilities.getWindspeedByPreference(this, wc.windSpeed);
		}
		currentWeather.put(WIND, strWind);
		
		String strVisibility = "--";
		if(wc.visibility > -999.0f){
			strVisibility = Utilities.getVisibilityByPreference(this, wc.visibility);
		}
		currentWeather.put(VISIBILITY, strVisibility);
		if (wc.relativeHumidity > -999.0f)
			currentWeather.put(HUMIDITY, String.valueOf(wc.relativeHumidity) + "%");
		else
			currentWeather.put(HUMIDITY, "--");
		currentWeather.put(DATE, date);
		String strWindChill = "--";
		if(wc.windChill > -999.0f){
			strWindChill = Utilities.getTemperatureByPreference(this, wc.windChill);
		}
		currentWeather.put(WINDCHILL, strWindChill);
		// Current conditions carry no sunrise or sunset, so both are always "--" here.
		currentWeather.put(SUNSET, "--");
		currentWeather.put(SUNRISE, "--");
		// Six-hour precipitation is formatted by user preference, whereas forecast days store a
		// probability with "%".
		if (wc.precipitationOver6Hours > -999.0f){
			currentWeather.put(CHANCE_OF_RAIN, Utilities.getPrecipitationByPreference(this, wc.precipitationOver6Hours));
		}else{
			currentWeather.put(CHANCE_OF_RAIN, "--");
		}
	}

	/**
	 * Appends up to DAY_LIMIT maps in forecast order without clearing entries already in
	 * forecastList. Every day's date is converted with the current condition's utcOffset.
	 */
	final void parseWeatherForecast(WeatherPlace wp) {
		// fill forecast weather data to list
		for (int i = 0; i < wp.getWeatherForecastCount() && i < DAY_LIMIT; i++) {
			WeatherForecast wf = wp.getWeatherForecastFor(i);
			String date = getFormatDate(DateTimeUtil.getJavaTimeFromGPSTime(
					wf.date, wp.getWeatherCondition().utcOffset));
			// The day of week is the first space-separated token of the full date format.
			String day_of_week = getFormatFullDate(
					DateTimeUtil.getJavaTimeFromGPSTime(wf.date, wp
							.getWeatherCondition().utcOffset)).split(" ")[0];
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(CONDITION, getConditionByCode(wf.conditionCode));
			map.put(CONDITION_CODE, String.valueOf(wf.conditionCode));
			map.put(DATE, date);
			map.put(DAYOFWEEK, day_of_week);
			map.put(HIGN_DEGREE, String.valueOf(wf.highTemperature));
			// Forecast days have no current temperature, so the -999.0 missing value is stored as
			// text.
			map.put(CURRENT_DEGREE, " -999.0");
			map.put(LOW_DEGREE, String.valueOf(wf.lowTemperature));
			String strWind = "--";
			if(wf.windDirection > -999.0f && wf.windSpeed> -999.0f){
				strWind = getWindDirection((int)wf.windDirection) + " " + Utilities.getWindspeedByPreference(this, wf.windSpeed);
			}
			map.put(WIND, strWind);
			if(wf.relativeHumidity > -999.0f){
				map.put(HUMIDITY, String.valueOf(wf.relativeHumidity)+"%");
			}else{
				map.put(HUMIDITY, "--");
			}
			// Sunrise and sunset are stored exactly as given, with no "--" fallback.
			map.put(SUNRISE, wf.sunRiseTime);
			map.put(SUNSET, wf.sunSetTime);
			// WEEKEND is the text before the first comma of the date, or the whole date if it has
			// no comma.
			map.put(WEEKEND, date.split(",")[0]);
			if(wf.precipitationProbability > -999.0f){
				map.put(CHANCE_OF_RAIN, String.valueOf(wf.precipitationProbability) + "%");
			}else{
				map.put(CHANCE_OF_RAIN, "--");
			}
			forecastList.add(map);
		}
	}
	
	/**
	 * Maps degrees to one of eight compass labels, each followed by a space and IDS_AT, in sectors
	 * about 45 degrees wide. Below 22 or above 337, negatives included, gives north; e.g. 100
	 * gives east, 300 northwest and 340 north.
	 */
	public final String getWindDirection(int wind){
		String strWind = "";
		if( wind>=22 && wind <= 337){
			if(wind < 67){
				strWind = getString(R.string.IDS_NE)+ " " +getString(R.string.IDS_AT);
			}else if(wind < 112){
				strWind = getString(R.string.IDS_E)+ " " +getString(R.string.IDS_AT);
			}else if(wind < 157){
				strWind = getString(R.string.IDS_SE)+ " " +getString(R.string.IDS_AT);
			}else if(wind < 202){
				strWind = getString(R.string.IDS_S)+ " " +getString(R.string.IDS_AT);
			}else if(wind < 247){
				strWind = getString(R.string.IDS_SW)+ " " +getString(R.string.IDS_AT);
			}else if(wind < 292){
				strWind = getString(R.string.IDS_W)+ " " +getString(R.string.IDS_AT);
			}else{
				strWind = getString(R.string.IDS_NW)+ " " +getString(R.string.IDS_AT);
			}
		}else {
			strWind = getString(R.string.IDS_N)+ " " +getString(R.string.IDS_AT);
		}
		
		return strWind;
	}

	/**
	 * Looks up the config weather item keyed by the code's decimal text and returns its "desc"
	 * entry.
	 */
	final String getConditionByCode(long code) {
		return UiEngine.getInstance().getConfigEngine().getWeatherItem(String.valueOf(code)).get("desc");
	}

	final String getUpdateTimeFromDate(long date) {
		return Utilities.formatDate(date, 11);
	}

	final String getUpdateHoursFromDate(long date) {
		return Utilities.formatDate(date, 8);
	}

	final String getFormatDate(long date) {
		return Utilities.formatDate(date, 3);
	}
	
	final String getFormatFullDate(long date) {
		return Utilities.formatDate(date, 0);
	}

	/**
	 * Picks the icon key by prefixing keyword with "night_icon" or "day_icon" using the
	 * 18:00–03:59 night window; e.g. updateHours "19:10" selects "night_icon" + keyword.
	 */
	Bitmap getWeatherBitmap(String code, String keyword,String updateHours) {
		String time = "";
		int hour = Integer.valueOf(updateHours.split(":")[0]);
		if (hour >= 18 || hour < 4) {
			time = "night_icon";
		} else {
			time = "day_icon";
		}
		return UiEngine.getInstance().getConfigEngine().getBitmapByWeatherItem(code, time.concat(keyword));
	}
	/**
	 * Uses keyword as the icon key unchanged, with no day or night prefix.
	 */
	Bitmap getWeatherBitmap(String code, String keyword) {
		return UiEngine.getInstance().getConfigEngine().getBitmapByWeatherItem(code, keyword);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.basic_option_menu, menu);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for handled items; unhandled ids return false so that other handlers can
		// process them.
		boolean rc = true;

		switch (item.getItemId()) {
		case R.id.menu_home:
			MenuHelper.homeMenuPressed(this);
			break;

		case R.id.menu_exit:
			// Exit asks for confirmation through a dialog instead of finishing the activity
			// directly.
			showDialog(Constant.EXIT_CONFIRM_DIALOG);
			break;
		default:
			rc = false;
			break;
		}

		return rc;
	}
}
