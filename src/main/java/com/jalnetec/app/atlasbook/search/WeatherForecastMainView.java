/*
 * Builds one day's detail screen by inflating the detail layout and placing a given
 * WeatherMainView at its top. It then fills the sunrise, sunset, wind, humidity, visibility and
 * precipitation rows from the passed strings. The precipitation row's title depends on the day
 * label inside that WeatherMainView. Horizontal swipes over the scroll view call gotoPre or
 * gotoNext on the owning WeatherDetailActivity.
 */
package com.jalnetec.app.atlasbook.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;

public class WeatherForecastMainView extends RelativeLayout {

	/**
	 * X position of the last touch-down, which is the baseline for measuring swipe distance.
	 */
	private float lastEventX;
	private TextView sunriseView;
	private TextView sunsetView;
	private TextView windView;
	private TextView visibilityView;
	private TextView humidityView;
	
	public WeatherForecastMainView(Context context, WeatherMainView weather, final String strSunrise,final String strSunset,final String strWind,
			final String strHumidity, final String strVisibility, final String strPrecipitation ,final WeatherDetailActivity activity) {
		super(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		LayoutInflater view = LayoutInflater.from(context);
		this.addView(view.inflate(R.layout.weather_detailview, null),params);
	
		LinearLayout weatherLayout = (LinearLayout) findViewById(R.id.weather_main_container);
		// The given header view fills the container's width and wraps its height.
		weatherLayout.addView(weather, new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		
		TextView tv1 = (TextView)findViewById(R.id.vis_sunrise_text);
		tv1.setText(R.string.IDS_SUNRISE);
		sunriseView = (TextView)findViewById(R.id.vis_sunrise_content_text);
		sunriseView.setText(strSunrise);
		
		TextView tv2 = (TextView)findViewById(R.id.update_sunset_text);
		tv2.setText(context.getString(R.string.IDS_SUNSET));
		sunsetView = (TextView)findViewById(R.id.update_sunset_content_text);
		sunsetView.setText(strSunset);

		TextView visibilityTitle = (TextView)findViewById(R.id.visibility_title);
		visibilityTitle.setText(R.string.IDS_VISIBILITY);
		visibilityView = (TextView) findViewById(R.id.visibility_text);
		// Only visibility falls back to "--" when null or empty; the other rows show their strings
		// as given.
		if(strVisibility== null|| strVisibility.length()<=0){
			visibilityView.setText(new String("--"));
		}else{
		visibilityView.setText(strVisibility);
		}
		
		
		windView = (TextView)findViewById(R.id.wind_content_text);
		windView.setText(strWind);
		
		humidityView = (TextView)findViewById(R.id.humidity_content_text);
		humidityView.setText(strHumidity);
		
		// current conditions show precipitation, forecast days show chance of rain
		TextView precipitationTitle = (TextView)findViewById(R.id.precipitation_title);
		// Reads the label from the passed WeatherMainView: a today or tonight label titles the row
		// as precipitation, and any other label titles it as chance of rain.
		TextView weekendText = (TextView)weather.findViewById(R.id.weekend_text);
		String d  = weekendText.getText().toString();
		if(d.equals(context.getResources().getString(R.string.IDS_TONIGHT))||d.equals(context.getResources().getString(R.string.IDS_TODAY))){
			precipitationTitle.setText(R.string.IDS_PRECIPITATION);
		}else{
			precipitationTitle.setText(R.string.IDS_CHANCE_OF_RAIN);
		}
		TextView precipitationView = (TextView) findViewById(R.id.precipitation_text);
		precipitationView.setText(strPrecipitation);
		
		// horizontal swipe switches to the previous / next day
		ScrollView sv = (ScrollView)findViewById(R.id.weather_scroll_view);
		sv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:{
						lastEventX = event.getX();
						break;
					}
					case MotionEvent.ACTION_MOVE:{
						
						// A move more than 50 px right of the touch-down point goes to the
						// previous day, and more than 50 px left goes to the next; e.g. down at
						// 100 and a move to 160 calls gotoPre. lastEventX changes only on
						// ACTION_DOWN, so each further move event past the threshold calls again.
						if((event.getX() - lastEventX) > 50){
							activity.gotoPre();
						}
						else if((event.getX() - lastEventX) <-50){
							activity.gotoNext();
						}
						break;
					}
					default:{
						break;
					}
				}
				// Returning false leaves the event unconsumed, so the ScrollView still scrolls
				// normally.
				return false;
			}
		});
	}
	
}
